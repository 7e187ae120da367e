/*
 * Runs a guessing game where the player drags a slider along a ruler to estimate a real-world size
 * in metres and submits it with a play button. onCreate loads the Setting row that matches all of
 * the current game's ids. When one exists, it gives the ruler that row's min and max and registers
 * this activity as the ruler's listener, so the ruler can call back rulerIsReady to place the
 * slider and fill the labels. Touches on the content layout move the slider through a hover flag
 * that is set on press and cleared on release, and each move recomputes the guess and refreshes
 * the labels. The play button checks the guess against the setting's answer and tolerance, while
 * other buttons fall through to the base activity's handler.
 */
package com.lanrivex.avignon3d;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.engine.Config;
import com.lanrivex.avignon3d.engine.CoreData;
import com.lanrivex.avignon3d.engine.ImageUtils;
import com.lanrivex.avignon3d.engine.IzzyStatsTracker;
import com.lanrivex.avignon3d.listeners.RulerViewListener;
import com.lanrivex.avignon3d.objects.BaseObject;
import com.lanrivex.avignon3d.objects.BaseStat;
import com.lanrivex.avignon3d.objects.Setting;
import com.lanrivex.avignon3d.views.AppButton;
import com.lanrivex.avignon3d.views.AppTextView;
import com.lanrivex.avignon3d.views.PulseButton;
import com.lanrivex.avignon3d.views.RulerView;

import java.util.ArrayList;

/**
 * 
 *	SizeGuessActivity : game type to find out the size of something in reality.
 *
 */
public class SizeGuessActivity extends GameBaseActivity implements RulerViewListener {
	
	private RulerView _rulerView;
	private AppButton _sliderButton;
	private AppButton _playButton;
	private AppTextView _gameTitleLabel;
	private AppTextView _ruleLabel;
	private AppTextView _sizeLabel;
	private AppTextView _unitLabel;
	
	/**
	 * Holds the game's range, answer and tolerance. It stays null when no matching row exists,
	 * which disables the play check and makes guessedSize return 0.
	 */
	private Setting _settings;
	
	public SizeGuessActivity() {
		super();
		_settings = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.size_guess_activity);
		
		ImageView bgView = (ImageView) findViewById(R.id.bgView);
    	ImageUtils.shared(this).setImageResource(bgView, R.drawable.bg_game);
	
		_backButton = (PulseButton) findViewById(R.id.backButton);
		_backButton.setOnClickListener(buttonTouched);
		
		_mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		_contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
		_contentLayout.setOnTouchListener(movesManagement);
		_titleLabel = (AppTextView) findViewById(R.id.titleLabel);
		_rulerView = (RulerView) findViewById(R.id.rulerView);
		_sliderButton = (AppButton) findViewById(R.id.sliderButton);
		_gameTitleLabel = (AppTextView) findViewById(R.id.gameTitleLabel);
		_ruleLabel = (AppTextView) findViewById(R.id.ruleLabel);
		_sizeLabel = (AppTextView) findViewById(R.id.sizeLabel);
		_unitLabel = (AppTextView) findViewById(R.id.unitLabel);
		
		_playButton = (AppButton) findViewById(R.id.playButton);
		_playButton.setOnClickListener(buttonTouched);
		
		if (_game != null) {
			_gameTitleLabel.setText(_game.getName());
			_ruleLabel.setText(_game.getRule());
			
			// The filter combines all five ids of the game so the row belongs to this exact game;
			// only the first result is used.
			ArrayList<BaseObject> settings = CoreData.shared(this).searchFor(
					"Setting", "settings", 
					"cirId=" + String.valueOf(_game.getCirId()) +
					" AND mapId=" + String.valueOf(_game.getMapId()) +
					" AND poiId=" + String.valueOf(_game.getPoiId()) +
					" AND medId=" + String.valueOf(_game.getMedId()) +
					" AND gamId=" + String.valueOf(_game.getUid()), 
					null);
			
			if (settings != null && settings.size() > 0) {
				_settings = (Setting) settings.get(0);
				
				_rulerView.setListener(this);
				_rulerView.setup(_settings.getMin(), _settings.getMax());
			}
		}
	}
	
	@Override
	protected void onStop() {
	
		super.onStop();
	
		IzzyStatsTracker tracker = IzzyStatsTracker.shared();
		// Records this screen's time as a media stat, only when the tracker exists and the game
		// has both a name and a type.
		if (tracker != null && _game != null && _game.getName() != null && _game.getType() != null) {
			tracker.track(
					BaseStat.media(
							String.valueOf(_game.getUid()), 
							_game.getName(), 
							_game.getType(), 
							String.valueOf(_game.getPoiId()), 
							_screenStartDate, 
							IzzyStatsTracker.currentTs()));
		}
	}
		
    private View.OnClickListener buttonTouched = new View.OnClickListener() {
        public void onClick(View sender) {
			// Only a play press with loaded settings is handled here; every other sender,
			// including the reward button wired below, goes to the base handler.
			if (sender == _playButton && _settings != null) {
				int userAnswer = guessedSize();
				
				// The comparison is strict: with answer 20 and tolerance 5, guesses 16 to 24 win
				// while 15 and 25 get the retry message.
				if (Math.abs(_settings.getAnswer() - userAnswer) < _settings.getTolerance()) {
					showEndView(getString((userAnswer == _settings.getAnswer()) ? R.string.parfaitBonneReponse : R.string.pasMalCompas), true);
					
					// A near miss shows both numbers in a centred label and places the reward
					// button 50dp below the screen's middle; an exact hit passes -1f instead.
					if (userAnswer != _settings.getAnswer()) {
						AppTextView resultLabel = new AppTextView(
								SizeGuessActivity.this, 
								AppTextView.FONTTYPE.MUSEO100, 
								getResources().getDimension(R.dimen.font18_24),
								Color.WHITE
								);
						
						// The plural unit is used only above 1, so 0 and 1 read as singular.
						resultLabel.setText(
								getString(R.string.tuAsRepondu) + " " + String.valueOf(userAnswer) + " " +
								(userAnswer > 1 ? getString(R.string.metres) : getString(R.string.metre)) +
								"\n" +
								getString(R.string.reponseEst) + " " + String.valueOf(_settings.getAnswer()) + " " +
								(_settings.getAnswer() > 1 ? getString(R.string.metres) : getString(R.string.metre)));
						
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.CENTER_IN_PARENT);
						_mainLayout.addView(resultLabel, params);
						
						setupRewardButtonAt(
								(Config.availableHeight(SizeGuessActivity.this)/2f + Config.dpToPx(SizeGuessActivity.this, 50)));
					} else {
						setupRewardButtonAt(-1f);
					}
					
					// The reward button is added only if it exists after setup, and its clicks
					// come back through this same listener.
					if (_rewardButton != null) {
						_mainLayout.addView(_rewardButton);
						_rewardButton.setOnClickListener(buttonTouched);
					}
				} else {
					// The retry text replaces the rule, and updateUI puts the rule back on the
					// next slider move.
					_ruleLabel.setText(SizeGuessActivity.this.getString(R.string.rateEssayeEncore));
				}
			} else {
				SizeGuessActivity.super.buttonTouched.onClick(sender);
			}
        }
    };
    
    private View.OnTouchListener movesManagement = new View.OnTouchListener() {
		
		public boolean onTouch(View sender, MotionEvent event) {
			boolean isConsume = false;
			
			// A press starts a drag only when it lands inside the slider's current rectangle; the
			// hovered flag marks that drag for later events.
			if (event.getAction() == MotionEvent.ACTION_DOWN && (
					new RectF(
						_sliderButton.getX(), 
						_sliderButton.getY(), 
						_sliderButton.getX() + _sliderButton.getWidth(), 
						_sliderButton.getY() + _sliderButton.getHeight()
					)
					).contains(event.getX(), event.getY())) {
				_sliderButton.setHovered(true);
				isConsume = true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE && (
					new RectF(
						_sliderButton.getX(), 
						_sliderButton.getY(), 
						_sliderButton.getX() + _sliderButton.getWidth(), 
						_sliderButton.getY() + _sliderButton.getHeight()
					)
					).contains(event.getX(), event.getY()) && _sliderButton.isHovered()) {
				// This centres the slider on the finger. Moves count only while the finger stays
				// inside the slider's rectangle, so a finger that slips off stops the drag until
				// it comes back.
				float newX = event.getX() - _sliderButton.getWidth()/2f;
				// Clamps the slider's centre between the ruler's left edge and its right edge plus
				// half a grid cell.
				if (newX < _rulerView.getX() - _sliderButton.getWidth()/2f) {
					newX = _rulerView.getX() - _sliderButton.getWidth()/2f;
				} else if (newX > _rulerView.getX() + _rulerView.getWidth() - _sliderButton.getWidth()/2f + getResources().getDimension(R.dimen.gridSize)/2f) {
					newX = _rulerView.getX() + _rulerView.getWidth() - _sliderButton.getWidth()/2f + getResources().getDimension(R.dimen.gridSize)/2f;
				}
				
				_sliderButton.setX(newX);
				updateUI();
				
				// On the first drag, the play button fades to full opacity from whatever alpha it
				// had.
				if (_playButton.getAlpha() != 1) {
					ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(_playButton, "alpha", _playButton.getAlpha(), 1f);
					alphaAnim.setDuration(200);
					alphaAnim.start();
				}
				
				isConsume = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP && _sliderButton.isHovered()) {
				_sliderButton.setHovered(false);
				isConsume = true;
			}
			
			return isConsume;
		}
	};
	
	/**
	 * Compute the size guessed by the user.
	 * 
	 * @return The guessed size.
	 */
	private int guessedSize() {
		// Without settings, or before the ruler has a width, the guess is 0.
		int size = 0;
		
		if (_settings != null && _rulerView.getWidth() > 0) {
			// Only the pixel offset is cast to int, and the rest is integer math that truncates.
			// With the slider centre 150.7px past the ruler's start, a range of 0 to 100 and a
			// 300px ruler, the guess is 150 * 100 / 300 + 0 = 50.
			size = 
					(int) (_sliderButton.getX() +  _sliderButton.getWidth()/2f - _rulerView.getX()) *
    				(_settings.getMax() - _settings.getMin()) / _rulerView.getWidth() + _settings.getMin();
			// The slider may sit up to half a grid cell past the ruler's end, so the result is
			// clamped back into [min, max].
			if (size < _settings.getMin()) {
				size = _settings.getMin();
			} else if (size > _settings.getMax()) {
				size = _settings.getMax();
			}
		}
		
		return size;
	}
    
    /**
     * Update some views based on the current user's guessed size.
     */
    private void updateUI() {
    	// Feeds the current guess to the ruler mask, the number label and the unit label; the unit
    	// is singular for 0 and 1.
    	_rulerView.mask(guessedSize());
    	_sizeLabel.setText(String.valueOf(guessedSize()));
    	_unitLabel.setText(
    			guessedSize() > 1 
    			? getString(R.string.metres)
    			: getString(R.string.metre));
    	
    	// Restores the rule text after a failed attempt replaced it. The comparison first avoids
    	// resetting unchanged text on every move.
    	if (_game != null && _game.getRule() != null && !_ruleLabel.getText().equals(_game.getRule())) {
    		_ruleLabel.setText(_game.getRule());
    	}
    }

	/**
	 * The ruler calls this through RulerViewListener. The slider's left edge starts at 10 percent
	 * of the ruler's width, e.g. rulerX + 30 on a 300px ruler, and the labels are filled from that
	 * position.
	 */
	public void rulerIsReady() {
		_sliderButton.setX(_rulerView.getX() + 0.1f * _rulerView.getWidth());
		updateUI();
	}
}
