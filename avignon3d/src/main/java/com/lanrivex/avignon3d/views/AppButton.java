/*
 * A tappable container that centers an optional AppTextView title and, when the down style is
 * BACKGROUND, lays a black full-size mask over its content that fades in while pressed. Inflated
 * buttons read title, color, size and down style from XML attributes in setup, while the code
 * constructor takes them as arguments. Both paths build the title before the mask, so the mask is
 * drawn on top of it. The touch listener installed by setupOver drives over, which animates the
 * mask alpha and records the pressed state in _isMasked. With BACKGROUND, the title's text color
 * is also kept in the label's tag for AppTextView to restore on touch down.
 */
package com.lanrivex.avignon3d.views;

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

import com.lanrivex.avignon3d.R;

public class AppButton extends RelativeLayout {
    
    /**
     * NONE gives no press feedback and installs no touch listener; BACKGROUND adds the fading
     * black mask.
     */
    public enum DOWNSTYLE {
        NONE,
        BACKGROUND
    }
    
    /**
     * Mask alpha at full press, so the black overlay leaves the content at about 40 percent
     * brightness.
     */
    protected final float MASKALPHA = 0.6f;
    
    protected Context _context = null;
    protected View _maskView = null;
    protected AppTextView _titleLabel = null;
    protected DOWNSTYLE _downStyle = DOWNSTYLE.NONE;
    
    /**
     * Tracks the state the last animation was started toward, not the mask's live alpha, so
     * repeated calls with the same value start no new animation.
     */
    protected boolean _isMasked = false;
    
    public AppButton(Context context) {
        super(context);
        
        _context = context;
        setup(null);
    }
    
    public AppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        _context = context;
        setup(attrs);
    }
    
    public AppButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        _context = context;
        setup(attrs);
    }
    
    /**
     * Builds the button in code without reading XML attributes; a null title leaves it with no
     * label, and the mask is only created for BACKGROUND.
     */
    public AppButton(Context context, 
                     String title,
                     AppTextView.FONTTYPE font,
                     int size,
                     DOWNSTYLE style) {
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
    
    protected OnTouchListener touched = new OnTouchListener() {
        @Override
        public boolean onTouch(View sender, MotionEvent event) {
            
            if (_downStyle != DOWNSTYLE.NONE) {
                // Only DOWN, UP and CANCEL (a parent taking the gesture) change the mask. Other
                // actions leave it as it is.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    over(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    over(false);
                }
            }
                
            // Returning false leaves the event unconsumed, so the view's own touch and click
            // handling still run after the mask is updated.
            return false;
        }
    };
    
    // Fades the dark mask in or out, only when the masked state actually changes
    protected void over(boolean isToShow) {
        
        // Only a change of state animates: a second DOWN while already masked, or an UP while
        // unmasked, does nothing.
        if (_downStyle != DOWNSTYLE.NONE &&
           ((isToShow && _isMasked == false) || (isToShow == false && _isMasked))) {
            
            ObjectAnimator alphaAnim;
            
            switch (_downStyle) {
                case BACKGROUND:
                    if (_maskView != null) {
                        // A show goes from 0 to 0.6 and a hide from 0.6 to 0, each over 50 ms.
                        alphaAnim = ObjectAnimator.ofFloat(_maskView,
                                "alpha",
                                (isToShow? 0.0f : MASKALPHA),
                                (isToShow? MASKALPHA : 0.0f));
                        alphaAnim.setDuration(50);
                        alphaAnim.start();
                    }
                    
                    break;
                default:
                    break;
            }
            
            _isMasked = isToShow;
        }
    }
    
    /**
     * Only a downStyle of 1 selects BACKGROUND; any other value keeps NONE.
     */
    protected void setup(AttributeSet attrs) {
        
        String title = null;
        int textColor = Color.WHITE;
        // getDimension returns pixels, which matches the pixel unit that setTitle applies to the
        // label.
        float textSize = getResources().getDimension(R.dimen.font14_22);
        
        if (attrs != null) {
            TypedArray a = getResources().obtainAttributes(attrs, R.styleable.AppButton);
            
            if (a.getString(R.styleable.AppButton_title) != null) {
                title = a.getString(R.styleable.AppButton_title);
            }
            
            textColor = a.getColor(R.styleable.AppButton_titleColor, Color.WHITE);
            textSize = a.getDimension(R.styleable.AppButton_titleSize,
                                      getResources().getDimension(R.dimen.font14_22));
            
            int downStyleIndex = a.getInt(R.styleable.AppButton_downStyle, 0);
            switch (downStyleIndex) {
                case 1:
                    _downStyle = DOWNSTYLE.BACKGROUND;
                    break;
            }
            
            // Recycled only after every attribute has been read, since the typed array must not be
            // used once recycled.
            a.recycle();
        }
        
        if (title != null) {
            // Inflated titles always use the PREGULAR font; only the color and size come from
            // attributes.
            setTitle(title, AppTextView.FONTTYPE.PREGULAR, textSize);
        }
        
        // Both branches end in the given color, defaulting to white; without a title label the
        // call has no effect.
        if (textColor != Color.WHITE) {
            setTitleColor(textColor);
        } else {
            setTitleColor(Color.WHITE);
        }
        
        // Runs after the title is added, so the mask sits above the label in drawing order and
        // darkens the text too.
        if (_downStyle == DOWNSTYLE.BACKGROUND) {
            setupOver();
        }
    }
    
    /**
     * The mask fills the button and starts fully transparent; the touch listener is installed only
     * here, so NONE buttons never react to presses.
     */
    protected void setupOver() {
        if (_downStyle == DOWNSTYLE.BACKGROUND) {
            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, 
                    LayoutParams.MATCH_PARENT);
            
            _maskView = new View(_context);
            _maskView.setBackgroundColor(Color.BLACK);
            _maskView.setAlpha(0.0f);
            addView(_maskView, lp);
            
            setOnTouchListener(touched);
        }
    }
    
    /**
     * Each call adds a new centered label and points _titleLabel at it, so the one-argument
     * setTitle and the color and size setters act on the newest label; size is in pixels.
     */
    public void setTitle(String title, AppTextView.FONTTYPE font, float size) {
        if (title != null) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            
            _titleLabel = new AppTextView(_context);
            _titleLabel.setGravity(Gravity.CENTER);
            _titleLabel.setFont(font);
            _titleLabel.setText(title);
            _titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            if (_downStyle == DOWNSTYLE.BACKGROUND) {
                // The tag holds the label's color as an Integer, which AppTextView's touch
                // listener reads back on touch down.
                _titleLabel.setTag(_titleLabel.getCurrentTextColor());
            }
            addView(_titleLabel, lp);
        }
    }
    
    public void setTitle(String title) {
        if (_titleLabel != null) {
            _titleLabel.setText(title);
        }
    }
    
    public void setTitleColor(int textColor) {
        if (_titleLabel != null) {
            _titleLabel.setTextColor(textColor);
            if (_downStyle == DOWNSTYLE.BACKGROUND) {
                // Keeps the stored tag in step with the new color so the touch-down restore uses
                // it.
                _titleLabel.setTag(_titleLabel.getCurrentTextColor());
            }
        }
    }
    
    public void setTitleSize(float size) {
        if (_titleLabel != null) {
            _titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
    
}
