package com.lanrivex.a3d.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.R;
import com.lanrivex.a3d.listeners.RulerViewListener;

/**
 * The Class RulerView.
 */
public class RulerView extends RelativeLayout {

	/** The Constant STEP. */
	private final int STEP = 50;
	
	/** The Constant MEDSTEP. */
	private final int MEDSTEP = STEP * 2;
	
	/** The Constant BIGSTEP. */
	private final int BIGSTEP = STEP * 4;

	/** The _context. */
	private Context _context = null;
	
	/** The _listener. */
	private RulerViewListener _listener = null;

	/** The _is ready. */
	private boolean _isReady = false;
	
	/** The _min. */
	private int _min = 0;
	
	/** The _max. */
	private int _max = 0;

	/**
	 * Instantiates a new ruler view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public RulerView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);		
		_context = context;
	} 

	/**
	 * Instantiates a new ruler view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public RulerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);		
		_context = context;
	} 

	/**
	 * Instantiates a new ruler view.
	 *
	 * @param context the context
	 */
	public RulerView(Context context) {
		super(context);
		_context = context;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.RelativeLayout#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Calls to setup() before the first sized measure only store min and max. That measure
		// then builds the ruler from them, but only if max is positive.
		if (!_isReady && getWidth() > 0) {
			_isReady = true;

			if (_max > 0) {
				setup(_min, _max);
			}
		}				
	}

	// The first size can come after the last measure pass, so the ruler is built here as well.
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (!_isReady && _max > 0) {
			_isReady = true;
			setup(_min, _max);
		}
	}

	/**
	 * Sets the listener.
	 *
	 * @param listener the new listener
	 */
	public void setListener(RulerViewListener listener) {
		_listener = listener;
	}

	/**
	 * Setup.
	 *
	 * @param min the min
	 * @param max the max
	 */
	public void setup(int min, int max) {
		if (_isReady && max > 0) {
			int index = 0;

			final float h = getHeight() - getResources().getDimension(R.dimen.margin10_20);
			// step is the pixel distance per STEP of value. For example, width 600, min 0 and max
			// 1000 give 20 intervals of 30 px.
			final float step = getWidth() / ((max - min) / (float) STEP);
			float y = 0.0f;

			for (int i = min; i <= max; i += STEP) {				
				float yOffset = 0.0f;
				// After the first mark, x shifts left by half a tick width so the tick centres on
				// its position. The first stays at 0.
				float x = (index * step) + (index > 0 ? -getResources().getDimension(R.dimen.gridSize) / 2.0f : 0);

				// The modulo tests use the absolute value. Multiples of BIGSTEP (200) get full
				// height and a label, multiples of MEDSTEP (100) half height, and the others a
				// quarter.
				if (i % BIGSTEP == 0) {
					// Big steps span the full height and get a label
					y = 0.0f;
					yOffset = 2.0f;
					
					final AppTextView stepLabel = new AppTextView(_context);
					// The label is two steps wide, from x - step to x + step, so it centres on the
					// tick.
					stepLabel.setX(x - step);
					stepLabel.setY(h + yOffset);
					stepLabel.setText(String.valueOf(i));
					stepLabel.setGravity(Gravity.CENTER);
					stepLabel.setFont(AppTextView.FONTTYPE.MUSEO100);
					stepLabel.setTextSize(10);
					addView(stepLabel, new LayoutParams((int) (2.0f * step), (int) getResources().getDimension(R.dimen.margin10_20)));
				} else if (i % MEDSTEP == 0) {
					y = h / 2.0f;
				} else {
					y = h * 0.75f;
				}
				
				final View stepView = new View(_context);
				stepView.setX(x);
				stepView.setY(y);				
				stepView.setBackgroundColor(Color.WHITE);
				// The tag holds the value that mask() compares against. Labels carry no tag.
				stepView.setTag(i);
				addView(stepView, new LayoutParams((int) getResources().getDimension(R.dimen.gridSize), (int) (h - y)));

				++index;
			}

			if (_listener != null) {
				_listener.rulerIsReady();
			}
		} else if (!_isReady) {
			_min = min;
			_max = max;
		}
	}

	/**
	 * Mask.
	 *
	 * @param size the size
	 */
	public void mask(int size) {
		// Ticks valued above size dim to 0.3 and the rest return to full alpha. The method returns
		// at the first tick above size that is already dimmed, leaving later children untouched.
		// That relies on ticks being added in ascending value.
		if (getChildCount() > 0) {
			for (int i = 0; i < getChildCount(); ++i) {
				final View v = getChildAt(i);

				if (v != null && v.getClass() != AppTextView.class &&
					v.getTag() != null && v.getTag().getClass() == Integer.class) {					
					if (size < (int) v.getTag()) {
						if (v.getAlpha() != 1.0f) {
							return;														
						}
						
						v.setAlpha(0.3f);
					} else if (v.getAlpha() < 1.0f) {
						v.setAlpha(1.0f);
					}
				}				
			}
		}
	}
	
}
