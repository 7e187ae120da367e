/*
 * Builds a game's intro screen from an inflated layout. It fills the title and rule text from the
 * game and picks an icon and an illustration by game type. The caller attaches behavior to the
 * start button through getStartButton.
 */
package com.lanrivex.avignon3d.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.R;
import com.lanrivex.avignon3d.engine.ImageUtils;
import com.lanrivex.avignon3d.objects.Game;

public class GameStartView extends RelativeLayout
{
    private AppButton _startButton = null;
    
    public GameStartView(Context context, Game game)
    {
        super(context);
        
        // Without both a context and a game, nothing is inflated and the start button stays null.
        if (context != null && game != null)
        {
            inflate(context, R.layout.game_start_view, this);
            
            _startButton = (AppButton) findViewById(R.id.startButton);
            
            AppTextView titleLabel = (AppTextView) findViewById(R.id.titleLabel);
            ImageView gameIcon = (ImageView) findViewById(R.id.gameIcon);
            ImageView logoView = (ImageView) findViewById(R.id.logoView);
            AppTextView ruleLabel = (AppTextView) findViewById(R.id.ruleLabel);
            
            // A null name, like a null rule below, leaves the layout's default text in place.
            if (game.getName() != null)
            {
                titleLabel.setText(game.getName());
            }

            // Only PAIR and AIM get their own icon and illustration bitmaps. Any other type falls
            // to default and keeps whatever the layout shows in both image views.
            switch (game.gameType())
            {
                case PAIR :
                    gameIcon.setImageBitmap(ImageUtils.shared(null).loadBitmap(R.drawable.game_card_ico_white, 0));
                    logoView.setImageBitmap(ImageUtils.shared(null).loadBitmap(R.drawable.game_card_illu, 0));
                    break;
                case AIM :
                    gameIcon.setImageBitmap(ImageUtils.shared(null).loadBitmap(R.drawable.game_timetravel_ico_white, 0));
                    logoView.setImageBitmap(ImageUtils.shared(null).loadBitmap(R.drawable.game_timetravel_illu, 0));
                    break;
                default :
                    break;
            }

            if (game.getRule() != null)
            {
                ruleLabel.setText(game.getRule());
            }
        }
    }
    
    public AppButton getStartButton()
    {
        return _startButton;
    }
}
