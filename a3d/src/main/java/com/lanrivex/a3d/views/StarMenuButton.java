package com.lanrivex.a3d.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.a3d.R;
import com.lanrivex.a3d.engine.ImageUtils;

/**
 * The Class StarMenuButton.
 */
public class StarMenuButton extends PulseButton {

	/** The _badge layout. */
	private RelativeLayout _badgeLayout = null;
	
	/** The _badge label. */
	private TextView _badgeLabel = null;
	
	/** The _count. */
	private int _count = 0;
	
	/**
	 * Instantiates a new star menu button.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public StarMenuButton(final Context context, final AttributeSet attrs,
			final int defStyle) {
		// The PulseButton constructor, including initPulseLayer, runs before the layout is
		// inflated.
		super(context, attrs, defStyle);
		setup(context);
	}

	/**
	 * Instantiates a new star menu button.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public StarMenuButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	/**
	 * Instantiates a new star menu button.
	 *
	 * @param context the context
	 */
	public StarMenuButton(final Context context) {
		super(context);
		setup(context);
	}
	
	/**
	 * Setup.
	 *
	 * @param context the context
	 */
	private void setup(final Context context) {
		if (context != null) {
			// With this as root, the layout's children attach directly to the button.
			inflate(context, R.layout.star_menu_button, this);
        	
			final ImageView bgView = (ImageView) findViewById(R.id.bgView);
        	ImageUtils.shared(context).setImageResource(bgView, R.drawable.btn_etoile);
        	
        	_badgeLayout = (RelativeLayout) findViewById(R.id.badgeLayout);
        	// The layout must declare badgeLabel as an AppTextView, or this cast throws.
        	_badgeLabel = (AppTextView) findViewById(R.id.badgeLabel);
		}
	}
	
	/**
	 * Adds the one.
	 */
	public void addOne() {
		++_count;
		
		if (_badgeLabel != null) {
			_badgeLabel.setText(String.valueOf(_count));
		}
		
		// The label shows every new count; the badge fades in only while it is fully hidden.
		if (_count > 0 && _badgeLayout != null && _badgeLayout.getAlpha() == 0.0f) {
			final Animator alphaAnim = ObjectAnimator.ofFloat(_badgeLayout, "alpha", _badgeLayout.getAlpha(), 1.0f);
			alphaAnim.setDuration(200);
			alphaAnim.start();
		}
	}

	/**
	 * Reset.
	 */
	public void reset() {
		// _badgeLayout must be non-null, so setup must have had a context. The count and text
		// clear when the fade ends (a cancel ends it too), and calls to addOne during the fade
		// are zeroed.
		final Animator alphaAnim = ObjectAnimator.ofFloat(_badgeLayout, "alpha", _badgeLayout.getAlpha(), 0.0f);
		
		alphaAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if (_badgeLabel != null) {
					_badgeLabel.setText("");
				}
				
				_count = 0;
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		
		alphaAnim.setDuration(200);
		alphaAnim.start();
	}
	
}
