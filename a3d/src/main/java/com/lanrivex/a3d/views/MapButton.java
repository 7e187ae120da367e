/*
 * Shows a map tile with a background image, an optional title and a mask layer whose alpha
 * setMasked toggles to dim or undim the tile.
 */
package com.lanrivex.a3d.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.R;
import com.lanrivex.a3d.engine.ImageUtils;

public class MapButton extends RelativeLayout {

    private View _maskView;

    public MapButton(Context context, String filepath, String title) {
        super(context);

        if (context != null) {
            View.inflate(context, R.layout.map_button, this);

            _maskView = findViewById(R.id.maskView);
            ImageView bgView = findViewById(R.id.bgView);
            AppTextView titleLabel = findViewById(R.id.titleLabel);


            ImageUtils.shared(context).setImage(bgView, filepath);


            if (title != null){
                titleLabel.setText(title);
            }
        }
    }

    public void setMasked(boolean masked){
        if (_maskView != null){
            // Alpha changes only from exactly 0 to 0.7, or from any non-zero value to 0. Masking a
            // tile whose mask is already at 0.3 therefore leaves it at 0.3.
            if (masked && _maskView.getAlpha() == 0)
                _maskView.setAlpha(0.7f);
            else if (!masked && _maskView.getAlpha() != 0)
                _maskView.setAlpha(0f);
        }
    }
}
