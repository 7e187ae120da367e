/*
 * A RelativeLayout button that centers an AppTextView title. When its down style is BACKGROUND, it
 * also lays a black, full-size mask view over the button. The mask fades in on touch down and out
 * on touch up or cancel. Settings come either from XML attributes through setup or from
 * constructor arguments. setupOver runs after the title is added so the mask, as the later child,
 * is drawn above it. Its touch listener drives over(), which keeps the masked state in _isMasked.
 */
package com.lanrivex.a3d.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.R;

public class AppButton extends RelativeLayout {
    /**
     * How the button reacts while pressed: NONE leaves it unchanged, and BACKGROUND darkens it
     * with the mask.
     */
    public enum DOWNSTYLE
    {
        NONE,
        BACKGROUND
    }

    /* Properties */
    protected final float       MASKALPHA           = 0.6f;

    /**
     * Kept so setTitle and setupOver can build child views after construction.
     */
    protected Context           _context            = null;
    protected View              _maskView           = null;
    protected AppTextView       _titleLabel         = null;

    /**
     * Stays NONE unless the downStyle attribute is 1 or a constructor passes BACKGROUND.
     */
    protected DOWNSTYLE         _downStyle          = DOWNSTYLE.NONE;
    /**
     * True while the mask is shown; over() checks it so a repeated down or up does not restart the
     * fade.
     */
    protected boolean           _isMasked           = false;

    /* Construction */
    public AppButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;

        setup(attrs);
    }

    public AppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;

        setup(attrs);
    }

    public AppButton(Context context) {
        super(context);
        _context = context;

        setup(null);
    }

    /**
     * Builds the button in code, and a null title leaves it without a label. The int size widens
     * to a float and is read in pixels by setTitle.
     */
    public AppButton(Context context, String title, AppTextView.FONTTYPE font, int size, DOWNSTYLE style) {
        super(context);
        _context = context;
        if (title != null) {
            setTitle(title, font, size);
        }

        _downStyle = style;
        if (_downStyle == DOWNSTYLE.BACKGROUND) {
            setupOver();
        }
    }

    /* Protocols */
    protected void over(boolean isToShow) {
        if (_downStyle != DOWNSTYLE.NONE) {
            // Acts only on a change of state: showing when not masked, or hiding when masked.
            if ((isToShow && !_isMasked) || (!isToShow && _isMasked)) {
                switch (_downStyle) {
                    case BACKGROUND:
                        if (_maskView != null) {
                            // Fades from 0 to MASKALPHA when showing and from MASKALPHA back to 0
                            // when hiding; for example, a touch down on an unmasked button
                            // animates alpha from 0.0 to 0.6 over 50 ms.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(_maskView, "alpha", (isToShow) ? 0.0f : MASKALPHA, (!isToShow) ? 0.0f : MASKALPHA);
                            animator.setDuration(50);
                            animator.start();
                        }
                        break;

                    default:
                        break;
                }
                // Updated even when there is no mask view, so the flag still follows the touches.
                _isMasked = isToShow;
            }
        }
    }

    /* Protected */
    protected void setup(AttributeSet attrs)
    {
        String title        = null;
        int titleColor      = Color.WHITE;
        // Defaults used when attrs is null or an attribute is absent; the size comes from a
        // resource dimension, so it is in pixels.
        float titleSize     = getResources().getDimension(R.dimen.font14_22);
        if (attrs != null) {
            TypedArray appButtonAttrs = getResources().obtainAttributes(attrs, R.styleable.AppButton);

            /* Fetch attributes */
            if (appButtonAttrs.getString(R.styleable.AppButton_title) != null) {
                title = appButtonAttrs.getString(R.styleable.AppButton_title);
            }
            titleColor  = appButtonAttrs.getColor(R.styleable.AppButton_titleColor, Color.WHITE);
            titleSize   = appButtonAttrs.getDimension(R.styleable.AppButton_titleSize, getResources().getDimension(R.dimen.font14_22));

            // Only value 1 selects BACKGROUND; 0, the default, and any other value keep NONE.
            switch (appButtonAttrs.getInt(R.styleable.AppButton_downStyle, 0)) {
                case 1:
                    _downStyle = DOWNSTYLE.BACKGROUND;
                    break;
            }

            // The TypedArray goes back to the pool here and must not be read afterwards.
            appButtonAttrs.recycle();
        }

        /* Setup */
        if (title != null) {
            // Titles from XML always use the PREGULAR font, and because _downStyle is already set,
            // setTitle stores the color tag.
            setTitle(title, AppTextView.FONTTYPE.PREGULAR, titleSize);
        }

        if (titleColor != Color.WHITE) {
            setTitleColor(titleColor);
        } else {
            setTitleColor(Color.WHITE);
        }

        // Run last so the mask is added after the title and drawn above it.
        if (_downStyle == DOWNSTYLE.BACKGROUND) {
            setupOver();
        }
    }

    protected void setupOver()
    {
        if (_downStyle == DOWNSTYLE.BACKGROUND) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            _maskView = new View(_context);
            _maskView.setBackgroundColor(Color.BLACK);
            _maskView.setAlpha(0.0f);
            // The black view covers the whole button but stays transparent until over() fades it
            // in.
            addView(_maskView, lp);
            // The listener is installed only here, so a button whose style is not BACKGROUND gets
            // no press feedback.
            setOnTouchListener(touched);
        }
    }

    public void setTitle(String title, AppTextView.FONTTYPE font, float size)
    {
        if (title != null) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT);
            _titleLabel = new AppTextView(_context);
            _titleLabel.setGravity(Gravity.CENTER);
            _titleLabel.setFont(font);
            _titleLabel.setText(title);
            // The size is in pixels, as resource dimensions give it.
            _titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            if (_downStyle == DOWNSTYLE.BACKGROUND) {
                // Stores the label's current color as an Integer tag, which AppTextView's touch
                // listener reads back on touch down.
                _titleLabel.setTag(Integer.valueOf(_titleLabel.getCurrentTextColor()));
            }
            addView(_titleLabel, lp);
        }
    }

    /**
     * Changes only the text, and does nothing until the three-argument setTitle has made a label.
     */
    public void setTitle(String title)
    {
        if (_titleLabel != null) {
            _titleLabel.setText(title);
        }
    }

    public void setTitleColor(int titleColor)
    {
        if (_titleLabel != null) {
            _titleLabel.setTextColor(titleColor);
            if (_downStyle == DOWNSTYLE.BACKGROUND) {
                // Refreshes the tag so that the color restored on touch down is the new one.
                _titleLabel.setTag(Integer.valueOf(_titleLabel.getCurrentTextColor()));
            }
        }
    }

    public void setTitleSize(float titleSize)
    {
        if (_titleLabel != null) {
            _titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }
    }

    /* Gestures */
    protected View.OnTouchListener touched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View sender, MotionEvent e) {
            if (_downStyle != DOWNSTYLE.NONE) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    over(true);
                } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    over(false);
                }
            }
            // Returning false leaves the event unconsumed, so the view's own onTouchEvent, and any
            // click handling there, still runs.
            return false;
        }
    };

}
