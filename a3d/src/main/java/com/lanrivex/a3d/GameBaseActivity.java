/*
 * Runs a mini-game tied to a media item. onCreate reads the media from the launching intent and
 * looks up the matching game record, which both overlays need before they can appear. _mainLayout
 * and _backButton are never assigned here and must be set before the overlays are shown. One click
 * listener handles every button. The start button fades out the start overlay, while the back,
 * exit and reward buttons call gameEnded, which returns the outcome and finishes the activity.
 */
package com.lanrivex.a3d;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.engine.CoreData;
import com.lanrivex.a3d.engine.Log;
import com.lanrivex.a3d.objects.BaseObject;
import com.lanrivex.a3d.objects.Game;
import com.lanrivex.a3d.objects.Media;
import com.lanrivex.a3d.views.AppTextView;
import com.lanrivex.a3d.views.GameEndView;
import com.lanrivex.a3d.views.GameStartView;
import com.lanrivex.a3d.views.PulseButton;
import com.lanrivex.a3d.views.StarMenuButton;

import java.util.ArrayList;

public class GameBaseActivity extends Activity {
	protected PulseButton _backButton;
	protected Game _game = null;
	protected GameStartView _startView = null;
	protected GameEndView _endView = null;
	protected boolean _hasWon = false;
	protected StarMenuButton _rewardButton;
	protected Media _media = null;
	protected RelativeLayout _mainLayout;
	protected RelativeLayout _contentLayout;
	protected AppTextView _titleLabel;
	
	/**
	 * Back, exit and reward all end the game. The media goes back as the bonus only if the last
	 * showEndView call reported success, and the star flag is true only when the reward button was
	 * tapped.
	 */
	protected View.OnClickListener buttonTouched = new View.OnClickListener()
	{
		@Override
		public void onClick(View sender) {
			if(sender == _backButton || (_endView != null && sender == _endView.getExitButton()) || sender == _rewardButton) {
				Log.write("game base");
				gameEnded(sender == _rewardButton, (_hasWon ? _media : null));
			}
			else if(_startView != null && sender == _startView.getStartButton()) {
				// Fades from the current alpha to 0 over 200 ms. The view is removed and cleared
				// only when the fade ends, so it stays visible while fading.
				Animator anim = ObjectAnimator.ofFloat(_startView, "alpha", _startView.getAlpha(), 0);
				anim.setDuration(200);
				anim.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {}
					@Override
					public void onAnimationEnd(Animator animation) {
						_mainLayout.removeView(_startView);
						_startView = null;
					}
					@Override
					public void onAnimationCancel(Animator animation) {}
					@Override
					public void onAnimationRepeat(Animator animation) {}
				});
				anim.start();
			}
		}
	};
	
	// Lifecycle
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this extra, or when no game row matches, _game stays null and both overlays are
		// skipped.
		if(getIntent().hasExtra("media")) {
			_media = getIntent().getParcelableExtra("media");
			if(_media != null) {
				// Passing null relies on the shared instance already existing, as
				// HomeActivity.onCreate creates it.
				// The game must match all four ids of the media; only the first match is used.
				ArrayList<BaseObject> gamesList = CoreData.shared(null).searchFor("Game", "games", "cirId=" + String.valueOf(_media.getCirId()) + " AND mapId=" + String.valueOf(_media.getMapId()) + " AND poiId=" + String.valueOf(_media.getPoiId()) + " AND medId=" + String.valueOf(_media.getUid()), null);
				if(gamesList != null && gamesList.size() > 0) _game = (Game)gamesList.get(0);
			}
		}
	}
	
	// Start View
	
	protected void showStartView() {
		if(_game != null)
		{
			_startView = new GameStartView(this, _game);
			_mainLayout.addView(_startView);
		}
	}
	
	// End View
	
	protected void showEndView(String title, boolean success) {
		if(_game != null) {
			_endView = new GameEndView(this, _game, title, success);
			// The exit button is wired here unless the runtime class is exactly MediaActivity; a
			// subclass of it would still be wired.
			if(_endView.getExitButton() != null && getClass() != MediaActivity.class) _endView.getExitButton().setOnClickListener(buttonTouched);
			
			// Starting at 0 makes the animator below fade the overlay in from fully transparent.
			_endView.setAlpha(0.0f);
			_mainLayout.addView(_endView);
			
			ArrayList<Animator> animsList = new ArrayList<Animator>();
			animsList.add(ObjectAnimator.ofFloat(_endView, "alpha", _endView.getAlpha(), 1.0f));
			// _backButton is animated without a null check, so it must be set before this call.
			animsList.add(ObjectAnimator.ofFloat(_backButton, "alpha", _backButton.getAlpha(), 0));
			if(_contentLayout != null) animsList.add(ObjectAnimator.ofFloat(_contentLayout, "alpha", _contentLayout.getAlpha(), 0));
			
			AnimatorSet animSet = new AnimatorSet();
			animSet.setDuration(200);
			animSet.playTogether(animsList);
			animSet.start();
		}
		// This is recorded even when no game was found, so the buttons still choose the bonus from
		// this outcome.
		_hasWon = success;
	}
	
	protected void dismissEndView() {
		if(_endView != null)
		{
			// Removing the view and clearing _endView both wait for the 200 ms fade to finish, as
			// with the start overlay.
			Animator anim = ObjectAnimator.ofFloat(_endView, "alpha", _endView.getAlpha(), 0);
			anim.setDuration(200);
			anim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) {
					_mainLayout.removeView(_endView);
					_endView = null;
				}
				@Override
				public void onAnimationCancel(Animator animation) {}
				@Override
				public void onAnimationRepeat(Animator animation) {}
			});
			anim.start();
		}
	}
	
	// Reward button
	
	protected void setupRewardButtonAt(float y) {
		_rewardButton = new StarMenuButton(this);
		RelativeLayout.LayoutParams lp;
		
		lp = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.starMenuButtonSize), (int)getResources().getDimension(R.dimen.starMenuButtonSize));
		// -1 is a sentinel meaning centre both ways. Any other value is an absolute Y in pixels
		// with horizontal centring; for example, 120 puts the button centred across and 120 px
		// down.
		if(y == -1) lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		else {
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			_rewardButton.setY(y);
		}
		// The button is neither added to a layout nor given a click listener here.
		_rewardButton.setLayoutParams(lp);
		_rewardButton.addOne();
	}
	
	protected void gameEnded(boolean showReward, Media rewardMedia) {
		Intent returnIntent = new Intent();
		// When reached through buttonTouched without a win, "bonus" holds null.
		returnIntent.putExtra("bonus", rewardMedia);
		returnIntent.putExtra("shouldShowStar", showReward);
	    setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}
}
