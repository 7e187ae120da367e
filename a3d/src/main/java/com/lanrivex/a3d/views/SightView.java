/*
 * Draws a round sight as two bitmap layers built on the first measure with a positive width: a
 * translucent filled white disc as wide as the view, and a white ring whose radius comes from a
 * dimension resource. Both layers are added only once. animate shrinks the ring or dims the disc,
 * and check sorts a rectangle against the circle by the distance between their centers. animate
 * may run only after that first measure has built the layers.
 */
package com.lanrivex.a3d.views;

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

import com.lanrivex.a3d.R;
import com.lanrivex.a3d.engine.ViewUtils;

/**
 * The Class SightView.
 */
public class SightView extends RelativeLayout {
	
	/**
	 * The Enum SIGHTSTATUS.
	 */
	public static enum SIGHTSTATUS {INSIDE, ACTIVE, OUTSIDE}
	
	/** The _context. */
	private Context _context = null;	
	
	/** The _bg layer. */
	private View _bgLayer = null;
	
	/** The _inside layer. */
	private View _insideLayer = null;
	
	/**
	 * Instantiates a new sight view.
	 *
	 * @param context the context
	 */
	public SightView(final Context context) {
		super(context);	
		_context = context;
	}
	
	/**
	 * Instantiates a new sight view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public SightView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		_context = context;
	}

	/**
	 * Instantiates a new sight view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public SightView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
	}	

	/* (non-Javadoc)
	 * @see android.widget.RelativeLayout#onMeasure(int, int)
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The null checks stop later measure passes from adding the layers again.
		if (_bgLayer == null && _insideLayer == null && _context != null) {			
			final float w2 = getWidth() / 2.0f;

			if (w2 > 0) {
				// Both sides come from the width, so the bitmap is square. For example, width 101
				// gives w2 50.5, which truncates to 50, so the bitmap is 100 by 100.
				final int width = (int) w2 * 2;
				final int height = (int) w2 * 2;
				
				Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);							
				final Canvas canvas = new Canvas(bmp);
				final Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setStrokeWidth(1.0f);
				paint.setColor(Color.WHITE);

				// Taking the stroke width of 1 off the radius keeps the stroke's outer edge inside
				// the bitmap.
				canvas.drawCircle(w2, w2, w2 - paint.getStrokeWidth(), paint);
								
				_bgLayer = new View(_context);
				// 0.4 is the resting alpha that animate level 2 returns to when the target is not
				// inside.
				_bgLayer.setAlpha(0.4f);
				ViewUtils.setBackground(_bgLayer, new BitmapDrawable(getResources(), bmp));
				addView(_bgLayer);
				
				bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);							
				final Canvas canvas2 = new Canvas(bmp);
				final Paint paint2 = new Paint();
				paint2.setAntiAlias(true);
				paint2.setStyle(Paint.Style.STROKE);
				paint2.setStrokeWidth(_context.getResources().getDimension(R.dimen.sightLineWidth));
				paint2.setColor(Color.WHITE);
				
				// Taking half the stroke width off the radius puts the ring's outer edge at
				// sightInsideRadius, centered in the bitmap.
				canvas2.drawCircle(w2, w2, _context.getResources().getDimension(R.dimen.sightInsideRadius) - (paint2.getStrokeWidth() / 2.0f), paint2);
				
				_insideLayer = new View(_context);
				ViewUtils.setBackground(_insideLayer, new BitmapDrawable(getResources(), bmp));
				addView(_insideLayer);				
			}
		}
	}
	
	/**
	 * Animate.
	 *
	 * @param level the level
	 * @param inside the inside
	 */
	public void animate(final int level, final boolean inside) {
		// Level 1 scales the ring from its current scale to 0.5, or back to 1, with the default
		// duration. Level 2 fades the disc. Any other level does nothing.
		if (level == 1) {
			final ObjectAnimator scaleX = ObjectAnimator.ofFloat(_insideLayer, "scaleX", _insideLayer.getScaleX(), inside ? 0.5f : 1.0f);
			final ObjectAnimator scaleY = ObjectAnimator.ofFloat(_insideLayer, "scaleY", _insideLayer.getScaleY(), inside ? 0.5f : 1.0f);
			
			final AnimatorSet set = new AnimatorSet();
			set.playTogether(scaleX, scaleY);			
			set.start();		
		} else if (level == 2) {
			final Animator alphaAnim = ObjectAnimator.ofFloat(_bgLayer, "alpha", _bgLayer.getAlpha(), inside ? 0.2f : 0.4f);
			alphaAnim.setDuration(200);
			alphaAnim.start();
		}
	}	
	
	/**
	 * Check.
	 *
	 * @param rect the rect
	 * @return the sightstatus
	 */
	public SIGHTSTATUS check(final RectF rect) {
		// Distance between the rectangle's center and this view's center, both in parent
		// coordinates through getX and getY. Half of each width is used as that shape's radius.
		final double dist = Math.sqrt(Math.pow((rect.left + ((rect.right - rect.left) / 2.0f)) - (getX() + (getWidth() / 2.0f)), 2.0) +
									  Math.pow((rect.top + ((rect.bottom - rect.top) / 2.0f)) - (getY() + (getHeight() / 2.0f)), 2.0));
		
		// Example: width 200 (radius 100) and rect width 40 (radius 20). At dist 70, 90 <= 100
		// gives ACTIVE because the rect is fully inside. At dist 100, 100 <= 120 gives INSIDE
		// because they overlap. At dist 130 the result is OUTSIDE.
		return (dist + ((rect.right - rect.left) / 2.0f) <= (getWidth() / 2.0f) ? SIGHTSTATUS.ACTIVE 
				: (dist <= (getWidth() / 2.0f) + ((rect.right - rect.left) / 2.0f) ? SIGHTSTATUS.INSIDE : SIGHTSTATUS.OUTSIDE));
	}
	
}
