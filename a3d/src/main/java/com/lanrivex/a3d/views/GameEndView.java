/*
 * Builds the end-of-game panel from a layout. It sets the title and, on success, shows two star
 * images and a congratulations label. Callers reach the exit button through getExitButton to
 * attach their own handling.
 */
package com.lanrivex.a3d.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.R;
import com.lanrivex.a3d.objects.Game;

public class GameEndView extends RelativeLayout {

    private AppButton _exitButton;

    public GameEndView(Context context, Game game, String title, boolean success) {
        super(context);
        // Both a context and a game are required; without them nothing is inflated and
        // getExitButton returns null.
        if (context != null && game != null) {
            View.inflate(context, R.layout.game_end_view, this);

            _exitButton = findViewById(R.id.exitButton);
            AppTextView titleLabel = findViewById(R.id.titleLabel);
            if (title != null) {
                titleLabel.setText(title);
            }



            // When success is false, the stars and the label keep whatever visibility the layout
            // gives them.
            if (success) {
                ImageView leftStar = findViewById(R.id.leftStar);
                leftStar.setVisibility(View.VISIBLE);

                ImageView rightStar = findViewById(R.id.rightStar);
                rightStar.setVisibility(View.VISIBLE);

                AppTextView congratsLabel = findViewById(R.id.congratsLabel);
                congratsLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    public AppButton getExitButton() {
        return _exitButton;
    }
}
