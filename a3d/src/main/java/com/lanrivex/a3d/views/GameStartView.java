/*
 * Builds the pre-game panel from a layout, filling in the title, icon, illustration and rule text
 * from the given game. It exposes the start button so the caller can hook up the action that
 * begins play.
 */
package com.lanrivex.a3d.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.R;
import com.lanrivex.a3d.objects.Game;

public class GameStartView extends RelativeLayout {

    private AppButton _startButton;


    public GameStartView(Context context, Game game) {
        super(context);
        // Both context and game must be non-null; otherwise no layout is inflated and
        // getStartButton returns null.
        if (context != null && game != null) {
            View.inflate(context, R.layout.game_start_view, this);

            _startButton = findViewById(R.id.startButton);

            AppTextView titleLabel = findViewById(R.id.titleLabel);
            ImageView gameIcon = findViewById(R.id.gameIcon);
            ImageView logoView = findViewById(R.id.logoView);
            AppTextView ruleLabel = findViewById(R.id.ruleLabel);


            // A null name or rule leaves the text the layout declares.
            if (game.getName() != null){
                titleLabel.setText(game.getName()) ;
            }

            // Only PAIR and AIM swap in their own icon and illustration; any other game type keeps
            // the images the layout declares.
            switch (game.gameType()){
                case PAIR:gameIcon.setImageResource(R.drawable.game_card_ico_white);
                    logoView.setImageResource(R.drawable.game_card_illu);
                    break;
                case AIM:gameIcon.setImageResource(R.drawable.game_timetravel_ico_white);
                    logoView.setImageResource(R.drawable.game_timetravel_illu);
                    break;
                default:break;
            }


            if (game.getRule() != null){
                ruleLabel.setText(game.getRule()) ;
            }

        }
    }

    public AppButton getStartButton() {
        return _startButton;
    }
}
