/*
 * Shows the panorama of one point of interest, passed in the intent as "poi", and lays its media
 * out as buttons that can be chosen by tap or by aiming the sight. onCreate reads up to three pano
 * layers and the media rows from CoreData and shows a loading view. The first onResume calls
 * launchMatrix, which builds the RaView renderer and wires touch, sensors and pinch. Sight
 * callbacks from the renderer drive gaze selection through _selectedBtnMedia and the bubble, and
 * mediaButtonFired and play open a child activity, an audio panel or the in-place aim game
 * (setGaming, guessPosition, clearGame). Child results return through onActivityResult, and a
 * tutorial advances one step on a drag, a pinch and a tap.
 */
package com.lanrivex.a3d;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.engine.Config;
import com.lanrivex.a3d.engine.ContentManager;
import com.lanrivex.a3d.engine.Coords3D;
import com.lanrivex.a3d.engine.CoreData;
import com.lanrivex.a3d.engine.ImageUtils;
import com.lanrivex.a3d.engine.Log;
import com.lanrivex.a3d.engine.ViewUtils;
import com.lanrivex.a3d.listeners.MediaButtonListener;
import com.lanrivex.a3d.listeners.SightViewListener;
import com.lanrivex.a3d.listeners.TimeTravelViewListener;
import com.lanrivex.a3d.objects.BaseObject;
import com.lanrivex.a3d.objects.CubeFace;
import com.lanrivex.a3d.objects.Game;
import com.lanrivex.a3d.objects.Media;
import com.lanrivex.a3d.objects.Poi;
import com.lanrivex.a3d.objects.Setting;
import com.lanrivex.a3d.objects.Subelement;
import com.lanrivex.a3d.views.AppTextView;
import com.lanrivex.a3d.views.AudioSlideView;
import com.lanrivex.a3d.views.BubbleView;
import com.lanrivex.a3d.views.LoadingView;
import com.lanrivex.a3d.views.MediaButton;
import com.lanrivex.a3d.views.PulseButton;
import com.lanrivex.a3d.views.RaView;
import com.lanrivex.a3d.views.SightView;
import com.lanrivex.a3d.views.StarMenuButton;
import com.lanrivex.a3d.views.TimeTravelView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Date;

public class MediaActivity extends PanoBaseActivity implements MediaButtonListener, TimeTravelViewListener, SensorEventListener, SightViewListener, ScaleGestureDetector.OnScaleGestureListener {

	/**
	 * Delay in milliseconds between a missed aim guess showing its result and clearGame wiping it.
	 */
	public final int GAMETIMEOUT = 2000;
	/**
	 * Request code for the pair and size-guess game activities; onActivityResult matches it to
	 * collect a bonus media.
	 */
	private final int GAMECODE = 100;
	/**
	 * Request code for StarMenuActivity; onActivityResult matches it to play the media chosen
	 * there.
	 */
	private final int STARMENUCODE = 101;

	/**
	 * Tutorial steps run in this order: a drag moves TUTOMOVE to TUTOZOOM, a pinch moves TUTOZOOM
	 * to TUTOHIDE, and a tap that hides the controls moves TUTOHIDE to TUTONONE.
	 */
	private enum TUTOSTEP { TUTOMOVE, TUTOZOOM, TUTOHIDE, TUTONONE };

	public enum MOVETYPE { TOUCH, SENSORS, MOVENONE };

    /**
     * One button per media of the poi, in uid order; each button's tag is its index here, which
     * mediaTouched uses to look it up again.
     */
    private ArrayList<MediaButton> _btnMediasList = new ArrayList<MediaButton>();
    /**
     * Set by sightDetected and cleared by resetSelectedMedia; while it is set, mediaTouched
     * ignores taps.
     */
    private MediaButton _selectedBtnMedia;		// Gaze selection
    /**
     * Set by play for audio, music and the aim game; sightDetected skips this button, and firing
     * it again closes its audio panel.
     */
    private MediaButton _playingBtnMedia;		// Media selection

	/**
	 * Name label shown by sightDetected; removed by cleanup, updateMode, sightEntered and play
	 * before audio starts.
	 */
	private BubbleView _bubbleView;
	/**
	 * At most one audio panel exists; play removes the previous one at once, while cleanup fades
	 * it out first.
	 */
	private AudioSlideView _audioView = null;

	private StarMenuButton _starMenuButton;
    private TimeTravelView _timeTravelView;
    private SightView _sightView;

	private PulseButton _gamePlayButton;
	private AppTextView _gameResultLabel;
	private ImageView _topBarView;
	private AppTextView _tutoLabel;
	private ImageView _tutoIconView;

	/**
	 * Uids of the media played here, each stored once, sent to the star menu as "history".
	 */
	private ArrayList<Integer> _historyList = new ArrayList<Integer>();
	private Tracker _gaTracker = null;

	/**
	 * True while the aim game runs; it changes only through setGaming, which acts only on a real
	 * change.
	 */
	private boolean _isGaming = false;

	/**
	 * Second and third pano layers; the first goes to _currentBack.
	 */
	private Subelement _currentFront1, _currentFront2;
	private Poi _poi;
	/**
	 * Started only after a missed guess; clearGame cancels and nulls it.
	 */
	private CountDownTimer _guessTimer = null;
	private ImageView _screenshotView = null;
	/**
	 * First Setting row of the current aim game; guessPosition reads the target and radius from
	 * it.
	 */
	private Setting _gameSettings = null;
	private TUTOSTEP _currentTutoStep = TUTOSTEP.TUTONONE;
	private boolean _isOnSpot = false;
	/**
	 * Bonus media won in games; each addition also bumps the star button's counter, and the list
	 * goes to the star menu as "bonus".
	 */
	private ArrayList<Media> _bonusList = new ArrayList<Media>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.media_activity);

		// Obtention du tracker GA
		Application application = (Application) getApplication();
		_gaTracker = application.getTracker();

		// viewTouched multiplies every drag delta by this factor, so panning starts at plain
		// TOUCH_SCALE_FACTOR speed.
		_deviceAttitude.setScaleFactor(1.f);

		// Arguments
		if (getIntent().hasExtra("poi")) {
			_poi = getIntent().getParcelableExtra("poi");
		}

		_mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);

		_sightView = (SightView)findViewById(R.id.sightView);

		_starMenuButton = (StarMenuButton)findViewById(R.id.starMenuButton);
		_starMenuButton.setOnClickListener(buttonTouched);

		_tutoLabel = (AppTextView)findViewById(R.id.tutoLabel);
		_tutoIconView = (ImageView)findViewById(R.id.tutoIconView);
        _gameResultLabel = (AppTextView)findViewById(R.id.gameResultLabel);
		_gamePlayButton = (PulseButton)findViewById(R.id.gamePlayButton);
		ViewUtils.setBackgroundResource(_gamePlayButton, R.drawable.game_timetravel_btn);
        _gamePlayButton.setOnClickListener(buttonTouched);

		_backButton = (PulseButton)findViewById(R.id.backButton);
		_backButton.setOnClickListener(buttonTouched);

		_titleLabel = (AppTextView)findViewById(R.id.titleLabel);

		_topBarView = (ImageView)findViewById(R.id.topBarView);
		ImageUtils.shared(this).setImageResource(_topBarView, R.drawable.topbar_bg);

		if (_poi != null) {

			// Back (layer0)
			ArrayList<String> layerTitles = new ArrayList<String>();

			// Pano layers of this poi that belong to no media (medId=0), in uid order; the first
			// three fill back, front1 and front2, and the loop stops on the fourth row.
			ArrayList<BaseObject> models = CoreData.shared(null).searchFor("Subelement", "subelements",
					"cirId=" + String.valueOf(_poi.getCirId()) + " AND " +
							"mapId=" + String.valueOf(_poi.getMapId()) + " AND " +
							"poiId=" + String.valueOf(_poi.getUid()) + " AND " +
							"medId=0 AND " +
							"type='pano'",
					"uid");
			if (models != null) {
				int pos = 0;
				for (BaseObject model : models) {
					layerTitles.add(((Subelement) model).getName());
					if (pos == 0) {
						_currentBack = (Subelement) model;
					} else if (pos == 1) {
						_currentFront1 = (Subelement) model;
					} else if (pos == 2) {
						_currentFront2 = (Subelement) model;
					} else {
						break;
					}
					pos++;
				}
			}

			// Medias
			ArrayList<BaseObject> medias = CoreData.shared(null).searchFor("Media", "medias",
					 "cirId=" + String.valueOf(_poi.getCirId()) + " AND " +
							"mapId=" + String.valueOf(_poi.getMapId()) + " AND " +
							"poiId=" + String.valueOf(_poi.getUid()),
					"uid");
			if (medias != null && medias.size() > 0) {
				int pos = 0;
				for (BaseObject model : medias) {
					MediaButton medBtn = new MediaButton(this, (Media) model, this);

					// Both icon states are looked up by name among the drawables; getIdentifier
					// returns 0 when no drawable has that name.
					medBtn.setImages(this.getResources().getIdentifier(((Media) model).iconName(false), "drawable", getPackageName()),
							this.getResources().getIdentifier(((Media) model).iconName(true), "drawable", getPackageName()));
					// mediaTouched ignores a button until its alpha is exactly 1, so these stay
					// untappable until updateControlsVisibility fades them in.
					medBtn.setAlpha(0.0f);
					// The media computes its own 3D coordinates for its button.
					medBtn.setCoords3D(((Media) model).computeCoords3D());
					medBtn.setTag(pos);
					medBtn.setOnClickListener(mediaTouched);
					_btnMediasList.add(medBtn);
					// Index 1 puts each button low in the z-order, under views added later such as
					// the loading view; launchMatrix later inserts the render view at 0, below
					// them.
					_mainLayout.addView(medBtn, 1);
					pos++;
				}
			}

			// TimeTravel
			_timeTravelView = new TimeTravelView(this, this, layerTitles);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)_timeTravelView.getLayoutParams();
			if (params != null) {
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// Right margin is minus half the outside size, plus half a button and one button
				// margin. With an outside size of 200, a button of 48 and a margin of 16 it is
				// -100 + 24 + 16 = -60, pushing the view 60 past the right edge.
				params.setMargins(
						0,
						0,
						(int)((-getResources().getDimension(R.dimen.timeTravelViewOutsideSize) / 2.f) + (getResources().getDimension(R.dimen.buttonSize) / 2.f) + getResources().getDimension(R.dimen.buttonMargin)),
						0);
				_timeTravelView.setLayoutParams(params);
			}
			// Inserted under the last two children already in the layout, so those stay on top of
			// it.
			_mainLayout.addView(_timeTravelView, _mainLayout.getChildCount() - 2);

			// Stays null, giving the loading view no background, when there is no back layer or it
			// has no cube face row.
			String bgImage = null;
			if (_currentBack != null) {
				ArrayList<BaseObject> realFaces = CoreData.shared(null).searchFor("CubeFace", "cubefaces", "cirId=" + String.valueOf(_currentBack.getCirId()) + " AND " +
						"mapId=" + String.valueOf(_currentBack.getMapId()) + " AND " +
						"poiId=" + String.valueOf(_currentBack.getPoiId()) + " AND " +
						"medId=0 AND " +
						"subEleId=" + String.valueOf(_currentBack.getUid()),
						"uid");
				if (realFaces != null && realFaces.size() > 0) {
					bgImage = ContentManager.imgPathFor(((CubeFace) realFaces.get(0)).getFilename(), ((CubeFace) realFaces.get(0)).getCirId());
				}
			}
			// The loading view must exist before onResume, which keys on it to choose how to start
			// the renderer.
			_loadingView = new LoadingView(this, false, bgImage, MediaActivity.this.getResources().getString(R.string.orientezVous));
			_mainLayout.addView(_loadingView);


			// One analytics event per poi display, sent only when the poi has a name.
			if (_gaTracker != null && _poi.getName() != null) {
				_gaTracker.send(new HitBuilders.EventBuilder()
						.setCategory("poi")
						.setAction("affichage")
						.setLabel(_poi.getName())
						.build());
			}

		}
    }

	@Override
	protected void onResume() {
		// On later resumes the gaze selection is dropped and rendering restarts, unless the aim
		// game is running. The renderer is first built in the branches below.
		if (! _isFirstLoad) {
			if (_selectedBtnMedia != null) resetSelectedMedia();

			if (_renderView != null && _renderView._renderer != null && ! _isGaming) {
				_renderView._renderer.setIsFiring(true);
			}
		} else if (_loadingView != null) {
			// A 1 ms fade to full opacity whose end starts the loading animation and then
			// launchMatrix, so the renderer is built only once the loading view is fully opaque.
			ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(_loadingView, "alpha", _loadingView.getAlpha(), 1.0f);
			alphaAnim.setDuration(1);
			alphaAnim.addListener(new Animator.AnimatorListener() {
				public void onAnimationStart(Animator animation) {}
				public void onAnimationEnd(Animator animation) {
					_loadingView.animate();

					launchMatrix();
				}
				public void onAnimationCancel(Animator animation) {}
				public void onAnimationRepeat(Animator animation) {}
			});
			alphaAnim.start();
		} else {
			// No loading view exists when no poi was given, so the renderer starts at once.
			launchMatrix();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Closes any audio panel and bubble before rendering stops, so neither is left showing
		// when the activity comes back.
		cleanup.onClick(null);

		if (_renderView != null && _renderView._renderer != null && _renderView._renderer.getIsFiring()) {
			_renderView._renderer.setIsFiring(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A game may return a bonus media; it is added and counted only if not already held, and
		// "shouldShowStar" opens the star menu as if its button were tapped.
		if (requestCode == this.GAMECODE) {
			if (data != null && data.hasExtra("bonus")) {
				Media bonus = data.getParcelableExtra("bonus");
				boolean shouldShowStar = data.getBooleanExtra("shouldShowStar", false);
				if (bonus != null && _bonusList != null && ! _bonusList.contains(bonus)) {
					_bonusList.add(bonus);
					_starMenuButton.addOne();
				}
				if (shouldShowStar) buttonTouched.onClick(_starMenuButton);
			}
		} else if (requestCode == this.STARMENUCODE) {
			// A bonus chosen in the star menu opens in PanoActivity; any other media is played
			// with its button here, matched by uid, or with a null parent if none matches.
			if (data != null && data.hasExtra("media")) {
				Media media = data.getParcelableExtra("media");
				boolean isBonus = data.getBooleanExtra("isBonus", false);
				if (media != null) {
					if (isBonus) {
						Intent panoIntent = new Intent(this, PanoActivity.class);
						panoIntent.putExtra("media", media);
						startActivity(panoIntent);
					} else if (_btnMediasList != null) {
						MediaButton parent = null;
						for (MediaButton mediaButton : _btnMediasList) {
							if (mediaButton.getMedia().getUid() == media.getUid()) {
								parent = mediaButton;
								break;
							}
						}
						play(media, parent);
					}
				}
			}
		}
	}

	// Accesseurs

	public ArrayList<MediaButton> getBtnMediasList() { return _btnMediasList; }

	public StarMenuButton getStarMenuButton() { return _starMenuButton; }

	public SightView getSightView() { return _sightView; }

	public MediaButton getSelectedBtnMedia() { return _selectedBtnMedia; }

	public BubbleView getBubbleView() { return _bubbleView; }

	// Setteurs

	public void setBubbleView(BubbleView bubbleView) {
		_bubbleView = bubbleView;
	}

	// Private

	private void resetSelectedMedia() {
		// Animation 1 is the focus effect and 2 the trigger effect, as sightEntered and
		// sightDetected use them; nulling the selection lets mediaTouched accept taps again.
		if (_selectedBtnMedia != null) {
			_selectedBtnMedia.clearAnimation(1);
			_selectedBtnMedia.clearAnimation(2);
			_selectedBtnMedia.setIsFocus(false);
			_selectedBtnMedia.setIsTriggered(false);
			_selectedBtnMedia = null;
		}
	}

	/**
	 * Public, and called with a null sender from onPause, setGaming and mediaButtonFired. It also
	 * serves as the audio panel's close button listener.
	 */
	public View.OnClickListener cleanup = new View.OnClickListener() {
        public void onClick(View sender) {
            if (_audioView != null) {
                // The panel fades out over 200 ms and is torn down only when the fade ends. Until
                // then _audioView stays set, so a second call starts another fade, and the null
                // check at the end keeps the panel from being removed twice.
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(_audioView, "alpha", _audioView.getAlpha(), 0.0f);
                alphaAnim.setDuration(200);
                alphaAnim.addListener(new Animator.AnimatorListener() {
                    public void onAnimationStart(Animator animation) {}
                    public void onAnimationEnd(Animator animation) {
                        if (_playingBtnMedia != null) {
                            _playingBtnMedia.clearAnimation(3);
							_playingBtnMedia.clearAnimation(1);
							// If the playing button is also the gaze selection, that selection is
							// dropped too, so mediaTouched is not left blocked.
							if (_playingBtnMedia == _selectedBtnMedia) resetSelectedMedia();
                            _playingBtnMedia = null;
                        }
                        if (_audioView != null) {
                            _audioView.cleanup();
                            _mainLayout.removeView(_audioView);
                            _audioView = null;
                        }
                    }
                    public void onAnimationCancel(Animator animation) {}
                    public void onAnimationRepeat(Animator animation) {}
                });
                alphaAnim.start();
            }
            // The bubble goes at once, without waiting for the audio fade.
            if (_bubbleView != null) {
                _mainLayout.removeView(_bubbleView);
                _bubbleView = null;
            }
        }
    };

	private View.OnClickListener buttonTouched = new View.OnClickListener() {
		public void onClick(View sender) {
			// The back button acts only when fully opaque, so a tap while the controls are hidden
			// or fading does nothing.
			if (sender == _backButton && _backButton.getAlpha() == 1.0f) {
				MediaActivity.super.buttonTouched.onClick(sender);
			} else if (sender == _gamePlayButton && _screenshotView == null) {
				guessPosition();
			} else if (_startView != null && sender == _startView.getStartButton()) {
				MediaActivity.super.buttonTouched.onClick(sender);
				_titleLabel.setText(getString(R.string.positionneViseur));
				_gamePlayButton.setVisibility(View.VISIBLE);
			} else if ((_endView != null && sender == _endView.getExitButton()) || sender == _rewardButton) {
				dismissEndView();
				clearGame();
				setGaming(false);
				if (sender == _rewardButton) {
					_starMenuButton.addOne();
					onClick(_starMenuButton);
				}
			} else if (sender == _starMenuButton) {

				// The star menu gets the poi, the bonus list and the play history, and returns a
				// choice to onActivityResult under STARMENUCODE.
				Intent starMenuIntent = new Intent(MediaActivity.this, StarMenuActivity.class);

				starMenuIntent.putExtra("poi", _poi);
				starMenuIntent.putExtra("bonus", _bonusList);
				starMenuIntent.putExtra("history", _historyList);

				startActivityForResult(starMenuIntent, STARMENUCODE);


				_starMenuButton.reset();
			}
		}
	};


	private View.OnClickListener mediaTouched = new View.OnClickListener() {
        public void onClick(View sender) {
            // A tap counts only on a fully opaque button whose tag is a valid index, and only
            // while no gaze selection is pending.
            if (_btnMediasList != null && sender.getAlpha() == 1.0f && sender.getTag() != null && (Integer)sender.getTag() < _btnMediasList.size() && _selectedBtnMedia == null) {
				MediaButton selected = _btnMediasList.get((Integer)sender.getTag());
				if (selected != null) mediaButtonFired(selected);
            }
        }
    };

    /**
     * Touches on the render view drive panning, pinch zoom and the show/hide toggle of the
     * controls.
     */
    private View.OnTouchListener viewTouched = new View.OnTouchListener() {
        public boolean onTouch(View sender, MotionEvent event) {

			boolean isConsume = false;

			// Multi-touch events go to the pinch detector first; if it consumes them, no pan is
			// applied.
			if (_scaleWatcher != null && event.getPointerCount() > 1) {
				isConsume = _scaleWatcher.onTouchEvent(event);
			}

			if (! isConsume && _renderView != null && sender == _renderView && _deviceAttitude != null) {
				if (event.getAction() == MotionEvent.ACTION_MOVE && event.getHistorySize() > 0) {
					// The delta runs from the oldest batched sample in this move event to the
					// current one.
					float moveX = event.getX() - event.getHistoricalX(0);
					float moveY = event.getY() - event.getHistoricalY(0);

					// A move of more than 0.1 px on either axis turns the view, so a plain
					// horizontal or vertical drag pans too.
					if (Math.abs(moveX) > 0.1f || Math.abs(moveY) > 0.1f) {

						// A 10 px drag adds 10 × TOUCH_SCALE_FACTOR × scale factor to the
						// attitude, so at a higher zoom factor the same drag turns the view
						// further.
						_deviceAttitude.setTouch(new PointF(_deviceAttitude.getX() + (moveX * TOUCH_SCALE_FACTOR * _deviceAttitude.getScaleFactor()), _deviceAttitude.getY() + (moveY * TOUCH_SCALE_FACTOR * _deviceAttitude.getScaleFactor())));

						redrawRenderers();

						if (! _isInteracting) _isInteracting = true;

						if (_currentTutoStep == TUTOSTEP.TUTOMOVE) {
							_currentTutoStep = TUTOSTEP.TUTOZOOM;
							updateTuto();
						}

						isConsume = true;
					}
				}
			}
			// An unconsumed release ends a drag, or, when nothing was dragged, counts as a tap
			// that toggles the controls.
			if (! isConsume && event.getAction() == MotionEvent.ACTION_UP) {
				if (_isInteracting) {
					_isInteracting = false;
				} else {
					updateControlsVisibility();
				}
			}
            return isConsume;
        }
    };

	private void updateControlsVisibility() {
		// Outside the game the controls toggle both ways; during the game they can only be hidden,
		// and only while the star button still shows.
		if (! _isGaming || (_isGaming && _starMenuButton.getAlpha() > 0.0f)) {
			float newAlpha = 0.0f;
			// The star button's alpha decides the direction: hidden means fade everything in, else
			// fade out. Hiding during TUTOHIDE ends the tutorial.
			if (_starMenuButton.getAlpha() == 0.0f) {
				newAlpha = 1.0f;
				_timeTravelView.setVisibility(View.VISIBLE);
			} else if (_currentTutoStep == TUTOSTEP.TUTOHIDE) {
				_currentTutoStep = TUTOSTEP.TUTONONE;
				updateTuto();
			}
			ArrayList<Animator> anims = new ArrayList<Animator>();
			// During the game the back button and sight keep their state; only the star button,
			// time travel view and media buttons fade.
			if (! _isGaming) anims.add(ObjectAnimator.ofFloat(_backButton, "alpha", _backButton.getAlpha(), newAlpha));
			anims.add(ObjectAnimator.ofFloat(_starMenuButton, "alpha", _starMenuButton.getAlpha(), newAlpha));
			if (_timeTravelView != null) anims.add(ObjectAnimator.ofFloat(_timeTravelView, "alpha", _timeTravelView.getAlpha(), newAlpha));
			if (_sightView != null && ! _isGaming) anims.add(ObjectAnimator.ofFloat(_sightView, "alpha", _sightView.getAlpha(), newAlpha));
			// The renderer fires only while the controls are shown.
			if (_renderView != null && _renderView._renderer != null) _renderView._renderer.setIsFiring((newAlpha == 1.0f));
			if (_btnMediasList != null) {
				for (MediaButton mediaButton : _btnMediasList) {
					if (mediaButton.getAlpha() != newAlpha) anims.add(ObjectAnimator.ofFloat(mediaButton, "alpha", mediaButton.getAlpha(), newAlpha));
				}
			}

			AnimatorSet alphaAnim = new AnimatorSet();
			alphaAnim.setDuration(200);
			alphaAnim.playTogether(anims);
			alphaAnim.addListener(new Animator.AnimatorListener() {
				public void onAnimationStart(Animator animation) { }
				public void onAnimationEnd(Animator animation) {
					// The time travel view is set GONE only after the fade-out ends, so it stays
					// visible while fading.
					if (_starMenuButton.getAlpha() == 0.0f) _timeTravelView.setVisibility(View.GONE);
				}
				public void onAnimationCancel(Animator animation) {}
				public void onAnimationRepeat(Animator animation) {}
			});
			alphaAnim.start();
		}
	}

	@Override
	protected void updateMode(PanoBaseActivity.MOVETYPE mode) {

		// Runs only on a real mode change: the gaze selection and bubble are dropped, and when
		// leaving touch mode every focused button loses its focus effect.
		if (mode != _currentMode) {

			resetSelectedMedia();

			if (_currentMode == PanoBaseActivity.MOVETYPE.TOUCH && _btnMediasList != null) {
				for (MediaButton medBtn : _btnMediasList) {
					if (medBtn.isFocus()) {
						medBtn.clearAnimation(1);
						medBtn.setIsFocus(false);
					}
				}
			}

			if (_bubbleView != null) {
				_mainLayout.removeView(_bubbleView);
				_bubbleView = null;
			}

		}

		super.updateMode(mode);
	}

	@Override
	protected void redrawRenderers() {
		// Redraws are skipped while _screenshotView is set.
		if (_screenshotView == null) super.redrawRenderers();
	}

	// Private

    private void launchMatrix() {
		// Layers go to the renderer back first, then front1 and front2, with missing ones left
		// out.
		ArrayList<Subelement> models = new ArrayList<Subelement>();

		if (_currentBack != null) models.add(_currentBack);
		if (_currentFront1 != null) models.add(_currentFront1);
		if (_currentFront2 != null) models.add(_currentFront2);

		_renderView = new RaView(this);
		// The renderer shares _deviceAttitude with the touch and pinch handlers, and reports sight
		// events to this activity.
		if (_renderView._renderer != null) {
			_renderView._renderer.setupModels(models);
			_renderView._renderer.setLastAttitude(_deviceAttitude);
			_renderView._renderer.setIsFiring(true);
			_renderView._renderer.setIsMaster(true);
			_renderView._renderer.setParentActivity(this);
			_renderView._renderer.setSightListener(this);
		}
		// Index 0 keeps the render view behind every overlay.
		_mainLayout.addView(_renderView, 0);

		_renderView.setOnTouchListener(viewTouched);

		// Sensors are set up and the rotation listener is registered only when no motion manager
		// exists yet.
		if (_motionManager == null) {
			initMotionManager();
			if (_motionManager != null && _rotationSensor != null) {
				_motionManager.registerListener(this, _rotationSensor, SensorManager.SENSOR_DELAY_UI);
			}
		}

		// viewTouched passes multi-touch events to this detector; onScale below receives them.
		_scaleWatcher = new ScaleGestureDetector(this, this);
    }

	/**
	 * Runs on the UI thread and keeps the loading view up at least LOADINGTIME since _startTs.
	 * With a LOADINGTIME of 3000 and 1200 elapsed, it retries after 3000 − 1200 + 500 = 2300 ms;
	 * the timer's interval equals its length, so only onFinish matters.
	 */
	public void dismissLoading() {

		runOnUiThread(new Runnable() {
			public void run() {
				if ((new Date().getTime()) - _startTs < LOADINGTIME) {
					new CountDownTimer(LOADINGTIME - ((new Date().getTime()) - _startTs) + 500, LOADINGTIME - ((new Date().getTime()) - _startTs) + 500) {
						public void onTick(long millisUntilFinished) { }
						public void onFinish() {
							dismissLoading();
						}
					}.start();
				} else {
					if (_loadingView != null) {
						ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(_loadingView, "alpha", _loadingView.getAlpha(), 0.0f);
						alphaAnim.setDuration(200);
						alphaAnim.addListener(new Animator.AnimatorListener() {
							public void onAnimationStart(Animator animation) {
							}

							public void onAnimationEnd(Animator animation) {
								_mainLayout.removeView(_loadingView);

								// The tutorial starts once, the first time loading ends on this
								// device; the flag is stored at once, so the tutorial is not shown
								// again even if it is left unfinished.
								SharedPreferences prefs = Config.prefs(MediaActivity.this);
								if (prefs != null) {
									try {
										Boolean isTutoDone = prefs.getBoolean("isTutoDone", false);
										if (!isTutoDone) {
											_currentTutoStep = TUTOSTEP.TUTOMOVE;
											updateTuto();

											SharedPreferences.Editor editor = prefs.edit();
											editor.putBoolean("isTutoDone", true);
											editor.apply();
										}
									} catch (Exception e) {
										Log.write("WARNING : MediaActivity.dismissLoading, " + e.getLocalizedMessage());
									}
								}
							}

							public void onAnimationCancel(Animator animation) {
							}

							public void onAnimationRepeat(Animator animation) {
							}
						});
						alphaAnim.start();
					}
				}
			}
		});
   	}

    private void play(Media media, final MediaButton parent) {

		if (media != null) {

			// Any open audio panel is removed at once, without a fade, so the new media never
			// overlaps it.
			if (_audioView != null) {
				if (_playingBtnMedia != null) {
					_playingBtnMedia.clearAnimation(3);
					_playingBtnMedia.clearAnimation(1);
					_playingBtnMedia = null;
				}
				_audioView.cleanup();
				_mainLayout.removeView(_audioView);
				_audioView = null;
			}

			Intent mediaIntent = null;
			boolean isGame = false;

			// Video and web pages open plainly, the pair and size-guess games open for a result,
			// the aim game runs in place, and audio and music use the slide panel; any other type
			// only gets recorded below.
			switch (media.mediaType()) {
				case VIDEO:
					mediaIntent = new Intent(this, VideoActivity.class);
					break;

				case GAMEPAIR:
					mediaIntent = new Intent(this, PairActivity.class);
					isGame = true;
					break;
				case GAMESIZEGUESS:
					mediaIntent = new Intent(this, SizeGuessActivity.class);
					isGame = true;
					break;
				case GAMEAIM:
					_playingBtnMedia = parent;
					setGaming(true);
					break;
				case WEBVIEW:
					mediaIntent = new Intent(this, WebviewActivity.class);
					break;

				case MUSIC:
				case AUDIO:
					_playingBtnMedia = parent;
					if (_bubbleView != null) {
						_mainLayout.removeView(_bubbleView);
						_bubbleView = null;
					}

					// Animation 3 marks the button whose audio is playing; cleanup clears it.
					if (_playingBtnMedia != null) _playingBtnMedia.launchAnimation(3);

					_audioView = new AudioSlideView(this, media);
					_audioView.setAlpha(0.f);
					_audioView.getCloseButton().setOnClickListener(cleanup);
					_mainLayout.addView(_audioView);
					// Only AUDIO gets a fade-in here; a MUSIC panel is added at alpha 0.
					if (media.mediaType() == Media.MEDIATYPE.AUDIO) {
						ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(_audioView, "alpha", _audioView.getAlpha(), 1.0f);
						alphaAnim.setDuration(200);
						alphaAnim.start();
					}
					break;
				default:
					break;
			}

			// Every played media is recorded once by uid, whatever its type; analytics are sent
			// only when it has both a name and a type.
			if (_historyList != null && ! _historyList.contains(media.getUid())) _historyList.add(media.getUid());
			if (_gaTracker != null && media != null && media.getName() != null && media.getType() != null) {
				_gaTracker.send(new HitBuilders.EventBuilder()
						.setCategory("media")
						.setAction(media.getType())
						.setLabel(media.getName())
						.build());
			}

			if (mediaIntent != null) {
				mediaIntent.putExtra("media", media);
				if (isGame) {
					startActivityForResult(mediaIntent, GAMECODE);
				} else {
					startActivity(mediaIntent);
				}
			}
		}
    }

	private void setGaming(boolean isGaming) {

		// Acts only on a real change of state. Entering needs _playingBtnMedia, which play sets
		// for an aim game, and loads that media's first Game row and its first Setting row.
		if (_isGaming != isGaming) {

			_isGaming = isGaming;

			if (isGaming && _playingBtnMedia != null) {
				if (_currentTutoStep != TUTOSTEP.TUTONONE) {
					_currentTutoStep = TUTOSTEP.TUTONONE;
					updateTuto();
				}

				ArrayList<BaseObject> games = CoreData.shared(null).searchFor("Game", "games", "cirId=" + String.valueOf(_playingBtnMedia.getMedia().getCirId()) + " AND " +
						"mapId=" + String.valueOf(_playingBtnMedia.getMedia().getMapId()) + " AND " +
						"poiId=" + String.valueOf(_playingBtnMedia.getMedia().getPoiId()) + " AND " +
						"medId=" + String.valueOf(_playingBtnMedia.getMedia().getUid()), null);
				if (games != null && games.size() > 0 ) _game = (Game)games.get(0);
				if (_game != null) {
					ArrayList<BaseObject> settings = CoreData.shared(null).searchFor("Setting", "settings", "cirId=" + String.valueOf(_game.getCirId()) + " AND " +
							"mapId=" + String.valueOf(_game.getMapId()) + " AND " +
							"poiId=" + String.valueOf(_game.getPoiId()) + " AND " +
							"medId=" + String.valueOf(_game.getMedId()) + " AND " +
							"gamId=" + String.valueOf(_game.getUid()), null);
					if (settings != null && settings.size() > 0 ) _gameSettings = (Setting)settings.get(0);

					// Sets the renderer's alpha to 1 for the game; leaving the game sets it back
					// to 0.
					if (_renderView != null && _renderView._renderer != null) _renderView._renderer.setAlpha(1.0f);

					// play has already removed any audio panel, so here cleanup only removes the
					// bubble, and _playingBtnMedia survives.
					cleanup.onClick(null);

					if (_backButton.getAlpha() == 1.0f) updateControlsVisibility();

					if (_topBarView.getVisibility() != View.VISIBLE) _topBarView.setVisibility(View.VISIBLE);
					// The aim game is played by moving the device, so sensor mode is forced.
					if (_currentMode != PanoBaseActivity.MOVETYPE.SENSORS) updateMode(PanoBaseActivity.MOVETYPE.SENSORS);

					showStartView();
				}
			} else if (! isGaming) {

				// The controls were hidden on entry, so the toggle in updateControlsVisibility now
				// shows them again.
				_playingBtnMedia = null;

				if (_renderView != null && _renderView._renderer != null) _renderView._renderer.setAlpha(0.0f);

				if (_timeTravelView != null) _timeTravelView.resetController();

				updateControlsVisibility();

				if (_topBarView.getVisibility() != View.GONE) _topBarView.setVisibility(View.GONE);

			}
		}
	}

	private void guessPosition() {
		if (_screenshotView == null) {
			boolean isFound = false;

			if (_renderView != null && _renderView._renderer != null && _gameSettings != null) {
				// The target point on its cube face is projected to the screen; a fourth value of
				// 1 is required before the position is tested.
				ArrayList<Float> screenCoords = _renderView._renderer.screenCoords(Coords3D.computeCoords3D(_gameSettings.getTargetX(), _gameSettings.getTargetY(), _gameSettings.cubeFace()), _gameSettings.cubeFace());
				if (screenCoords.size() > 3 && screenCoords.get(3) == 1.0f) {
					// A hit is a projected target closer to the layout centre than the radius. On
					// a 1080×1920 layout the centre is (540, 960); a target at (570, 1000) is 50
					// away, a hit for a radius of 60.
					if (Math.abs(Math.sqrt(Math.pow(screenCoords.get(0) - _mainLayout.getWidth() / 2.0f, 2) + Math.pow(screenCoords.get(1) - _mainLayout.getHeight() / 2.0f, 2))) < _gameSettings.getRadius()) {
						isFound = true;
					}
				}
			}

			if (isFound) {
				_gamePlayButton.setVisibility(View.GONE);

				showEndView(getResources().getString(R.string.bravoAim), true);
				if (_endView != null && _endView.getExitButton() != null) _endView.getExitButton().setOnClickListener(buttonTouched);

				setupRewardButtonAt(-1.f);
				_mainLayout.addView(_rewardButton);
				_rewardButton.setOnClickListener(buttonTouched);


				// The reward is the game's own media, whose uid is the game's medId, added to the
				// bonuses once.
				if (_game != null && _bonusList != null) {
					ArrayList<BaseObject> medias = CoreData.shared(this).searchFor("Media", "medias", "cirId=" + String.valueOf(_game.getCirId()) +
							" AND mapId=" + String.valueOf(_game.getMapId()) +
							" AND poiId=" + String.valueOf(_game.getPoiId()) +
							" AND uid=" + String.valueOf(_game.getMedId()), null);
					if (medias != null && medias.size() > 0 && ! _bonusList.contains(medias.get(0))) {
						_bonusList.add((Media)medias.get(0));
						_starMenuButton.addOne();
					}
				}


			} else {
				_gameResultLabel.setText(getResources().getString(R.string.rateAim));
			}

			if (_renderView != null && _renderView._renderer != null) {

				_titleLabel.setText("");

				final boolean isFoundFinal = isFound;

				ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(_gameResultLabel, "alpha", _gameResultLabel.getAlpha(), 1.0f);
				alphaAnim.addListener(new Animator.AnimatorListener() {
					public void onAnimationStart(Animator animation) {}
					public void onAnimationEnd(Animator animation) {
						if (! isFoundFinal) {
							// After a miss the result shows for GAMETIMEOUT, then clearGame wipes
							// it so the player can try again.
							_guessTimer = new CountDownTimer(GAMETIMEOUT, GAMETIMEOUT) {
								public void onTick(long millisUntilFinished) {}
								public void onFinish() { clearGame();}
							};
							_guessTimer.start();
						}
					}
					public void onAnimationCancel(Animator animation) {}
					public void onAnimationRepeat(Animator animation) {}
				});
				alphaAnim.start();
			}

		}
	}

	/**
	 * Fades out the result label and any screenshot, removing views only when the fade ends; the
	 * pending miss timer is cancelled at once so it cannot clear a later round.
	 */
	private void clearGame() {

		ArrayList<Animator> animsList = new ArrayList<Animator>();

		animsList.add(ObjectAnimator.ofFloat(_gameResultLabel, "alpha", _gameResultLabel.getAlpha(), 0.0f));

		if (_screenshotView != null) animsList.add(ObjectAnimator.ofFloat(_screenshotView, "alpha", _screenshotView.getAlpha(), 0.0f));

		AnimatorSet alphaAnim = new AnimatorSet();
		alphaAnim.playTogether(animsList);
		alphaAnim.addListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {}
			public void onAnimationEnd(Animator animation) {
				if (_screenshotView != null) {
					_mainLayout.removeView(_screenshotView);
					_screenshotView = null;
				}

				if (_rewardButton != null) {
					_mainLayout.removeView(_rewardButton);
					_rewardButton = null;
				}

				_gameResultLabel.setText("");
			}
			public void onAnimationCancel(Animator animation) {}
			public void onAnimationRepeat(Animator animation) {}
		});
		alphaAnim.start();

		if (_guessTimer != null) {
			_guessTimer.cancel();
			_guessTimer = null;
		}
	}

	@Override
	protected void showStartView() {
		// The base class builds the start view; its button is then routed to this class's listener
		// so the start branch sets the title and shows the guess button.
		super.showStartView();
		if (_startView != null && _startView.getStartButton() != null) {
			_startView.getStartButton().setOnClickListener(buttonTouched);
		}
	}

	private void updateTuto() {
		// TUTONONE has no text; it only hides the tutorial views.
		switch (_currentTutoStep) {
			case TUTOMOVE:
				_tutoLabel.setText(getString(R.string.glissezPivoter));
				_tutoIconView.setImageResource(R.drawable.ico_tuto_slide);
				break;
			case TUTOZOOM:
				_tutoLabel.setText(getString(R.string.ecartezZoomer));
				_tutoIconView.setImageResource(R.drawable.ico_tuto_pinch);
				break;
			case TUTOHIDE:
				_tutoLabel.setText(getString(R.string.touchezDisparaitre));
				_tutoIconView.setImageResource(R.drawable.ico_tuto_touch);
				break;
		}

		// The top bar appears with the tutorial; when the tutorial ends it hides, unless the game
		// is running, which keeps it.
		if (_currentTutoStep != TUTOSTEP.TUTONONE && _tutoLabel.getVisibility() != View.VISIBLE) {
			_tutoLabel.setVisibility(View.VISIBLE);
			_tutoIconView.setVisibility(View.VISIBLE);

			if (_topBarView.getVisibility() != View.VISIBLE) _topBarView.setVisibility(View.VISIBLE);
		} else if (_currentTutoStep == TUTOSTEP.TUTONONE && _tutoLabel.getVisibility() != View.GONE) {
			_tutoLabel.setVisibility(View.GONE);
			_tutoIconView.setVisibility(View.GONE);

			if (_topBarView.getVisibility() != View.GONE && ! _isGaming) _topBarView.setVisibility(View.GONE);
		}
	}

	@Override
	public void sightEntered(MediaButton btnMedia) {
		// Entering a button that sightDetected already triggered cancels that trigger, its bubble
		// and the selection; otherwise the focus effect starts.
		if (btnMedia.isTriggered()) {
			btnMedia.setIsTriggered(false);
			btnMedia.clearAnimation(2);

			_sightView.animate(2, false);

			_selectedBtnMedia = null;
			if (_bubbleView != null) {
				_mainLayout.removeView(_bubbleView);
				_bubbleView = null;
			}
		} else {
			_sightView.animate(1, true);
			btnMedia.launchAnimation(1);
		}

		btnMedia.setIsFocus(true);
    }

	@Override
	public void sightLeft(MediaButton btnMedia) {
        // Stops only the focus effect; a trigger from sightDetected stays until sightEntered or a
        // reset clears it.
        _sightView.animate(1, false);
        btnMedia.clearAnimation(1);
		btnMedia.setIsFocus(false);
    }

	@Override
    public void sightDetected(MediaButton btnMedia) {
		// The playing button is never selected again by gaze. Selection shows the uppercased media
		// name in a bubble that fades in over 200 ms, and blocks taps until cleared.
		if (btnMedia != _playingBtnMedia) {

			_selectedBtnMedia = btnMedia;

			btnMedia.launchAnimation(2);

			_sightView.animate(2, true);

			_bubbleView = new BubbleView(this, btnMedia.getMedia().getName().toUpperCase());
			_bubbleView.setAlpha(0.f);
			_mainLayout.addView(_bubbleView);
			ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(_bubbleView, "alpha", _bubbleView.getAlpha(), 1.0f);
			alphaAnim.setDuration(200);
			alphaAnim.start();


			btnMedia.setIsTriggered(true);
			btnMedia.setIsFocus(false);

		}
    }

	@Override
	public void mediaButtonFired(MediaButton mediaButton) {
		// Any button but the playing one starts its media; firing the playing one while its audio
		// panel is open closes the panel.
		if (mediaButton != null && mediaButton.getMedia() != null && (_playingBtnMedia == null || _playingBtnMedia != mediaButton)) {
			play(mediaButton.getMedia(), mediaButton);
		} else if (_audioView != null && mediaButton == _playingBtnMedia) {
			cleanup.onClick(null);
		}
	}

	@Override
	public void opacityChanged(final float alpha, final boolean isAnimated) {
		if (_renderView != null && _renderView._renderer != null) {
			if (isAnimated) {
				final float startAlpha = _renderView._renderer.getAlpha();
				new CountDownTimer(400, 50) {
					public void onTick(long millisUntilFinished) {
						_renderView._renderer.setAlpha(startAlpha + ((alpha - startAlpha) * (400 - millisUntilFinished) / 400.0f));
						redrawRenderers();
					}
					public void onFinish() {
						_renderView._renderer.setAlpha(alpha);
						_renderView._renderer.updateActiveLayer();
						redrawRenderers();
					}
				}.start();
			} else {
				_renderView._renderer.setAlpha(alpha);
				_renderView._renderer.updateActiveLayer();
				redrawRenderers();
			}
		}
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		boolean isConsume = false;

		// Events with no span change are left unconsumed; otherwise the base class applies the
		// zoom and the tutorial moves from zoom to hide.
		if (detector.getCurrentSpan() != detector.getPreviousSpan() && _deviceAttitude != null) {
			super.onScale(detector);

			if (_currentTutoStep == TUTOSTEP.TUTOZOOM) {
				_currentTutoStep = TUTOSTEP.TUTOHIDE;
				updateTuto();
			}
			isConsume = true;
		}
		return isConsume;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning true makes the detector deliver the rest of the pinch to onScale.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) { }
}
