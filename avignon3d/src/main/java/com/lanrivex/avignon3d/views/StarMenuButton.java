/*
 * Star-shaped button that shows a count badge. addOne() raises the count and fades the badge in,
 * and reset() fades it out, clearing the count when the fade ends. Both the label and the badge
 * layout come from the inflated star_menu_button layout.
 */
package com.lanrivex.avignon3d.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.avignon3d.R;
import com.lanrivex.avignon3d.engine.ImageUtils;

public class StarMenuButton extends PulseButton
{
// #############################################################
// ########## VARIABLES ########################################
// #############################################################

	private RelativeLayout _badgeLayout = null;
	private TextView       _badgeLabel  = null;
	
	/**
	 * Number shown in the badge; it only returns to zero when the reset fade ends.
	 */
	private int _count = 0;

// #############################################################
// ########## LIFE CYCLE #######################################
// #############################################################

    public StarMenuButton(Context context) 
    {
        super(context);

        setup(context);
    }

    public StarMenuButton(Context context, AttributeSet attrs) 
    {
        super(context, attrs);

        setup(context);
    }

    public StarMenuButton(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);

        setup(context);
    }

    /**
     * With a null context nothing is inflated and both badge fields stay null. addOne() tolerates
     * that, but reset() does not.
     */
    private void setup(Context context)
    {
    	if (context != null)
    	{
            View.inflate(context, R.layout.star_menu_button, this);

            // bg view
    		ImageView bgView = (ImageView) findViewById(R.id.bgView);
    		ImageUtils.shared(context).setImageResource(bgView, R.drawable.btn_etoile);

    		// badge layout
    		_badgeLayout = (RelativeLayout)findViewById(R.id.badgeLayout);
    		// The label is cast to AppTextView but is only used through TextView's setText.
    		_badgeLabel  = (AppTextView)findViewById(R.id.badgeLabel);
    	}
    }
    
// #############################################################
// ########## OVERRIDEN ########################################
// #############################################################

// #############################################################
// ########## INTERFACE ########################################
// #############################################################

    public void addOne()
    {
    	_count++;

    	if (_count > 0)
    	{
        	if (_badgeLabel != null)
        		_badgeLabel.setText(String.valueOf(_count));

    	    // display badge layout
        	if ((_badgeLayout != null) && (_badgeLayout.getAlpha() == 0f))
        	{
            	// Fades in only from exactly 0 alpha, so a badge that is already showing or partly
            	// visible is not restarted. A count added mid-fade-out still updates the label.
            	Animator alphaAnim = ObjectAnimator.ofFloat(_badgeLayout, "alpha", new float[]{ _badgeLayout.getAlpha(), 1f });
        	    alphaAnim.setDuration(200);
            	alphaAnim.start();
        	}
    	}
    }
    
    /**
     * Needs the badge layout found in setup(); the fade starts from the current alpha, so a
     * half-visible badge fades out in the same 200 ms.
     */
    public void reset()
    {
	    // reset badge layout
		Animator alphaAnim = ObjectAnimator.ofFloat(_badgeLayout, "alpha", new float[]{ _badgeLayout.getAlpha(), 0f });
		// Count and label are cleared when the 200 ms fade ends (a cancel ends it too). A count
		// added during the fade is zeroed with the rest.
		alphaAnim.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
            	if (_badgeLabel != null)
            		_badgeLabel.setText("");
            	
            	_count = 0;
			}
			
			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});
	    alphaAnim.setDuration(200);
		alphaAnim.start();
    }
    
// #############################################################
// ########## UTILITIES ########################################
// #############################################################

}
