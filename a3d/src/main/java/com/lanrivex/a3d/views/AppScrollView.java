/*
 * A ScrollView whose touch scrolling can be switched off with the scrollingEnabled XML attribute.
 * When it is off, touch events are returned unhandled instead of scrolling the content.
 */
package com.lanrivex.a3d.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.lanrivex.a3d.R;

public class AppScrollView extends ScrollView {

    /* Properties */
    private boolean _isScrollingEnabled = true;

    /* Construction */
    public AppScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs);
    }

    public AppScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    /**
     * With no attrs, setup is skipped, so scrolling stays enabled.
     */
    public AppScrollView(Context context) {
        super(context);
    }

    /* Protocols */
    protected void setup(AttributeSet attrs)
    {
        if (attrs != null) {
            TypedArray appScrollViewAttrs = getResources().obtainAttributes(attrs, R.styleable.AppScrollView);
            // A missing attribute defaults to true.
            _isScrollingEnabled = appScrollViewAttrs.getBoolean(R.styleable.AppScrollView_scrollingEnabled, true);
            appScrollViewAttrs.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false reports the touch as unhandled, so ScrollView's own handling never runs
        // and the content does not scroll.
        if (_isScrollingEnabled)
            return super.onTouchEvent(ev);
        else
            return false;
    }
}
