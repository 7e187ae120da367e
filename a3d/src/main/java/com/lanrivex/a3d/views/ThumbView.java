package com.lanrivex.a3d.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.R;
import com.lanrivex.a3d.engine.ImageUtils;

/**
 * The Class ThumbView.
 */
public class ThumbView extends RelativeLayout {
		
	/** The _border view. */
	private View _borderView = null;
	
	/**
	 * Instantiates a new thumb view.
	 *
	 * @param context the context
	 * @param filepath the image file path
	 */
	public ThumbView(Context context, String filepath) {
		super(context);		
		// filepath goes to ImageUtils.setImage. A null value leaves the image unset.
		setup(context, filepath);
	}
	
	/**
	 * Setup.
	 *
	 * @param context the context
	 * @param filepath the image file path
	 */
	private void setup(Context context, String filepath) {
		if (context != null) {
			inflate(context, R.layout.thumb_view, this);
        	    		           	
        	final ImageView iv = (ImageView) findViewById(R.id.thumbView);        	
        	if (filepath != null) {
        		ImageUtils.shared(context).setImage(iv, filepath);
        	}
        	
        	_borderView = findViewById(R.id.borderView);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#setSelected(boolean)
	 */
	@Override
	public void setSelected(boolean selected) {
		// Selection is kept as the border's alpha. super.setSelected is never called, so the
		// View's own selected state is not changed.
		final float alpha = (selected ? 1.0f : 0.0f);
		
		if (_borderView != null && _borderView.getAlpha() != alpha) {
			_borderView.setAlpha(alpha);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#isSelected()
	 */
	@Override
	public boolean isSelected() {
		// This is true only when the border is fully opaque, and always false without a border.
		return (_borderView != null && _borderView.getAlpha() == 1.0f);
	}
	
}
