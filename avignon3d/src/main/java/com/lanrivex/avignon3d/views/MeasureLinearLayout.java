/*
 * A LinearLayout that tells an optional listener after each measure pass, so outside code can
 * react once sizes are known. The three constructors mirror LinearLayout's, for creation from code
 * or XML.
 */
package com.lanrivex.avignon3d.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanrivex.avignon3d.listeners.MeasureLinearLayoutListener;

public class MeasureLinearLayout extends LinearLayout
{


	/**
	 * Holds a single listener; a new one replaces the old, and null turns notifications off.
	 */
	private MeasureLinearLayoutListener _listener = null;

	// ================================================================================
	// Constructor
	// ================================================================================

	public MeasureLinearLayout(Context context)
	{
		super(context);
	}

	public MeasureLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MeasureLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	// ================================================================================
	// Getter / Setter
	// ================================================================================

	public void setListener(MeasureLinearLayoutListener listener)
	{
		_listener = listener;
	}

	public MeasureLinearLayoutListener getListener()
	{
		return _listener;
	}

	// ================================================================================
	// OVERRIDES
	// ================================================================================

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Running super first means the measured width and height are already set when the
		// listener runs. Android may measure a view several times per layout, so the listener can
		// fire repeatedly.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if(_listener != null)
		{
			_listener.layoutDidMeasure();
		}
	}

}
