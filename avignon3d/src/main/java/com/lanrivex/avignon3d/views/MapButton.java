/*
 * Builds a map entry tile with a background image loaded from a file path and an optional title.
 * setMasked shows or hides a mask overlay on it by changing the overlay's alpha.
 */
package com.lanrivex.avignon3d.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.R;
import com.lanrivex.avignon3d.engine.ImageUtils;

public class MapButton extends RelativeLayout
{

    /**
     * Null when built with a null context, in which case setMasked does nothing.
     */
    private View _maskView = null;

    public MapButton(Context context, String filepath, String title)
    {
        super(context);

        if (context != null)
        {

            inflate(context, R.layout.map_button, this);

            _maskView = findViewById(R.id.maskView);
            ImageView bgView = (ImageView) findViewById(R.id.bgView);

            AppTextView titleLabel = (AppTextView) findViewById(R.id.titleLabel);

            ImageUtils.shared(context).setImage(bgView, filepath);

            if (title != null)
            {
                titleLabel.setText(title);
            }
        }
    }

    public void setMasked(boolean mask)
    {
        if (_maskView != null)
        {
            // Alpha changes only when the state differs. Masking at alpha 0 sets 0.7, and
            // unmasking sets any nonzero alpha back to 0. Calling mask true at 0.7 leaves it
            // untouched.
            if (mask && _maskView.getAlpha() == 0)
            {
                _maskView.setAlpha(0.7f);
            } else if (!mask && _maskView.getAlpha() != 0)
            {
                _maskView.setAlpha(0);
            }

        }
    }
}
