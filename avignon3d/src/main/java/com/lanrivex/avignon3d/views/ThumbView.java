/*
 * Thumbnail tile whose image is loaded from a file path at construction. Its selection state lives
 * in the alpha of a border view, so setSelected() and isSelected() read and write that alpha
 * instead of the View's own selected flag.
 */
package com.lanrivex.avignon3d.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.R;
import com.lanrivex.avignon3d.engine.ImageUtils;

public class ThumbView extends RelativeLayout
{
// #############################################################
// ########## VARIABLES ########################################
// #############################################################

	private View _borderView = null;
	
// #############################################################
// ########## LIFE CYCLE #######################################
// #############################################################

	public ThumbView(Context context, String filepath) 
	{
		super(context);

		if (context != null)
		{
			View.inflate(context, R.layout.thumb_view, this);
			
			// thumb view
			ImageView thumbView = (ImageView) findViewById(R.id.thumbView);

			// push thumb
			if (filepath != null)
				ImageUtils.shared(context).setImage(thumbView, filepath);
			
			// border view
			_borderView = findViewById(R.id.borderView);
		}
	}
	
// #############################################################
// ########## OVERRIDEN ########################################
// #############################################################
	
	@Override
	public void setSelected(boolean isSelected)
	{
		// super is not called, so View's built-in selected state and any selector drawables do not
		// follow this value.
		float alpha = (isSelected ? 1f : 0f);
		
		if ((_borderView != null) && (_borderView.getAlpha() != alpha))
			_borderView.setAlpha(alpha);
	}
	
	@Override
	public boolean isSelected()
	{
		// True only when the border is fully opaque, which matches what setSelected(true) writes.
		// A missing border reads as not selected.
		return ((_borderView != null) && (_borderView.getAlpha() == 1f));
	}


// #############################################################
// ########## INTERFACE ########################################
// #############################################################

// #############################################################
// ########## UTILITIES ########################################
// #############################################################
	
}
