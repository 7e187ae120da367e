/*
 * Runs a guessing game where the player drags a slider along a ruler to pick a size in metres and
 * then submits it. onCreate loads the first Setting row that matches the current game's ids, which
 * gives the ruler range, the answer and the tolerance. When the ruler reports it is ready through
 * rulerIsReady, the slider is placed and the labels are filled. Touches on the content layout move
 * the slider, and each move recomputes the guess from the slider position through guessedSize and
 * redraws the ruler mask and labels. Pressing play compares that guess with the answer and either
 * shows the end view or a retry message.
 */
package com.lanrivex.a3d;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.engine.Config;
import com.lanrivex.a3d.engine.CoreData;
import com.lanrivex.a3d.engine.ImageUtils;
import com.lanrivex.a3d.engine.Log;
import com.lanrivex.a3d.listeners.RulerViewListener;
import com.lanrivex.a3d.objects.BaseObject;
import com.lanrivex.a3d.objects.Setting;
import com.lanrivex.a3d.views.AppButton;
import com.lanrivex.a3d.views.AppTextView;
import com.lanrivex.a3d.views.PulseButton;
import com.lanrivex.a3d.views.RulerView;

import java.util.ArrayList;

public class SizeGuessActivity extends GameBaseActivity implements RulerViewListener {
	/**
	 * Stays null when there is no game or no Setting row matches; the play branch is then skipped
	 * and guessedSize returns 0.
	 */
	private Setting _settings = null;

	private AppTextView _gameTitleLabel, _ruleLabel, _sizeLabel, _unitLabel;
	private AppButton _sliderButton, _playButton;
	private RulerView _rulerView;
	
	/**
	 * Handles the play button here and passes every other click, including back and the reward
	 * button, to the base activity's listener.
	 */
	private View.OnClickListener buttonTouched = new View.OnClickListener() {
		public void onClick(View sender) {
			if(sender == _playButton && _settings != null) {
				int userAnswer = guessedSize();
				// A guess wins only when it is strictly inside the tolerance: with answer 12 and
				// tolerance 3, guesses 10 to 14 win, while 9 or 15 give the retry message.
				if(Math.abs(_settings.getAnswer() - userAnswer) < _settings.getTolerance()) {
					showEndView(getString(userAnswer == _settings.getAnswer() ? R.string.parfaitBonneReponse : R.string.pasMalCompas), true);
					// For a near miss, an extra label states both the guess and the answer, placed
					// 35 dp above the size label, and the size label is switched to the true
					// answer.
					if(userAnswer != _settings.getAnswer()) {
						AppTextView resultLabel = new AppTextView(SizeGuessActivity.this, AppTextView.FONTTYPE.MUSEO100, getResources().getDimension(R.dimen.font18_24), Color.WHITE);
						// The plural unit is used only for values above 1, so 0 and 1 take the
						// singular.
						resultLabel.setText(new StringBuilder().append(getString(R.string.tuAsRepondu)).
											append(" ").append(String.valueOf(userAnswer)).
											append(" ").append(userAnswer > 1 ? getString(R.string.metres) : getString(R.string.metre)).
											append("\n").append(getString(R.string.reponseEst)).
											append(" ").append(String.valueOf(_settings.getAnswer())).
											append(" ").append(_settings.getAnswer() > 1 ? getString(R.string.metres) : getString(R.string.metre)).toString());
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.CENTER_HORIZONTAL);
						resultLabel.setY(_sizeLabel.getY() - Config.dpToPx(SizeGuessActivity.this, 35));
						Log.write("y : "+resultLabel.getY());
						_mainLayout.addView(resultLabel, params);
						_sizeLabel.setText(String.valueOf(_settings.getAnswer()));
						for(AppTextView label : new AppTextView[] { _sizeLabel, _unitLabel }) {
							_contentLayout.removeView(label);
						}
						// The reward button goes one buttonMargin below the bottom edge of the
						// size label; an exact guess calls this with -1 instead.
						setupRewardButtonAt(_sizeLabel.getY() + _sizeLabel.getHeight() + getResources().getDimension(R.dimen.buttonMargin));
					} else {
						setupRewardButtonAt(-1);
					}
					// _rewardButton can still be null after setupRewardButtonAt, so it is added
					// and wired only when present.
					if(_rewardButton != null) {
						_mainLayout.addView(_rewardButton);
						_rewardButton.setOnClickListener(buttonTouched);
					}
				} else {
					// On a miss the rule label shows the retry text; updateUI puts the game rule
					// back on the next slider move.
					_ruleLabel.setText(getString(R.string.rateEssayeEncore));
				}
			} else {
				SizeGuessActivity.super.buttonTouched.onClick(sender);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.size_guess_activity);
		ImageView bgView = (ImageView)findViewById(R.id.bgView);
		ImageUtils.shared(this).setImageResource(bgView, R.drawable.bg_game);

		_backButton = (PulseButton)findViewById(R.id.backButton);
		_backButton.setOnClickListener(buttonTouched);
		
		_mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		
		_contentLayout = (RelativeLayout)findViewById(R.id.contentLayout);
		_contentLayout.setOnTouchListener(movesManagement);
		_titleLabel = (AppTextView)findViewById(R.id.titleLabel);
		_rulerView = (RulerView)findViewById(R.id.rulerView);
		_sliderButton = (AppButton)findViewById(R.id.sliderButton);
		_gameTitleLabel = (AppTextView)findViewById(R.id.gameTitleLabel);
		_ruleLabel = (AppTextView)findViewById(R.id.ruleLabel);
		_sizeLabel = (AppTextView)findViewById(R.id.sizeLabel);
		_unitLabel = (AppTextView)findViewById(R.id.unitLabel);
		_playButton = (AppButton)findViewById(R.id.playButton);
		_playButton.setOnClickListener(buttonTouched);
		

		// _game comes from GameBaseActivity; without it the labels keep their layout text and no
		// settings are loaded.
		if(_game != null) {
			_gameTitleLabel.setText(_game.getName());
			_ruleLabel.setText(_game.getRule());
			// The filter uses all five of the game's ids, and only the first returned row is used.
			ArrayList<BaseObject> settings = CoreData.shared(this).searchFor("Setting",
																			 "settings", 
																			 "cirId=" + String.valueOf(_game.getCirId()) +
																			 " AND mapId=" + String.valueOf(_game.getMapId()) +
																			 " AND poiId=" + String.valueOf(_game.getPoiId()) +
																			 " AND medId=" + String.valueOf(_game.getMedId()) +
																			 " AND gamId=" + String.valueOf(_game.getUid()),
																			 null);
			if(settings != null && settings.size() > 0) {
				_settings = (Setting)settings.get(0);
				_rulerView.setListener(this);
				// The ruler's range comes straight from the Setting's min and max.
				_rulerView.setup(_settings.getMin(), _settings.getMax());
			}
		}
	}
	
	// METHODS
	private int guessedSize() {
		// Maps the distance from the ruler's left edge to the slider centre linearly onto
		// min..max, then clamps. Example: a ruler 500 px wide at x 100 with range 0 to 50 and the
		// slider centre at 350 gives 250 * 50 / 500 + 0 = 25.
		int size = 0;
		// A ruler with no width yet would divide by zero, so the guess stays 0 until it has been
		// laid out.
		if(_settings != null && _rulerView.getWidth() > 0) {
			size = (int)((_sliderButton.getX() + _sliderButton.getWidth() / 2.0f) - _rulerView.getX());
			// Multiplying before dividing keeps integer precision; the result is truncated toward
			// zero.
			size = size * (_settings.getMax() - _settings.getMin()) / _rulerView.getWidth() + _settings.getMin();
			// The slider centre can travel half a gridSize past the ruler's right end, so the raw
			// value can exceed max; both bounds are clamped.
			if(size < _settings.getMin()) size = _settings.getMin();
			else if(size > _settings.getMax()) size = _settings.getMax();
		}
		return size;
	}
	
	/**
	 * Refreshes the ruler mask and the size and unit labels from the current guess, and puts the
	 * game rule back on the rule label if a retry message replaced it.
	 */
	private void updateUI() {
		_rulerView.mask(guessedSize());
		_sizeLabel.setText(String.valueOf(guessedSize()));
		_unitLabel.setText(guessedSize() > 1 ? getString(R.string.metres) : getString(R.string.metre));
		
		if(_game != null && _game.getRule() != null && !_ruleLabel.getText().equals(_game.getRule())) {
			_ruleLabel.setText(_game.getRule());
		}
	}
	
	// TOUCH MANAGEMENT
	private View.OnTouchListener movesManagement = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View sender, MotionEvent event) {
			// Dragging takes three events: a down inside the slider's bounds marks it hovered, a
			// move inside its bounds while hovered repositions it, and an up clears the hover. Any
			// other event returns false.
			boolean isConsume = false;
	
			if(event.getAction() == MotionEvent.ACTION_DOWN &&
			   new RectF(_sliderButton.getX(), _sliderButton.getY(), _sliderButton.getX() + _sliderButton.getWidth(), _sliderButton.getY() + _sliderButton.getHeight()).contains(event.getX(), event.getY())) {
				_sliderButton.setHovered(true);
				isConsume = true;
			} else if(event.getAction() == MotionEvent.ACTION_MOVE &&
					  new RectF(_sliderButton.getX(), _sliderButton.getY(), _sliderButton.getX() + _sliderButton.getWidth(), _sliderButton.getY() + _sliderButton.getHeight()).contains(event.getX(), event.getY()) &&
					  _sliderButton.isHovered()) {
				// Centres the slider on the finger, then clamps it so its centre stays between the
				// ruler's left edge and half a gridSize past the ruler's right edge.
				float newX = event.getX() - _sliderButton.getWidth() / 2.0f;
				if(newX < _rulerView.getX() - _sliderButton.getWidth() / 2.0f)
					newX = _rulerView.getX() - _sliderButton.getWidth() / 2.0f;
				else if(newX > _rulerView.getX() + _rulerView.getWidth() - _sliderButton.getWidth() / 2.0f + getResources().getDimension(R.dimen.gridSize) / 2.0f)
					newX = _rulerView.getX() + _rulerView.getWidth() - _sliderButton.getWidth() / 2.0f + getResources().getDimension(R.dimen.gridSize) / 2.0f;
				_sliderButton.setX(newX);
				updateUI();
				// The play button fades to full opacity over 200 ms whenever a move finds it less
				// than fully opaque.
				if(_playButton.getAlpha() != 1.0f) {
					Animator alphaAnim = ObjectAnimator.ofFloat(_playButton, "alpha", new float[] { _playButton.getAlpha(), 1.0f });
					alphaAnim.setDuration(200);
					alphaAnim.start();
				}
				isConsume = true;
			} else if(event.getAction() == MotionEvent.ACTION_UP && _sliderButton.isHovered()) {
				_sliderButton.setHovered(false);
				isConsume = true;
			}
			
			return isConsume;
		}
	};
	
	// CALLBACKS
	@Override
	public void rulerIsReady() {
		// Puts the slider's left edge, not its centre, at 10% of the ruler width, so the first
		// guess is a little above 10% of the range.
		_sliderButton.setX(0.1f * _rulerView.getWidth() + _rulerView.getX());
		updateUI();
	}
}
