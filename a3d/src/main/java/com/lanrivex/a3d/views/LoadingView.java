/*
 * Shows a loading screen inflated from a layout, with an optional background image loaded through
 * the shared ImageUtils and an optional title.
 */
package com.lanrivex.a3d.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.R;
import com.lanrivex.a3d.engine.ImageUtils;

public class LoadingView extends RelativeLayout {

    public LoadingView(Context context, boolean isAutoStart, String background, String title) {
        super(context);

        if (context != null) {
            View.inflate(context, R.layout.loading_view, this);

            ImageView bgView = findViewById(R.id.bgView);

            AppTextView titleLabel = findViewById(R.id.titleLabel);

            // A null background or title leaves the layout's own image or text in place.
            if (background != null) {
                ImageUtils.shared(context).setImage(bgView, background);
            }

            if (title != null) {
                titleLabel.setText(title);
            }

        }
    }
}
