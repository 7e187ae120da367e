/*
 * Round button of a fixed pixel size that marks an active state. setActive() redraws it green or
 * black and blocks clicks while active, and setTitle() centres a white label on it.
 */
package com.lanrivex.avignon3d.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.R;
import com.lanrivex.avignon3d.engine.ViewUtils;

public class TimeTravelButton extends PulseButton
{
// #############################################################
// ########## VARIABLES ########################################
// #############################################################

	private Context _context      = null;
	/**
	 * Side length of the square drawing area. A corner radius of half this turns the background
	 * into a circle.
	 */
	private int     _size         = 0;
	
// #############################################################
// ########## LIFE CYCLE #######################################
// #############################################################

	public TimeTravelButton(Context context, int size) 
	{
		super(context);

		_context = context;
		_size    = size;
		
		// No background exists yet at this point, so the null check in setActive forces the first
		// draw even though the state is unchanged.
		setActive(false);
	}

// #############################################################
// ########## OVERRIDEN ########################################
// #############################################################

// #############################################################
// ########## INTERFACE ########################################
// #############################################################

	public void setActive(boolean active)
	{
		// Redraws only on a real state change, or on the first call, when there is no background
		// yet.
		if ((active != isSelected()) || (getBackground() == null))
		{
			ViewUtils.setRoundedCorners(this, _context, new Point(_size, _size), _size/2, (active ? getResources().getColor(R.color.green) : Color.BLACK));
			setSelected(active);
			// The active button cannot be clicked, so tapping the current choice again does
			// nothing.
			setClickable(!active);
		}
	}
	
	/**
	 * Each non-null call adds another centred label without removing earlier ones, so titles can
	 * stack. A null title adds nothing.
	 */
	public void setTitle(String title)
	{
		if (title != null)
		{
			AppTextView titleLabel = new AppTextView(_context, AppTextView.FONTTYPE.MUSEO300, getResources().getDimension(R.dimen.font12_16), Color.WHITE);
			titleLabel.setText(title);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(titleLabel, params);
		}
	}
	
	

// #############################################################
// ########## UTILITIES ########################################
// #############################################################

}
