/*
 * A TextView that loads its typeface from the app's fonts asset folder. The font is chosen either
 * by the font XML attribute, used as an index, or by a FONTTYPE value whose ordinal serves as the
 * same index into FONTS. The one-argument constructor, which AppButton uses for its title, also
 * installs a listener that restores a color kept in the view's tag.
 */
package com.lanrivex.avignon3d.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrivex.avignon3d.R;

public class AppTextView extends TextView {
    
    /**
     * Order matters: position i must match both FONTTYPE ordinal i and the font attribute value i.
     */
    public static final String[] FONTS = {"Museo100-Regular.otf",
        "Museo300-Regular.otf",
        "Museo500-Regular.otf",
        "ProximaNova-Regular.otf",
        "ProximaNovaCond-Regular.otf",
        "ProximaNovaCond-Light.otf"};
    
    /**
     * Keep in the same order as FONTS, since setFont indexes the array by ordinal.
     */
    public enum FONTTYPE {
        MUSEO100,
        MUSEO300,
        MUSEO500,
        PREGULAR,
        PCONDREGULAR,
        PCONDLIGHT;
    }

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
        
        // On touch down, restore the text color stored in the tag
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getTag() != null) {
                        // The tag must hold an Integer color; any other tag type makes this cast
                        // throw.
                        setTextColor((Integer)getTag());
                    }
                }
                
                return false;
            }
        });
    }
    
    /**
     * Builds a styled label in code; unlike the one-argument constructor, it installs no touch
     * listener.
     */
    public AppTextView(Context context, FONTTYPE font, float size, int textColor) {
        super(context);
        
        setFont(font);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        setTextColor(textColor);
    }
    
    protected void setup(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getResources().obtainAttributes(attrs, R.styleable.AppTextView);
            
            // The default of -1 and any index outside the array leave the current typeface
            // unchanged.
            int fontIndex = a.getInt(R.styleable.AppTextView_font, -1);
            if (fontIndex >= 0 && fontIndex < FONTS.length) {
                applyTypeface(FONTS[fontIndex]);
            }
            
            a.recycle();
        }
    }
    
    public void setFont(FONTTYPE font) {
        if (font.ordinal() >= 0 && font.ordinal() < FONTS.length) {
            applyTypeface(FONTS[font.ordinal()]);
        }
    }
    
    /**
     * Looks up the name under fonts/ in the assets; if loading fails, the exception is swallowed
     * and the previous typeface stays.
     */
    protected void applyTypeface(String fontName) {
        try {
            Typeface tf = Typeface.createFromAsset(
                    this.getContext().getAssets(),
                    "fonts/" + fontName);
            setTypeface(tf);
        } catch (Exception e) {
            
        }
    }

}
