package com.lanrivex.avignon3d.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.R;
import com.lanrivex.avignon3d.listeners.RulerViewListener;

public class RulerView extends RelativeLayout
{
	/**
	 * Tick spacing in ruler units: a tick every 50, a medium tick every 100 (MEDSTEP), a labelled
	 * full-height tick every 200 (BIGSTEP).
	 */
	private final int STEP    = 50;
	private final int MEDSTEP = 2*STEP;
	private final int BIGSTEP = 4*STEP;

// #############################################################
// ########## VARIABLES ########################################
// #############################################################

	private Context _context         = null;
	
	private RulerViewListener _listener = null;
	
	// values cached until the view is ready
	private boolean _isReady  = false;
	private int     _min      = 0;
	private int     _max      = 0;

// #############################################################
// ########## LIFE CYCLE #######################################
// #############################################################

	public RulerView(Context context) 
	{
		super(context);
		
		_context = context;
	}

	public RulerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		_context = context;
	}

	public RulerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		_context = context;
	}

// #############################################################
// ########## OVERRIDEN ########################################
// #############################################################

// #############################################################
// ########## INTERFACE ########################################
// #############################################################

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// if not ready yet & frame size is final -> ready !
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Width is still 0 on early measure passes, so the scale is built on the first pass that
		// already has a size, and only once.
		if (!_isReady && (this.getWidth() > 0))
		{
			// build ruler scale
			_isReady = true;
			
			// A positive _max means setup() was called before the view had a size; a cached max <= 0
			// is not built.
			if (_max > 0)
				setup(_min, _max); // _min & _max cached values at this point
		}
	}
	
	// The first size can come after the last measure pass, so the scale is built here as well.
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (!_isReady && (_max > 0))
		{
			_isReady = true;
			setup(_min, _max);
		}
	}
	
	public void setListener(RulerViewListener listener) 
	{
		_listener = listener;
	}
	
	// automatically built with <min> at the left and <max> at the right
	public void setup(int min, int max)
	{
		// view is ready
		if (_isReady && (max > 0))
		{
			// build scale
			RelativeLayout.LayoutParams params = null;
			
			int curValue    = min;
			// Example: min 0, max 1000 gives 20 steps, so a 400 px wide view has a 20 px
			// stepWidth. max must exceed min, or stepWidth is not finite.
			float totalSteps  = (max-min) / (float)STEP;
			int importance  = 0;
			float totalWidth  = (float)this.getWidth();
			// The bottom margin10_20 band is kept free for the labels, which sit 2 px below this
			// height.
			float height      = (float)this.getHeight() - getResources().getDimension(R.dimen.margin10_20);
			float stepWidth   = totalWidth / totalSteps;
			
			int      cmpt  = 0;
			float    x     = 0f;
			float    y     = 0f;
			
			// max gets a tick only when max - min is a multiple of STEP. Each call adds a full new
			// set of children and removes none.
			while (curValue <= max)
			{
				// setup step view
				importance = curValue % BIGSTEP;
				x = stepWidth * cmpt;
				// Later ticks are moved left by half the line width so the line is centred on its
				// position. The first stays at 0 so it is not cut at the left edge.
				if (cmpt > 0)
					x -= getResources().getDimension(R.dimen.gridSize) / 2.0f;

				y = 0f;
				
				// set step big view
				if (importance == 0)
				{
					AppTextView stepLabel = new AppTextView(_context);
					// The label is two steps wide and starts one step to the left, so its centred
					// text sits over the tick.
					stepLabel.setX(x - stepWidth);
					stepLabel.setY(height + 2f);
					stepLabel.setText(String.valueOf(curValue));
					stepLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					stepLabel.setFont(AppTextView.FONTTYPE.MUSEO100);
					stepLabel.setTextSize(10);
					
					params = new RelativeLayout.LayoutParams((int)(2f * stepWidth), (int)getResources().getDimension(R.dimen.margin10_20));
					addView(stepLabel, params);
				}
				else if (curValue % MEDSTEP == 0)
					// set step medium view
					y = height / 2f;
				else
					// set step small view
					y = .75f * height;

				// build step line
				View stepView = new View(_context);
				stepView.setX(x);
				stepView.setY(y);
				stepView.setBackgroundColor(Color.WHITE);
				// mask() reads this tag to compare the tick value with its size. Labels carry no
				// tag.
				stepView.setTag(curValue);

				// Line length is height - y: full for big ticks, half for medium, a quarter for
				// small.
				params = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.gridSize), (int)(height - y));
				addView(stepView, params);
				
				// for next step
				curValue += STEP;
				cmpt++;
			}
			
			// notify listener
			if (_listener != null)
				_listener.rulerIsReady();
		}
		// view is not ready yet : store values for the future
		else if (!_isReady)
		{
			_min = min;
			_max = max;
		}
	}
	
	/**
	 * Dims ticks above size to 0.3 and restores the rest. It stops at the first tick above size
	 * that is already dimmed, because children are in ascending value order and the ones after it
	 * were dimmed by an earlier call.
	 */
	public void mask(int size)
	{
		if (getChildCount() > 0)
		{
			for (int cmpt=0; cmpt<getChildCount(); cmpt++)
			{
				View subview = getChildAt(cmpt);
				if ((subview != null) && (subview.getClass() != AppTextView.class))
				{
					if ((subview.getTag() != null) && (subview.getTag().getClass() == Integer.class))
					{
						if (size < (Integer)subview.getTag())
						{
							if (subview.getAlpha() == 1f)
								subview.setAlpha(.3f);
							else
								break;
						}
						else if (subview.getAlpha() < 1f)
							subview.setAlpha(1f);
					}
				}
			}
		}
	}

// #############################################################
// ########## UTILITIES ########################################
// #############################################################

}
