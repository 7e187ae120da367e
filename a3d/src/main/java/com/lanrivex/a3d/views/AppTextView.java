/*
 * A TextView that can load one of a fixed set of fonts from the app's assets, chosen by the font
 * XML attribute or by a FONTTYPE in code. FONTTYPE constants and FONTS file names match by
 * position: setFont indexes FONTS by the enum's ordinal, setup by the attribute's integer, and
 * both go through applyTypeface. The context-only constructor also adds a touch listener that
 * restores a color kept in the view's tag, which AppButton sets.
 */
package com.lanrivex.a3d.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrivex.a3d.R;

public class AppTextView extends TextView {
    public enum FONTTYPE {
        MUSEO100,
        MUSEO300,
        MUSEO500,

        PCONDREGULAR,
        PCONDLIGHT,
        PREGULAR
    };

    /**
     * Index i names the asset for the FONTTYPE with ordinal i; for example, PREGULAR, ordinal 5,
     * loads ProximaNova-Regular.otf, so a new constant needs its file at the same position.
     */
    public static final String[] FONTS = {
        "Museo100-Regular.otf",
        "Museo300-Regular.otf",
        "Museo500-Regular.otf",

        "ProximaNovaCond-Regular.otf",
        "ProximaNovaCond-Light.otf",
        "ProximaNova-Regular.otf"
    };

    /* Construction */
    public AppTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs);
    }

    public AppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public AppTextView(Context context) {
        super(context);

        // On touch down, restore the text color kept in the tag
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getTag() != null) {
                        // The tag must hold an Integer, or this cast throws.
                        setTextColor(((Integer)getTag()).intValue());
                    }
                }
                return false;
            }
        });
    }

    /**
     * This size goes through setTextSize(float), which reads it as scaled pixels, unlike the pixel
     * sizes AppButton passes.
     */
    public AppTextView(Context context, FONTTYPE font, float size, int color) {
        super(context);

        setFont(font);
        setTextSize(size);
        setTextColor(color);
    }

    /* Protocols */
    protected void setup(AttributeSet attrs)
    {
        if (attrs != null) {
            TypedArray appTextViewAttrs = getResources().obtainAttributes(attrs, R.styleable.AppTextView);

            /* Fetch attributes */
            int font = appTextViewAttrs.getInt(R.styleable.AppTextView_font, -1);

            /* Setup */
            if (font >= 0 && font < FONTS.length) {
                applyTypeface(FONTS[font]);
            }

            appTextViewAttrs.recycle();
        }
    }

    public void setFont(FONTTYPE font)
    {
        if (font.ordinal() >= 0 && font.ordinal() < FONTS.length) {
            applyTypeface(FONTS[font.ordinal()]);
        }
    }

    protected void applyTypeface(String fontName)
    {
        Typeface typeface = null;
        try {
            // The typeface is loaded from assets/fonts. Any failure is swallowed and the current
            // typeface is kept.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
            setTypeface(typeface);
        } catch (Exception e) {
        }
    }
}
