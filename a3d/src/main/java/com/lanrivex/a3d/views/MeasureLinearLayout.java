/*
 * A LinearLayout that notifies an optional listener each time it has been measured, so a caller
 * can react to its measured size.
 */
package com.lanrivex.a3d.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanrivex.a3d.listeners.MeasureLinearLayoutListener;

public class MeasureLinearLayout extends LinearLayout {

    private MeasureLinearLayoutListener _listener = null;

    public MeasureLinearLayout(Context context) {
        super(context);
    }

    public MeasureLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(MeasureLinearLayoutListener listener) {
        this._listener = listener;
    }

    public MeasureLinearLayoutListener getListener() {
        return _listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The listener runs after super.onMeasure, when the measured width and height are already
        // set. It runs on every measure pass, and there can be several passes per layout.
        if (_listener != null) {
            _listener.layoutDidMeasure();
        }
    }
}
