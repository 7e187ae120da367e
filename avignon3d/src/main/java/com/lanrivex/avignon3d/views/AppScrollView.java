/*
 * Gates a ScrollView's own touch handling behind a flag that is read once from XML at
 * construction.
 */
package com.lanrivex.avignon3d.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.lanrivex.avignon3d.R;

/**
 * ScrollView whose touch scrolling can be switched off with the scrollingEnabled attribute, default true.
 */
public class AppScrollView extends ScrollView {
    
    /**
     * Set only during construction; the one-argument constructor reads no attributes and keeps the
     * default true.
     */
    private boolean _isScrollingEnabled = true;

    public AppScrollView(Context context) {
        super(context);
    }
    
    public AppScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public AppScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs);
    }
    
    protected void setup(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getResources().obtainAttributes(attrs, R.styleable.AppScrollView);
            _isScrollingEnabled = a.getBoolean(R.styleable.AppScrollView_scrollingEnabled, true);    
            a.recycle();
        }
    }
    
    /**
     * When disabled, returning false reports the touch as unhandled, so drags do not scroll this
     * view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (_isScrollingEnabled) {
            return super.onTouchEvent(me);
        } else {
            return false;
        }
    }
}
