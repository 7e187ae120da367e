/*
 * Builds the end-of-game screen from an inflated layout. It sets an optional title and, on
 * request, shows two star images and a congratulation label. The caller wires up the exit button
 * through getExitButton.
 */
package com.lanrivex.avignon3d.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.R;
import com.lanrivex.avignon3d.objects.Game;

public class GameEndView extends RelativeLayout
{
    private AppButton _exitButton = null;
    
    public GameEndView(Context context, Game game, String titleText, boolean showStars)
    {
        super(context);
        
        // Both context and game must be non-null; otherwise nothing is inflated and getExitButton
        // returns null. The game is only checked here, never read.
        if (context != null && game != null)
        {
            inflate(context, R.layout.game_end_view, this);
            
            _exitButton = (AppButton) findViewById(R.id.exitButton);
            AppTextView titleLabel = (AppTextView) findViewById(R.id.titleLabel);

            // A null title keeps whatever text the layout defines.
            if (titleText != null)
            {
                titleLabel.setText(titleText);
            }
            
            if (showStars)
            {
                ImageView leftStar = (ImageView) findViewById(R.id.leftStar);
                leftStar.setVisibility(View.VISIBLE);
                
                ImageView rightStar = (ImageView) findViewById(R.id.rightStar);
                rightStar .setVisibility(View.VISIBLE);
                
                AppTextView bravoLabel = (AppTextView) findViewById(R.id.congratsLabel);
                bravoLabel.setVisibility(View.VISIBLE);
            }
        }
    }
    
    public AppButton getExitButton()
    {
        return _exitButton;
    }
}
