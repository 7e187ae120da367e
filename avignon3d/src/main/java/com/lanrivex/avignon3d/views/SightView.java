/*
 * Draws a translucent white disc and a thin white inner ring into bitmaps once the view first has
 * a width, then hit-tests rectangles against the disc. onMeasure builds both layers a single time,
 * and animate() reads them, so animate needs a measured view. check() works in the same
 * coordinates as getX()/getY(), so the frame it receives must use the parent's coordinates.
 */
package com.lanrivex.avignon3d.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.R;
import com.lanrivex.avignon3d.engine.ViewUtils;

public class SightView extends RelativeLayout
{
	/**
	 * Results of check(), where the tested rectangle is treated as a circle whose radius is half
	 * its width.
	 */
	public enum SIGHTSTATUS
	{
		/**
		 * The frame's circle touches or overlaps the sight disc but is not fully within it.
		 */
		INSIDE,
		/**
		 * The frame's circle lies entirely within the sight disc.
		 */
		ACTIVE,
		OUTSIDE
	}

// #############################################################
// ########## VARIABLES ########################################
// #############################################################

	private Context _context = null;
	/**
	 * Filled disc drawn at 0.4 alpha; animate level 2 fades it between 0.4 and 0.2.
	 */
	private View    _bgLayer = null;
	/**
	 * Stroked ring of radius sightInsideRadius; animate level 1 scales it between 1 and 0.5.
	 */
	private View    _insideLayer = null;

// #############################################################
// ########## LIFE CYCLE #######################################
// #############################################################

	public SightView(Context context) 
	{
		super(context);
		
		_context = context;
	}

	public SightView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		_context = context;
	}

	public SightView(Context context, AttributeSet attrs, int defStyle)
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

	@SuppressLint("DrawAllocation")
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
		// Both null only before the first successful build, so measure passes after that do not
		// add the layers again.
		if ((_bgLayer == null) && (_insideLayer == null) && (_context != null))
		{
			// The bitmap side is (int)radius*2, where the cast applies before the doubling: a
			// width of 201 gives radius 100.5 and a 200-pixel bitmap.
			float radius = (float)getWidth() / 2f;
			
			if (radius > 0)
			{
				// setup bg layer
		    	Bitmap bgBmp = Bitmap.createBitmap((int)radius*2, (int)radius*2, Bitmap.Config.ARGB_8888);
		        Canvas bg    = new Canvas(bgBmp);

				Paint  bgStyle = new Paint();
				bgStyle.setAntiAlias(true);
				bgStyle.setStyle(Paint.Style.FILL_AND_STROKE);
				bgStyle.setStrokeWidth(1f);
				bgStyle.setColor(Color.WHITE);
				
				// Shrinking the radius by the 1-pixel stroke width keeps the stroke inside the
				// bitmap edges.
				bg.drawCircle(radius, radius, radius - bgStyle.getStrokeWidth(), bgStyle);
				
		        _bgLayer = new View(_context);
		        _bgLayer.setAlpha(.4f);
		        ViewUtils.setBackground(_bgLayer, new BitmapDrawable(getResources(), bgBmp));
		        addView(_bgLayer);
		        
		        // setup inside layer
		    	bgBmp = Bitmap.createBitmap((int)radius*2, (int)radius*2, Bitmap.Config.ARGB_8888);
		        bg    = new Canvas(bgBmp);

				bgStyle = new Paint();
				bgStyle.setAntiAlias(true);
				bgStyle.setStyle(Paint.Style.STROKE);
				bgStyle.setStrokeWidth(_context.getResources().getDimension(R.dimen.sightLineWidth));
				bgStyle.setColor(Color.WHITE);
				
				// Half the stroke is subtracted so the outer edge of the ring lands exactly on
				// sightInsideRadius.
				bg.drawCircle(radius, radius, _context.getResources().getDimension(R.dimen.sightInsideRadius) - (bgStyle.getStrokeWidth() / 2f), bgStyle);
				
		        _insideLayer = new View(_context);
		        ViewUtils.setBackground(_insideLayer, new BitmapDrawable(getResources(), bgBmp));
		        addView(_insideLayer);
			}
		}
	}

	/**
	 * Level 1 scales the inner ring, level 2 fades the disc, and any other level does nothing.
	 * isLaunch picks the shrunk or dimmed target; false restores 1.0 scale or 0.4 alpha.
	 */
	public void animate(int level, boolean isLaunch)
	{
		// scale animation (inside circle)
		if (level == 1)
		{
			AnimatorSet insideAnim = new AnimatorSet();
			// Each animation starts from the ring's current scale, so an interrupted animation
			// continues smoothly. The duration is left at the animator's default.
			insideAnim.playTogether(ObjectAnimator.ofFloat(_insideLayer, "scaleX", new float[]{ _insideLayer.getScaleX(), (isLaunch ? .5f : 1f) }),
						  			ObjectAnimator.ofFloat(_insideLayer, "scaleY", new float[]{ _insideLayer.getScaleY(), (isLaunch ? .5f : 1f) }));	
			insideAnim.start();
		}
		// alpha animation (circle)
		else if (level == 2)
		{
			Animator bgAnim = ObjectAnimator.ofFloat(_bgLayer, "alpha", new float[]{ _bgLayer.getAlpha(), (isLaunch ? .2f : .4f) });
			bgAnim.setDuration(200);
			bgAnim.start();
		}
	}
	
	/**
	 * Compares the distance between the two centres with the two radii. For a 200-wide sight (r
	 * 100) and a 40-wide frame (r 20): at distance 70, 90 <= 100 gives ACTIVE; at distance 110,
	 * 110 <= 120 gives INSIDE; at distance 130 the result is OUTSIDE.
	 */
	public SIGHTSTATUS check(RectF frame)
	{
		SIGHTSTATUS status = SIGHTSTATUS.OUTSIDE;
		
		double distance = Math.sqrt(Math.pow(((frame.left + ((frame.right - frame.left) / 2f)) - (this.getX() + (this.getWidth() / 2f))), 2) + Math.pow(((frame.top + ((frame.bottom - frame.top) / 2f)) - (this.getY() + (this.getHeight() / 2f))), 2)); 
		// Containment first: the centre distance plus the frame radius must not exceed the sight
		// radius. The frame's height plays no part in either test.
		if (distance + ((frame.right - frame.left) / 2f) <= (this.getWidth() / 2f))
			status = SIGHTSTATUS.ACTIVE;
		else if (distance <= (this.getWidth() / 2f) + ((frame.right - frame.left) / 2f))
			status = SIGHTSTATUS.INSIDE;
		
		return status;
	}
	

// #############################################################
// ########## UTILITIES ########################################
// #############################################################

}
