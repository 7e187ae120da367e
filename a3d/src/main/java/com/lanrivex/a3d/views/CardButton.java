/*
 * Shows one card of a pair-matching game: it displays a Pair's image and animates selection.
 * Selecting fades the image in and scales the card to 1.1. Unselecting a matched card turns it
 * green, fades the image out, scales it back and disables it; unselecting an unmatched card shakes
 * it and then plays the same fade-out and scale-back. The view's own selected flag is set last, so
 * isSelected tells the next call which state the card is in.
 */
package com.lanrivex.a3d.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.R;
import com.lanrivex.a3d.engine.ContentManager;
import com.lanrivex.a3d.engine.ImageUtils;
import com.lanrivex.a3d.objects.Pair;

import java.util.ArrayList;

public class CardButton extends RelativeLayout
{

    /**
     * Degrees of rotation each way during a shake.
     */
    private final float ROTATIONDELTA = 20.0f;
    /**
     * Scale of a selected card on both axes.
     */
    private final float SCALEDELTA = 1.1f;

    private ImageView _imageView = null;

    private Pair _pair = null;

    public CardButton(Context context, Pair pair)
    {
        super(context);

        _pair = pair;

        // With a null context nothing is inflated and _imageView stays null.
        if (context != null)
        {

            inflate(context, R.layout.card_button, this);

            _imageView = (ImageView) findViewById(R.id.imageView);

            // A pair without a filename leaves the image view empty.
            if (_pair != null && _pair.getFilename() != null)
            {
                ImageUtils.shared(context).setImage(_imageView, ContentManager.imgPathFor(_pair.getFilename(), _pair.getCirId()));
            }
        }
    }

    public Pair getPair()
    {
        return _pair;
    }

    // On unselect, a found pair turns green and is locked, otherwise the card shakes
    public void setSelected(boolean value, boolean rightPair)
    {
        // A call with the current state does nothing, so repeated selects or unselects start no
        // extra animations.
        if (isSelected() != value)
        {
            if (value)
            {
                animatePosition(true);
            } else
            {
                if (rightPair)
                {
                    setBackgroundResource(R.drawable.card_button_bg_green);
                    animatePosition(false);
                    // Disabling a matched card stops it from being picked again.
                    setClickable(false);
                    setEnabled(false);

                } else
                {
                    // Passes true so the card fades and scales back only after the shake ends.
                    shake(true);
                }
            }
            // Updated after the animations, since the check above compares against the old value.
            setSelected(value);
        }
    }

    private void animatePosition(boolean selected)
    {
        ArrayList<Animator> animsList = new ArrayList<Animator>();
        // Each animation starts from the current alpha and scale, so reversing a selection partway
        // through carries on from where it is.
        animsList.add(ObjectAnimator.ofFloat(_imageView, "alpha", _imageView.getAlpha(), selected ? 1.0f : 0.0f));
        animsList.add(ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), selected ? SCALEDELTA : 1.0f));
        animsList.add(ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), selected ? SCALEDELTA : 1.0f));

        AnimatorSet posAnim = new AnimatorSet();
        posAnim.playTogether(animsList);
        posAnim.setDuration(200);

        posAnim.start();
    }

    public void shake(final boolean unselect)
    {
        AnimatorSet shakeAnim = new AnimatorSet();
        // Swings to -20°, then +20°, then back to 0, each 100 ms, for 300 ms in all.
        Animator anim1 = ObjectAnimator.ofFloat(this, "rotation", getRotation(), -ROTATIONDELTA).setDuration(100);
        Animator anim2 = ObjectAnimator.ofFloat(this, "rotation", getRotation(), ROTATIONDELTA).setDuration(100);
        Animator anim3 = ObjectAnimator.ofFloat(this, "rotation", getRotation(), 0).setDuration(100);

        shakeAnim.playSequentially(anim1, anim2, anim3);
        
        shakeAnim.addListener(new Animator.AnimatorListener()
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
                // Only shakes that were started by an unselect fade and scale the card back;
                // shake(false) just rotates it.
                if (unselect)
                {
                    animatePosition(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }
            
            
        });

        shakeAnim.start();
    }
}
