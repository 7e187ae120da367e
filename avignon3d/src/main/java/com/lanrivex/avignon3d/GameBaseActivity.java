/*
 * Shared base for game screens opened from a media item. onCreate looks up the game linked to the
 * media passed in the intent. Subclasses then show a start panel, run the game and show an end
 * panel. The back, exit or reward button finishes the activity with a result holding the bonus
 * media and whether to show a star.
 */
package com.lanrivex.avignon3d;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.R;
import com.lanrivex.avignon3d.engine.CoreData;
import com.lanrivex.avignon3d.objects.BaseObject;
import com.lanrivex.avignon3d.objects.Game;
import com.lanrivex.avignon3d.objects.Media;
import com.lanrivex.avignon3d.views.AppTextView;
import com.lanrivex.avignon3d.views.GameEndView;
import com.lanrivex.avignon3d.views.GameStartView;
import com.lanrivex.avignon3d.views.PulseButton;
import com.lanrivex.avignon3d.views.StarMenuButton;

import java.util.ArrayList;

/**
 * Base commune des activités de jeu.
 */
public class GameBaseActivity extends BaseActivity
{
    /**
     * Stays null when the intent has no media or no matching game is found, and then neither panel
     * is shown.
     */
    protected Game _game = null;
    protected Media _media = null;
    
    protected PulseButton _backButton;
    protected AppTextView _titleLabel;
    protected RelativeLayout _contentLayout;
    /**
     * Declares a new field that hides BaseActivity's field of the same name; the methods here use
     * this one. Subclasses must assign it, and _backButton too, before showing a panel, since both
     * are used without null checks.
     */
    protected RelativeLayout _mainLayout;
    
    protected StarMenuButton _rewardButton;
    protected GameStartView _startView = null;
    protected GameEndView _endView = null;
    
    /**
     * Set by showEndView; decides whether the media is returned as the bonus.
     */
    protected boolean _hasWon = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        if (getIntent().hasExtra("media") == true)
        {
            _media = getIntent().getParcelableExtra("media");
            
            if (null != _media)
            {
                // Recherche du jeu associé au média
                ArrayList<BaseObject> games = CoreData.shared(null).searchFor("Game", "games", "cirId=" + String.valueOf(_media.getCirId()) + " AND mapId=" + String.valueOf(_media.getMapId()) + " AND poiId=" + String.valueOf(_media.getPoiId()) + " AND medId=" + String.valueOf(_media.getUid()), null);
                
                // The query filters on all four ids of the media; if several games match, only the
                // first is kept.
                if ((null != games) && (games.size() > 0))
                    _game = (Game) games.get(0);
            }
        }
    }
    
    protected void showStartView()
    {
        if (null != _game)
        {
            _startView = new GameStartView(this, _game);
            _mainLayout.addView(_startView);
        }
    }

    protected void showEndView(String message, boolean hasWin)
    {
        if (null != _game)
        {
            _endView = new GameEndView(this, _game, message, hasWin);
            
            // When this activity is a MediaActivity, the exit button gets no listener here.
            if ((null != _endView.getExitButton()) && (this.getClass() != MediaActivity.class))
                _endView.getExitButton().setOnClickListener(buttonTouched);
            
            _endView.setAlpha(0);
            _mainLayout.addView(_endView);
            
            // The end panel fades in from 0 while the back button and, if present, the content
            // fade out, all together over 200 ms.
            ArrayList<Animator> animsList = new ArrayList<Animator>();
            
            animsList.add(ObjectAnimator.ofFloat(_endView, "alpha", _endView.getAlpha(), 1.0f));
            animsList.add(ObjectAnimator.ofFloat(_backButton, "alpha", _backButton.getAlpha(), 0.0f));
            
            if (null != _contentLayout)
                animsList.add(ObjectAnimator.ofFloat(_contentLayout, "alpha", _contentLayout.getAlpha(), 0.0f));
            
            AnimatorSet animSet = new AnimatorSet();
            
            animSet.setDuration(200);
            animSet.playTogether(animsList);
            
            animSet.start();
        }
        
        // Recorded even when there is no game and no panel, so a later back press still returns
        // the media as the bonus after a win.
        _hasWon = hasWin;
    }
    
    protected void dismissEndView()
    {
        if (null != _endView)
        {
            // The panel is removed and the field cleared only when the fade ends; until then
            // _endView still refers to it.
            ObjectAnimator anim = ObjectAnimator.ofFloat(_endView, "alpha", _endView.getAlpha(), 0.0f);
            
            anim.setDuration(200);
            
            anim.addListener(new Animator.AnimatorListener() 
            {
                public void onAnimationCancel(Animator animation) 
                {
                    
                }
                
                public void onAnimationEnd(Animator animation) 
                {
                    _mainLayout.removeView(_endView);
                    _endView = null;
                }
                
                public void onAnimationRepeat(Animator animation) 
                {
                    
                }
                
                public void onAnimationStart(Animator animation) 
                {
                    
                }
            });
            
            anim.start();
        }
    }
    
    protected void setupRewardButtonAt(float top)
    {
        _rewardButton = new StarMenuButton(this);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.starMenuButtonSize), (int) getResources().getDimension(R.dimen.starMenuButtonSize));
        
        // A top of -1 centers the button in the parent; any other value centers it horizontally at
        // that y.
        if (top == -1)
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        else
        {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            _rewardButton.setY(top);
        }
        
        _rewardButton.setLayoutParams(params);
        // The button is set up but not added to any layout here; the caller must add it.
        _rewardButton.addOne();

    }

    protected void gameEnded(boolean showStar, Media bonus) 
    {
        // The caller gets the bonus media, null when there is none, and the shouldShowStar flag
        // through this result.
        Intent intent = new Intent();
        
        intent.putExtra("bonus", bonus);
        intent.putExtra("shouldShowStar", showStar);
        
        setResult(RESULT_OK, intent);
        
        finish();   
    }
    
    protected View.OnClickListener buttonTouched = new View.OnClickListener() 
    {
        public void onClick(View sender) 
        {
            // Retour, sortie ou récompense : fin du jeu
            if ((sender == _backButton) || ((_endView != null) && (sender == _endView.getExitButton())) || (sender == _rewardButton))
            {
                // Only the reward button asks for a star, and the media is returned as the bonus
                // only after a win.
                gameEnded(sender == _rewardButton, _hasWon ? _media : null);
            }
            else if ((_startView != null) && (sender == _startView.getStartButton()))
            {
                // The start panel fades out over 200 ms and is removed and cleared when the fade
                // ends.
                ObjectAnimator anim = ObjectAnimator.ofFloat(_startView, "alpha", _startView.getAlpha(), 0.0f);
                
                anim.setDuration(200);
                
                anim.addListener(new Animator.AnimatorListener() 
                {
                    public void onAnimationCancel(Animator animation) 
                    {
                        
                    }
                    
                    public void onAnimationEnd(Animator animation) 
                    {
                        _mainLayout.removeView(_startView);
                        _startView = null;
                    }
                    
                    public void onAnimationRepeat(Animator animation) 
                    {
                        
                    }
                    
                    public void onAnimationStart(Animator animation) 
                    {
                        
                    }
                });
                
                anim.start();
            }
        }
    };
}
