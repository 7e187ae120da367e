/*
 * Shows a loading screen in one of two modes. When a background image path is given, it hides the
 * loader area and shows that image with an optional title. Without one, it keeps the loader and
 * can spin its border. startAnimation and cleanup only act in the second mode, because _borderView
 * is assigned only there.
 */
package com.lanrivex.avignon3d.views;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.R;
import com.lanrivex.avignon3d.engine.ImageUtils;

public class LoadingView extends RelativeLayout
{

    /**
     * Kept so startAnimation can load the animation resource later, outside the constructor.
     */
    private Context _context = null;
    /**
     * Stays null in background-image mode, which makes startAnimation and cleanup do nothing.
     */
    private ImageView _borderView = null;

    public LoadingView(Context context, boolean anim, String bgPath, String titleText)
    {
        super(context);

        _context = context;

        if (context != null)
        {
            inflate(context, R.layout.loading_view, this);

            ImageView bgView = (ImageView) findViewById(R.id.bgView);
            ImageView logoView = (ImageView) findViewById(R.id.logoView);
            ImageView borderView = (ImageView) findViewById(R.id.borderView);
            AppTextView titleLabel = (AppTextView) findViewById(R.id.titleLabel);
            RelativeLayout loaderView = (RelativeLayout) findViewById(R.id.loaderView);

            // The logo and border bitmaps are set in both modes, even when the loader area is
            // hidden just after.
            logoView.setImageBitmap(ImageUtils.shared(null).loadBitmap(R.drawable.loader_logo, 0));
            borderView.setImageBitmap(ImageUtils.shared(null).loadBitmap(R.drawable.loader_progress, 0));

            if (bgPath != null)
            {
                // GONE removes the loader area from layout, so it takes no space behind the
                // background image.
                loaderView.setVisibility(View.GONE);

                ImageUtils.shared(context).setImage(bgView, bgPath);

                if (titleText != null)
                {
                    titleLabel.setText(titleText);
                }
            } else
            {
                // Looks up the same view as the borderView local; storing it turns on the
                // animation methods.
                _borderView = (ImageView) findViewById(R.id.borderView);

                if (anim)
                {
                    startAnimation();
                }
            }
        }
    }

    /**
     * Stops the border animation before the view is dropped. It does nothing when no border was
     * stored.
     */
    public void cleanup()
    {
        if (_borderView != null)
        {
            _borderView.clearAnimation();
        }
    }

    public void startAnimation()
    {
        if (_borderView != null && _context != null)
        {
            _borderView.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.loading));
        }
    }
}
