package com.lanrivex.a3d.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.R;
import com.lanrivex.a3d.engine.ViewUtils;

/**
 * The Class TimeTravelButton.
 */
public class TimeTravelButton extends PulseButton {
	
	/** The _context. */
	private Context _context = null;
	
	/** The _size. */
	private int _size = 0;
	
	/**
	 * Instantiates a new time travel button.
	 *
	 * @param context the context
	 * @param size the size
	 */
	public TimeTravelButton(final Context context, final int size) {
		// super(context) passes no attributes, so the pulse style is always LIGHTPULSE.
		super(context);
		_context = context;
		_size = size;
		
		// There is no background yet, so this first call draws even though the state is unchanged.
		setActive(false);		
	}	
	
	/**
	 * Sets the active.
	 *
	 * @param active the new active
	 */
	public void setActive(final boolean active) {
		// The button is redrawn only on a state change, or when no background has been set.
		if (active != isSelected() || getBackground() == null) {			
			// A corner radius of half the size makes the size x size shape a circle.
			ViewUtils.setRoundedCorners(this, _context, new Point(_size, _size), 
										_size / 2, active ? getResources().getColor(R.color.green) : Color.BLACK);
			
			setSelected(active);
			// An active button stops taking clicks.
			setClickable(!active);
		}
	}
	
	/**
	 * Sets the title.
	 *
	 * @param title the new title
	 */
	public void setTitle(final String title) {
		// Each call adds another centred label; earlier labels remain.
		if (title != null) {
			final AppTextView label = new AppTextView(_context, AppTextView.FONTTYPE.MUSEO300, 12, Color.WHITE);
			label.setText(title);
			
			final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			addView(label, params);
		}
	}
	
}
