/*
 * Shows one point of interest as a layered panorama with media buttons placed in 3D space, and
 * opens each media either in place or in another activity. onCreate loads up to three "pano"
 * layers and the POI's media from CoreData, builds the buttons and the layer selector, and shows a
 * loading view; onResume then calls launchMatrix to create the renderer, and dismissLoading later
 * removes the loading view and starts the first-run tutorial. Buttons are chosen by aiming the
 * sight (sightEntered, sightDetected, sightLeft) or by tapping (mediaTouched), and both routes end
 * in play(). Audio and music open an AudioSlideView in place, the aim game runs in place through
 * setGaming, guessPosition and clearGame, and other types start activities whose results come back
 * through onActivityResult. _playingBtnMedia, _selectedBtnMedia, _bubbleView and _audioView are
 * shared by all these paths, so each path clears the others' state before setting its own.
 */
package com.lanrivex.avignon3d;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.engine.Config;
import com.lanrivex.avignon3d.engine.ContentManager;
import com.lanrivex.avignon3d.engine.Coords3D;
import com.lanrivex.avignon3d.engine.CoreData;
import com.lanrivex.avignon3d.engine.ImageUtils;
import com.lanrivex.avignon3d.engine.IzzyStatsTracker;
import com.lanrivex.avignon3d.engine.Log;
import com.lanrivex.avignon3d.engine.ViewUtils;
import com.lanrivex.avignon3d.listeners.MediaButtonListener;
import com.lanrivex.avignon3d.listeners.SightViewListener;
import com.lanrivex.avignon3d.listeners.TimeTravelViewListener;
import com.lanrivex.avignon3d.objects.BaseObject;
import com.lanrivex.avignon3d.objects.BaseStat;
import com.lanrivex.avignon3d.objects.CubeFace;
import com.lanrivex.avignon3d.objects.Game;
import com.lanrivex.avignon3d.objects.Media;
import com.lanrivex.avignon3d.objects.Poi;
import com.lanrivex.avignon3d.objects.Setting;
import com.lanrivex.avignon3d.objects.Subelement;
import com.lanrivex.avignon3d.views.AppTextView;
import com.lanrivex.avignon3d.views.AudioSlideView;
import com.lanrivex.avignon3d.views.BubbleView;
import com.lanrivex.avignon3d.views.LoadingView;
import com.lanrivex.avignon3d.views.MediaButton;
import com.lanrivex.avignon3d.views.PulseButton;
import com.lanrivex.avignon3d.views.RaView;
import com.lanrivex.avignon3d.views.SightView;
import com.lanrivex.avignon3d.views.StarMenuButton;
import com.lanrivex.avignon3d.views.TimeTravelView;

import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is its own listener for media buttons, the layer selector, the renderer's sight
 * events, pinch gestures and sensor events; launchMatrix registers it for the rotation sensor and
 * the scale detector.
 */
public class MediaActivity extends PanoBaseActivity implements MediaButtonListener, TimeTravelViewListener, SensorEventListener, SightViewListener, ScaleGestureDetector.OnScaleGestureListener {

    // Data
    private Poi _poi;
    private SightView _sightView;
    private StarMenuButton _starMenuButton;
    private AppTextView _tutoLabel;
    private ImageView _tutoIconView;
    private AppTextView _gameResultLabel;
    private ImageView _topBarView;

    /**
     * Second and third "pano" layers of the POI, taken from the query result in the order it is
     * returned; either stays null when there are fewer rows.
     */
    private Subelement _currentFront1, _currentFront2;
    private TimeTravelView _timeTravelView;
    /**
     * Delay in milliseconds between a missed aim result appearing and clearGame fading it out.
     */
    public final int GAMETIMEOUT = 2000;
    /**
     * Request codes that tell onActivityResult whether a result came from a pair or size-guess
     * game or from the star menu.
     */
    private final int GAMECODE = 100, STARMENUCODE = 101;

    private BubbleView _bubbleView;
    /**
     * _playingBtnMedia is the button whose media runs in this activity (audio, music or aim game);
     * _selectedBtnMedia is the button the sight has triggered, which has a name bubble showing.
     * While a selection exists, mediaTouched ignores taps.
     */
    private MediaButton _playingBtnMedia, _selectedBtnMedia;
    private PulseButton _gamePlayButton;
    /**
     * Buttons in the order the media query returned them; each button's tag is its index in this
     * list, which mediaTouched relies on.
     */
    private ArrayList<MediaButton> _btnMediasList = new ArrayList<>();
    private AudioSlideView _audioView = null;
    /**
     * Uids of media started through play(), with no duplicates; it is sent to the star menu as
     * "history".
     */
    private ArrayList<Integer> _historyList = new ArrayList<>();
    private IzzyStatsTracker _tracker = null;
    private boolean _isGaming = false;
    /**
     * Start time of the aim game, taken when setGaming(true) succeeds and reported when
     * setGaming(false) tracks the game.
     */
    private int _gameStartTs = 0;
    /**
     * Pending timer that clears a missed-aim result; clearGame cancels it so the result is not
     * cleared twice.
     */
    private CountDownTimer _guessTimer = null;
    /**
     * While this is non-null, redrawRenderers skips drawing and the play button does not start a
     * guess; clearGame fades it out and removes it.
     */
    private ImageView _screenshotView = null;
    /**
     * First Setting row of the current aim game; guessPosition reads the target position, cube
     * face and radius from it.
     */
    private Setting _gameSettings = null;
    private TUTOSTEP _currentTutoStep = TUTOSTEP.TUTONONE;
    /**
     * Bonus media won in games, with no duplicates as judged by contains; it is sent to the star
     * menu as "bonus".
     */
    private ArrayList<Media> _bonusList = new ArrayList<>();

    /**
     * Closes the in-place audio player with a 200 ms fade, then stops the playing button's
     * animations and removes the view; the name bubble is removed at once without a fade. onPause,
     * setGaming and mediaButtonFired call this with a null sender, and it is also the audio view's
     * close button listener.
     */
    public View.OnClickListener cleanup = new View.OnClickListener() {
        @Override
        public void onClick(View sender) {
            if (_audioView != null) {
                Animator anim = ObjectAnimator.ofFloat(_audioView, "alpha", new float[]{_audioView.getAlpha(), 0.0f});
                anim.setDuration(200);
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Animation 3 is the playing pulse that play() starts, and animation 1 is
                        // the sight focus; both are stopped so that the button looks idle again.
                        if (_playingBtnMedia != null) {
                            _playingBtnMedia.clearAnimation(3);
                            _playingBtnMedia.clearAnimation(1);
                            // If the playing button is also the sight selection, the selection is
                            // cleared too, so mediaTouched accepts taps again.
                            if (_playingBtnMedia == _selectedBtnMedia) {
                                resetSelectedMedia();
                            }
                            _playingBtnMedia = null;
                        }

                        // The field is checked again because play() can remove the audio view and
                        // replace it while this fade is still running.
                        if (_audioView != null) {
                            _audioView.cleanup();
                            _mainLayout.removeView(_audioView);
                            _audioView = null;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                anim.start();
            }
            if (_bubbleView != null) {
                _mainLayout.removeView(_bubbleView);
                _bubbleView = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout
        setContentView(R.layout.media_activity);

        _tracker = IzzyStatsTracker.shared();
        // Sets the attitude scale factor before any rendering starts, because launchMatrix hands
        // this same attitude object to the renderer.
        _deviceAttitude.setScaleFactor(1.0f);
        // Data
        if (getIntent().hasExtra("poi"))
            _poi = getIntent().getParcelableExtra("poi");

        // isOnSpot only decides whether the loading view gets the back layer's first cube face as
        // its background image.
        boolean isOnSpot = false;

        if (getIntent().hasExtra("isOnSpot"))
            isOnSpot = getIntent().getBooleanExtra("isOnSpot", false);

        _mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        _sightView = (SightView) findViewById(R.id.sightView);
        _starMenuButton = (StarMenuButton) findViewById(R.id.starMenuButton);
        // this.buttonTouched is this class's private listener, which handles the star, play,
        // start, exit and reward buttons and passes the back button to the base class.
        _starMenuButton.setOnClickListener(this.buttonTouched);
        _tutoLabel = (AppTextView) findViewById(R.id.tutoLabel);
        _tutoIconView = (ImageView) findViewById(R.id.tutoIconView);
        _gameResultLabel = (AppTextView) findViewById(R.id.gameResultLabel);
        _gamePlayButton = (PulseButton) findViewById(R.id.gamePlayButton);
        // The play button is hidden until the start button is pressed; it then triggers
        // guessPosition.
        ViewUtils.setBackgroundResource(_gamePlayButton, R.drawable.game_timetravel_btn);
        _gamePlayButton.setOnClickListener(this.buttonTouched);
        // Layout
        _backButton = (PulseButton) findViewById(R.id.backButton);
        _backButton.setOnClickListener(this.buttonTouched);

        _titleLabel = (AppTextView) findViewById(R.id.titleLabel);
        _topBarView = (ImageView) findViewById(R.id.topBarView);
        ImageUtils.shared(this).setImageResource(_topBarView, R.drawable.topbar_bg);


        // Content
        if (_poi != null) {
            ArrayList<String> layerTitles = new ArrayList<>();

            // Loads the POI's panorama layers (medId=0, type 'pano'). The first three rows become
            // the back layer and the two front layers, in that order, and the loop stops at the
            // fourth row.
            ArrayList<BaseObject> models = CoreData.shared(null).searchFor("Subelement", "subelements", "cirId=" + _poi.getCirId() + " AND mapId=" + _poi.getMapId() + " AND poiId=" + _poi.getUid() + " AND medId=0 AND type='pano'", "uid");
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


            // Creates one MediaButton per media of the POI. Each button starts fully transparent
            // until updateControlsVisibility fades it in, is placed by the media's 3D coordinates,
            // and gets a tag equal to its index in _btnMediasList.
            ArrayList<BaseObject> medias = CoreData.shared(null).searchFor("Media", "medias", "cirId=" + _poi.getCirId() + " AND mapId=" + _poi.getMapId() + " AND poiId=" + _poi.getUid(), "uid");
            if ((medias != null) && (medias.size() > 0)) {
                int pos = 0;
                for (BaseObject media : medias) {
                    MediaButton medBtn = new MediaButton(this, (Media) media, this);
                    // Both icon drawables are found by name at run time; getIdentifier returns 0
                    // when no drawable has that name.
                    medBtn.setImages(getResources().getIdentifier(((Media) media).iconName(false), "drawable", getPackageName()), getResources().getIdentifier(((Media) media).iconName(true), "drawable", getPackageName()));
                    medBtn.setAlpha(0.0f);
                    medBtn.setCoords3D(((Media) media).computeCoords3D());
                    medBtn.setTag(pos);
                    medBtn.setOnClickListener(this.mediaTouched);
                    _btnMediasList.add(medBtn);
                    // Index 1 puts the buttons just above the layout's bottom child; launchMatrix
                    // later inserts the render view at index 0, beneath all of them.
                    _mainLayout.addView(medBtn, 1);
                    pos++;
                }
            }

            // Layer selector
            _timeTravelView = new TimeTravelView(this, this, layerTitles);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _timeTravelView.getLayoutParams();
            if (params != null) {
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // A negative right margin pushes the selector partly off screen so that its center
                // falls on the button column. Example: outside size 200, button 40 and margin 10
                // give a margin of -100+20+10 = -70, so the view's center sits 70-100 = -30 px
                // from the right edge, which is 10+40/2.
                params.setMargins(0,0,(int) (-getResources().getDimension(R.dimen.timeTravelViewOutsideSize)/2.0f + getResources().getDimension(R.dimen.buttonSize)/2.0f + getResources().getDimension(R.dimen.buttonMargin)),0);
                _timeTravelView.setLayoutParams(params);
            }
            // The selector is inserted below the two children that are on top at this point.
            _mainLayout.addView(_timeTravelView, _mainLayout.getChildCount() - 2);

            String bgImage = null;
            // The background image is only looked up when the user is on the spot and a back layer
            // exists; otherwise the loading view gets null.
            if (_currentBack != null && isOnSpot) {
                ArrayList<BaseObject> realFaces = CoreData.shared(null).searchFor("CubeFace", "cubefaces", "cirId=" + _currentBack.getCirId() + " AND mapId=" + _currentBack.getMapId() + " AND poiId=" + _currentBack.getPoiId() + " AND medId=0 AND subEleId=" + _currentBack.getUid(), "uid");
                if (realFaces != null && realFaces.size() > 0) {
                    bgImage = ContentManager.imgPathFor(((CubeFace) realFaces.get(0)).getFilename(), ((CubeFace) realFaces.get(0)).getCirId());
                }
            }

            _loadingView = new LoadingView(this, false, bgImage, getResources().getString(R.string.orientezVous));
            _mainLayout.addView(_loadingView);

        }


    }

    @Override
    protected void onResume() {
        // Later resumes, such as returning from a media activity, keep the existing renderer: they
        // clear any sight selection and restart firing unless the aim game is running.
        if (!_isFirstLoad) {
            if (_selectedBtnMedia != null) {
                resetSelectedMedia();
            }
            if (_renderView != null && _renderView._renderer != null && !_isGaming) {
                _renderView._renderer.setIsFiring(true);
            }

        } else if (_loadingView != null) {
            // On first load with a loading view, a 1 ms fade to full opacity ends by starting the
            // loading animation and calling launchMatrix, so the renderer is built from that
            // callback rather than directly in onResume.
            Animator anim = ObjectAnimator.ofFloat(_loadingView, "alpha", new float[]{_loadingView.getAlpha(),1.0f});
            anim.setDuration(1);

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    _loadingView.startAnimation();
                    launchMatrix();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();

        } else {
            // Without a loading view, which happens when no POI was passed, the renderer is built
            // immediately.
            launchMatrix();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes audio playback and the name bubble so that nothing keeps playing while the
        // activity is paused.
        cleanup.onClick(null);

        // Stops the renderer firing while paused; onResume turns it back on unless the aim game is
        // running.
        if (_renderView != null && _renderView._renderer != null && _renderView._renderer.getIsFiring()) {
            _renderView._renderer.setIsFiring(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (_tracker != null && _poi != null && _poi.getName() != null) {
            // Each stop records one POI view statistic, timed from _screenStartDate to now.
            _tracker.track(BaseStat.poi(String.valueOf(_poi.getUid()), _poi.getName(),_screenStartDate, IzzyStatsTracker.currentTs()));

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results of pair and size-guess games carry the won media as "bonus". It is added once,
        // and the star counter only grows when it is new. "shouldShowStar" opens the star menu by
        // simulating a tap on its button.
        if (requestCode == GAMECODE) {
            if (data != null && data.hasExtra("bonus")) {
                Media bonus = data.getParcelableExtra("bonus");
                boolean shouldShowStar = data.getBooleanExtra("shouldShowStar", false);
                if (bonus != null && _bonusList != null && !_bonusList.contains(bonus)) {
                    _bonusList.add(bonus);
                    _starMenuButton.addOne();
                }

                if (shouldShowStar) {
                    buttonTouched.onClick(_starMenuButton);
                }
            }
        } else if (requestCode == STARMENUCODE) {
            if (data != null && data.hasExtra("media")) {

                Media media = data.getParcelableExtra("media");
                boolean isBonus = data.getBooleanExtra("isBonus", false);
                if (media != null) {
                    if (isBonus) {
                        Intent intent = new Intent(this, PanoActivity.class);
                        intent.putExtra("media", media);
                        startActivity(intent);

                    } else {
                        if (_btnMediasList != null) {
                            MediaButton parent = null;
                            for(MediaButton mediaButton : _btnMediasList) {
                                if (mediaButton.getMedia().getUid() == media.getUid()){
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

    }

    public ArrayList<MediaButton> getBtnMediasList() {
        return _btnMediasList;
    }

    public StarMenuButton getStarMenuButton() {
        return _starMenuButton;
    }

    public SightView getSightView() {
        return _sightView;
    }

    public MediaButton getSelectedBtnMedia() {
        return _selectedBtnMedia;
    }

    public BubbleView getBubbleView() {
        return _bubbleView;
    }

    public void setBubbleView(BubbleView bubbleView) {
        this._bubbleView = bubbleView;
    }

    protected TUTOSTEP getCurrentTutoStep() {
        return _currentTutoStep;
    }

    protected void setCurrentTutoStep(TUTOSTEP currentTutoStep) {
        this._currentTutoStep = currentTutoStep;
    }

    /**
     * Clears the sight trigger state on the selected button: it stops the focus (1) and trigger
     * (2) animations, resets both flags and drops the selection, so the sight can select it again
     * and taps are accepted.
     */
    private void resetSelectedMedia() {
        if (_selectedBtnMedia != null) {
            _selectedBtnMedia.clearAnimation(1);
            _selectedBtnMedia.clearAnimation(2);
            _selectedBtnMedia.setIsFocus(false);
            _selectedBtnMedia.setIsTriggered(false);
            _selectedBtnMedia = null;
        }
    }

    /**
     * Toggles the overlay controls, using the star button's alpha as the shared visible/hidden
     * state: alpha 0 fades everything in, anything else fades it out over 200 ms. While gaming,
     * the guard only lets controls hide, since once the star button is at 0 the second condition
     * fails; the back button and sight view are left alone during the game.
     */
    protected void updateControlsVisibility() {
        if (!_isGaming || (_isGaming && _starMenuButton.getAlpha() > 0.0f)) {
            float newAlpha = 0.0f;
            if (_starMenuButton.getAlpha() == 0.0f) {
                newAlpha = 1.0f;
                // The selector is made visible before fading in, because the end listener sets it
                // to GONE after a fade out.
                _timeTravelView.setVisibility(View.VISIBLE);
            } else {
                // Hiding the controls is the action that the TUTOHIDE step asks for, so it ends
                // the tutorial.
                if (_currentTutoStep == TUTOSTEP.TUTOHIDE) {
                    _currentTutoStep = TUTOSTEP.TUTONONE;
                    updateTuto();
                }
            }
            ArrayList<Animator> anims = new ArrayList<>();
            if (!_isGaming)
                anims.add(ObjectAnimator.ofFloat(_backButton,"alpha",new float[]{_backButton.getAlpha(),newAlpha}));
            anims.add(ObjectAnimator.ofFloat(_starMenuButton, "alpha", new float[]{_starMenuButton.getAlpha(), newAlpha}));
            if (_timeTravelView != null) {
                anims.add(ObjectAnimator.ofFloat(_timeTravelView, "alpha", new float[]{_timeTravelView.getAlpha(), newAlpha}));
            }
            if (_sightView != null && !_isGaming) {
                anims.add(ObjectAnimator.ofFloat(_sightView, "alpha", new float[]{_sightView.getAlpha(), newAlpha}));
            }

            if (_renderView != null && _renderView._renderer != null) {
                // The renderer fires only while the controls are shown, and stops when they are
                // hidden.
                _renderView._renderer.setIsFiring(newAlpha == 1.0f);
            }

            if (_btnMediasList != null) {
                for (MediaButton mediaButton : _btnMediasList) {
                    // Buttons that are already at the target alpha get no animator, so the set
                    // only animates what changes.
                    if (mediaButton.getAlpha() != newAlpha)
                        anims.add(ObjectAnimator.ofFloat(mediaButton, "alpha", new float[]{mediaButton.getAlpha(), newAlpha}));
                }
            }

            AnimatorSet alphaAnim = new AnimatorSet();
            alphaAnim.setDuration(200);
            alphaAnim.playTogether(anims);
            alphaAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The star alpha is read again when the fade ends, so GONE is applied only if
                    // the set actually ended hidden.
                    if (_starMenuButton.getAlpha() == 0.0f) {
                        _timeTravelView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            alphaAnim.start();
        }
    }

    @Override
    protected void updateMode(MOVETYPE mode) {
        // Any switch of movement mode drops the sight selection and the name bubble. Leaving TOUCH
        // mode also clears the focus animation on every focused button, because the sight no
        // longer follows those buttons.
        if (mode != _currentMode) {
            resetSelectedMedia();
            if (_currentMode == MOVETYPE.TOUCH) {
                if (_btnMediasList != null) {
                    for (MediaButton medBtn : _btnMediasList) {
                        if (medBtn.isFocus()) {
                            medBtn.clearAnimation(1);
                            medBtn.setIsFocus(false);
                        }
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
        // Rendering is frozen while a screenshot overlay is present.
        if (_screenshotView == null) {
            super.redrawRenderers();
        }
    }

    private void launchMatrix() {
        // Only layers that exist are passed to the renderer, always in the order back, front 1,
        // front 2.
        ArrayList<Subelement> models = new ArrayList<>();
        if (_currentBack != null) models.add(_currentBack);
        if (_currentFront1 != null) models.add(_currentFront1);
        if (_currentFront2 != null) models.add(_currentFront2);

        // Each call builds a new RaView. The renderer is made master, shares the activity's device
        // attitude and reports sight events to this activity.
        _renderView = new RaView(this);
        if (_renderView._renderer != null) {
            _renderView._renderer.setupModels(models);
            _renderView._renderer.setLastAttitude(_deviceAttitude);
            _renderView._renderer.setIsFiring(true);
            _renderView._renderer.setIsMaster(true);
            _renderView._renderer.setParentActivity(this);
            _renderView._renderer.setSightListener(this);
        }
        // Index 0 puts the panorama beneath every other child, including the media buttons.
        _mainLayout.addView(_renderView, 0);
        _renderView.setOnTouchListener(this.viewTouched);
        // The motion manager is set up only once, and the activity then receives rotation sensor
        // updates at UI rate.
        if (_motionManager == null) {
            initMotionManager();
            if (_motionManager != null && _rotationSensor != null) {
                _motionManager.registerListener(this, _rotationSensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
        // A new pinch detector feeds onScale; it is created here, after the render view exists.
        _scaleWatcher = new ScaleGestureDetector(this, this);
    }

    @Override
    protected void showStartView() {
        super.showStartView();
        if (_startView != null && _startView.getStartButton() != null) {
            // The start button is rebound to this class's listener so that the start branch in
            // buttonTouched also shows the play button and the aiming hint.
            _startView.getStartButton().setOnClickListener(buttonTouched);
        }
    }

    /**
     * Removes the loading view, on the UI thread because it changes views. The loading view stays
     * for at least 2000 ms after _startTs. Example: called 1200 ms after start, it waits
     * 2000-1200+500 = 1300 ms and calls itself again, and by then more than 2000 ms have passed,
     * so it fades out.
     */
    public void dismissLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (((new Date()).getTime() - _startTs) < 2000) {
                    new CountDownTimer(2000 - ((new Date()).getTime() - _startTs) + 500, 2000 - ((new Date()).getTime() - _startTs) + 500) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            dismissLoading();
                        }
                    }.start();
                } else if (_loadingView != null) {
                    Animator anim = ObjectAnimator.ofFloat(_loadingView, "alpha", new float[]{_loadingView.getAlpha(),0.0f});
                    anim.setDuration(200);

                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After the 200 ms fade, the view is cleaned up and removed. The
                            // tutorial then starts at TUTOMOVE only when the "isTutoDone"
                            // preference is not yet set, and the preference is written at once, so
                            // the tutorial shows only once for a given preferences store.
                            _loadingView.cleanup();
                            _mainLayout.removeView(_loadingView);
                            SharedPreferences prefs = Config.prefs(MediaActivity.this);
                            if (prefs != null) {
                                try {
                                    if (!prefs.getBoolean("isTutoDone", false)) {
                                        _currentTutoStep = TUTOSTEP.TUTOMOVE;
                                        updateTuto();
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean("isTutoDone", true);
                                        editor.apply();
                                    }

                                } catch (Exception e) {
                                    // A failure reading or writing preferences is only logged; the
                                    // loading view has already been removed.
                                    Log.write("WARNING : MediaActivity.dismissLoading, " + e.getLocalizedMessage());
                                }
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    anim.start();
                }
            }
        });
    }

    private void play(Media media, MediaButton parent) {
        if (media != null) {
            // Any open audio player is closed at once, without the fade that cleanup uses, so a
            // new media never overlaps the old one.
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
            Intent intent = null;
            boolean isGame = false;
            // VIDEO and WEBVIEW start plain activities, PAIR and SIZE-GUESS games start activities
            // for a GAMECODE result, and the aim game and audio run in this activity. Any other
            // type sets no intent and starts nothing, but it is still added to the history.
            switch (media.mediaType()) {
                case VIDEO:
                    intent = new Intent(this, VideoActivity.class);
                    break;
                case GAMEPAIR:
                    intent = new Intent(this, PairActivity.class);
                    isGame = true;
                    break;
                case GAMESIZEGUESS:
                    intent = new Intent(this, SizeGuessActivity.class);
                    isGame = true;
                    break;
                case GAMEAIM:
                    // The aim game needs its button to be the playing button, because setGaming
                    // reads the game from that button's media.
                    _playingBtnMedia = parent;
                    setGaming(true);
                    break;
                case WEBVIEW:
                    intent = new Intent(this, WebviewActivity.class);
                    break;
                case MUSIC:
                case AUDIO:

                    _playingBtnMedia =  parent;

                    // The name bubble is removed so it does not overlap the audio player.
                    if (_bubbleView != null) {
                        _mainLayout.removeView(_bubbleView);
                        _bubbleView = null;
                    }

                    if (_playingBtnMedia != null)
                        _playingBtnMedia.launchAnimation(3);

                    _audioView = new AudioSlideView(this, media);
                    _audioView.setAlpha(0.0f);
                    _audioView.getCloseButton().setOnClickListener(this.cleanup);
                    _mainLayout.addView(_audioView);

                    // Only AUDIO fades the player in; for MUSIC the player is added but stays at
                    // alpha 0.
                    if (media.mediaType() == Media.MEDIATYPE.AUDIO) {
                        Animator anim = ObjectAnimator.ofFloat(_audioView, "alpha", new float[]{_audioView.getAlpha(), 1.0f});
                        anim.setDuration(200);
                        anim.start();
                    }

                    break;
            }
            // History keeps each uid once, whether or not anything was launched.
            if (_historyList != null && !_historyList.contains(media.getUid())) {
                _historyList.add(media.getUid());
            }

            if (intent != null) {
                intent.putExtra("media", media);
                if (isGame) {
                    startActivityForResult(intent, GAMECODE);
                } else {
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Does nothing if the state is unchanged. Entering needs a playing button. It loads that
     * media's game and first setting, sets the layer alpha to 1 so the first front layer shows,
     * closes audio, hides the controls, keeps the top bar, forces sensor mode and shows the start
     * view. Leaving clears the layer alpha, resets the selector, restores the controls and tracks
     * the game duration.
     */
    private void setGaming(boolean isGaming) {
        // setGaming(true) on an already gaming activity, or setGaming(false) on an idle one, does
        // nothing.
        if (_isGaming != isGaming) {

            this._isGaming = isGaming;
            if (isGaming && _playingBtnMedia != null) {
                // The start time is taken before the lookups, so the tracked duration covers the
                // whole game.
                _gameStartTs = IzzyStatsTracker.currentTs();

                if (_currentTutoStep != TUTOSTEP.TUTONONE) {
                    _currentTutoStep = TUTOSTEP.TUTONONE;
                    updateTuto();
                }
                // The game is the Game row linked to the playing button's media. If none is found,
                // _game keeps its previous value.
                ArrayList<BaseObject> games = CoreData.shared(null).searchFor("Game", "games", "cirId=" + _playingBtnMedia.getMedia().getCirId() + " AND mapId=" + _playingBtnMedia.getMedia().getMapId() + " AND poiId=" + _playingBtnMedia.getMedia().getPoiId() + " AND medId=" + _playingBtnMedia.getMedia().getUid(), null);
                if (games != null && games.size() > 0) {
                    _game = (Game) games.get(0);
                }
                if (_game != null) {

                    // Only the first Setting row is used; if none is found, _gameSettings keeps
                    // its previous value and guessPosition uses that.
                    ArrayList<BaseObject> settings = CoreData.shared(null).searchFor("Setting", "settings", "cirId=" + _game.getCirId() + " AND mapId=" + _game.getMapId() + " AND poiId=" + _game.getPoiId() + " AND medId=" + _game.getMedId() + " AND gamId=" + _game.getUid(), null);
                    if (settings != null && settings.size() > 0)
                        _gameSettings = (Setting) settings.get(0);

                    if (_renderView != null && _renderView._renderer != null) {
                        _renderView._renderer.setAlpha(1.0f);
                    }

                    // cleanup runs with audio already closed by play(), so in this path it only
                    // removes the name bubble.
                    cleanup.onClick(null);
                    // Controls are hidden only when the back button is fully visible. Because
                    // _isGaming is already true, updateControlsVisibility fades out the star
                    // button, selector and media buttons and leaves the back button and sight view
                    // shown.
                    if (_backButton.getAlpha() == 1.0f ) {
                        updateControlsVisibility();
                    }
                    if (_topBarView.getVisibility() != View.VISIBLE) {
                        _topBarView.setVisibility(View.VISIBLE);
                    }
                    if (_currentMode != MOVETYPE.SENSORS) {
                        updateMode(MOVETYPE.SENSORS);
                    }

                    showStartView();

                }
            } else if (!isGaming) {
                // Dropping the playing button lets the same aim media be played again from its
                // button.
                _playingBtnMedia = null;
                if (_renderView != null && _renderView._renderer != null) {
                    _renderView._renderer.setAlpha(0.0f);
                }
                if (_timeTravelView != null) {
                    _timeTravelView.resetController();
                }
                // With _isGaming now false, this call toggles the controls and fades them back in
                // if the star button is hidden.
                updateControlsVisibility();
                if (_topBarView.getVisibility() != View.GONE) {
                    _topBarView.setVisibility(View.GONE);
                }
                // One game statistic is recorded per finished game, from _gameStartTs to now, and
                // only when the game and its name and type are known.
                if (_tracker != null && _game!= null && _game.getName() != null && _game.getType() != null) {
                    _tracker.track(BaseStat.media(String.valueOf(_game.getUid()), _game.getName(), _game.getType(), String.valueOf(_game.getPoiId()), _gameStartTs, IzzyStatsTracker.currentTs()));
                }
            }
        }


    }

    /**
     * Checks whether the aim target is under the screen center. The target's face coordinates are
     * turned into 3D and then screen coordinates; the fourth value must be 1.0f, otherwise it
     * counts as a miss. Example: target at (600, 400) in a 1000×800 layout is 100 px from center
     * (500, 400), which is found when the radius is 120.
     */
    private void guessPosition() {
        if (_screenshotView == null) {
            boolean isFound = false;
            if (_renderView != null && _renderView._renderer != null && _gameSettings != null) {
                ArrayList<Float> coords2D = _renderView._renderer.screenCoords(Coords3D.computeCoords3D(_gameSettings.getTargetX(), _gameSettings.getTargetY(), _gameSettings.cubeFace()), _gameSettings.cubeFace());
                if ((coords2D.size() > 3) && (coords2D.get(3) == 1.0f)) {
                    double distanceToAim = Math.abs(Math.sqrt(Math.pow(coords2D.get(0) - _mainLayout.getWidth() / 2.0f, 2) + Math.pow(coords2D.get(1) - _mainLayout.getHeight() / 2.0f, 2)));
                    if (distanceToAim < _gameSettings.getRadius()) {
                        isFound = true;
                    }
                }
            }
            if (isFound) {
                // On success, the play button is hidden, the end view is shown and its exit button
                // and a new reward button are bound to buttonTouched.
                _gamePlayButton.setVisibility(View.GONE);
                showEndView(getResources().getString(R.string.bravoAim), true);
                if (_endView != null && _endView.getExitButton() != null)
                    _endView.getExitButton().setOnClickListener(buttonTouched);
                setupRewardButtonAt(-1.0f);
                _mainLayout.addView(_rewardButton);
                _rewardButton.setOnClickListener(buttonTouched);
                // The game's own media is added as a bonus once, found by the game's medId, and
                // the star counter grows only when it is new.
                if (_game != null && _bonusList != null) {
                    ArrayList<BaseObject> medias = CoreData.shared(this).searchFor("Media", "medias", "cirId=" + _game.getCirId() + " AND mapId=" + _game.getMapId() + " AND poiId=" + _game.getPoiId() + " AND uid=" + _game.getMedId(), null);
                    if (medias != null && medias.size() > 0 && !_bonusList.contains(medias.get(0))) {
                        _bonusList.add((Media) medias.get(0));
                        _starMenuButton.addOne();
                    }
                }
            } else {
                _gameResultLabel.setText(getResources().getString(R.string.rateAim));
            }
            // The title is cleared and the result label fades in with the default duration; the
            // label is only animated when a renderer exists.
            if (_renderView != null && _renderView._renderer != null) {

                _titleLabel.setText("");
                final boolean isFoundFinal = isFound;
                Animator anim = ObjectAnimator.ofFloat(_gameResultLabel, "alpha", new float[]{_gameResultLabel.getAlpha(), 1.0f});
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only a miss clears itself automatically, after GAMETIMEOUT; a success
                        // waits for the exit or reward button.
                        if (!isFoundFinal) {
                            _guessTimer = new CountDownTimer(GAMETIMEOUT, GAMETIMEOUT) {
                                public void onTick(long millisUntilFinished) {
                                }

                                public void onFinish() {
                                    clearGame();

                                }
                            };
                            _guessTimer.start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                anim.start();

            }
        }

    }

    /**
     * Fades out the result label and any screenshot, then removes the screenshot and reward button
     * and empties the label.
     */
    private void clearGame() {
        ArrayList<Animator> animsList = new ArrayList<>();
        animsList.add(ObjectAnimator.ofFloat(_gameResultLabel, "alpha", new float[]{_gameResultLabel.getAlpha(), 0.0f}));
        if (_screenshotView != null)
            animsList.add(ObjectAnimator.ofFloat(_screenshotView, "alpha", new float[]{_screenshotView.getAlpha(), 0.0f}));


        AnimatorSet anims = new AnimatorSet();
        anims.playTogether(animsList);
        anims.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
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

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anims.start();

        // The timer is cancelled at once, not when the fade ends, so a pending miss timer cannot
        // call clearGame a second time.
        if (_guessTimer != null) {
            _guessTimer.cancel();
            _guessTimer = null;

        }
    }

    protected void updateTuto() {
        // TUTONONE has no case, so the label keeps its last text while it is being hidden.
        switch(_currentTutoStep) {
            case TUTOMOVE:
                _tutoLabel.setText(getString(R.string.glissezPivoter));
                _tutoIconView.setImageBitmap(ImageUtils.shared(null).loadBitmap(R.drawable.ico_tuto_slide, 0));
                break;
            case TUTOZOOM:
                _tutoLabel.setText(getString(R.string.ecartezZoomer));
                _tutoIconView.setImageBitmap(ImageUtils.shared(null).loadBitmap(R.drawable.ico_tuto_pinch, 0));
                break;
            case TUTOHIDE:
                _tutoLabel.setText(getString(R.string.touchezDisparaitre));
                _tutoIconView.setImageBitmap(ImageUtils.shared(null).loadBitmap(R.drawable.ico_tuto_touch, 0));
                break;
        }
        // Visibility only changes when it differs from the step. The top bar is shown with the
        // tutorial, and is hidden with it only while no game is running, because the game also
        // uses the top bar.
        if (_currentTutoStep != TUTOSTEP.TUTONONE && _tutoLabel.getVisibility() != View.VISIBLE) {
            _tutoLabel.setVisibility(View.VISIBLE);
            _tutoIconView.setVisibility(View.VISIBLE);
            if (_topBarView.getVisibility() != View.VISIBLE) {
                _topBarView.setVisibility(View.VISIBLE);
            }
        } else if (_currentTutoStep == TUTOSTEP.TUTONONE && _tutoLabel.getVisibility() != View.GONE) {
            _tutoLabel.setVisibility(View.GONE);
            _tutoIconView.setVisibility(View.GONE);
            if (_topBarView.getVisibility() != View.GONE && !_isGaming) {
                _topBarView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The sight moved onto a button. If that button was already triggered, coming back onto it
     * cancels the trigger: the selection, the trigger animation and the bubble are removed.
     * Otherwise the focus animation starts. In both cases the button is left in focus.
     */
    public void sightEntered(MediaButton btnMedia) {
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

    /**
     * The sight left a button: only the focus animation and the focus flag are cleared, so a
     * triggered selection and its bubble stay.
     */
    public void sightLeft(MediaButton btnMedia) {
        _sightView.animate(1, false);
        btnMedia.clearAnimation(1);
        btnMedia.setIsFocus(false);
    }

    /**
     * The renderer reports that a button is selected by the sight. The playing button is ignored,
     * so the running media cannot be selected again. Otherwise the button becomes the selection
     * with a trigger animation and its name in capitals in a bubble that fades in over 200 ms, and
     * focus moves to the trigger state.
     */
    public void sightDetected(MediaButton btnMedia) {
        if (btnMedia != _playingBtnMedia) {
            _selectedBtnMedia = btnMedia;
            btnMedia.launchAnimation(2);
            _sightView.animate(2, true);
            _bubbleView = new BubbleView(this, btnMedia.getMedia().getName().toUpperCase());
            _bubbleView.setAlpha(0.0f);
            _mainLayout.addView(_bubbleView);
            Animator anim = ObjectAnimator.ofFloat(_bubbleView, "alpha", new float[]{_bubbleView.getAlpha(), 1.0f});
            anim.setDuration(200);
            anim.start();
            btnMedia.setIsTriggered(true);
            btnMedia.setIsFocus(false);
        }
    }

    public void mediaButtonFired(MediaButton mediaButton) {
        // A button other than the playing one starts its media. Firing the playing button again
        // while its audio is open closes the audio, so the button works as a toggle; for the aim
        // game, firing it again does nothing.
        if (mediaButton != null && mediaButton.getMedia() != null && (_playingBtnMedia == null || _playingBtnMedia != mediaButton)) {
            play(mediaButton.getMedia(), mediaButton);
        } else if (_audioView != null && mediaButton == _playingBtnMedia){
            cleanup.onClick(null);
        }
    }

    // TimeTravelViewListener method
    public void opacityChanged(final float alpha, final boolean isAnimated) {
        if (_renderView != null && _renderView._renderer != null) {
            if (isAnimated) {
                final float startAlpha = _renderView._renderer.getAlpha();
                final int timeOut = 400;
                new CountDownTimer(timeOut, 50) {
                    public void onTick(long millisUntilFinished) {
                        _renderView._renderer.setAlpha(startAlpha + (alpha - startAlpha) * (timeOut - millisUntilFinished) / timeOut);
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

    /**
     * The pinch is handled only when the span changed and an attitude exists; the zoom itself is
     * done by the base class. Returning false lets ScaleGestureDetector keep accumulating from the
     * older span. The first real pinch moves the tutorial from TUTOZOOM to TUTOHIDE.
     */
    public boolean onScale(ScaleGestureDetector detector) {
        boolean scaled = false;
        if (detector.getCurrentSpan() != detector.getPreviousSpan() && _deviceAttitude != null) {

            super.onScale(detector);
            if (_currentTutoStep == TUTOSTEP.TUTOZOOM) {
                _currentTutoStep = TUTOSTEP.TUTOHIDE;
                updateTuto();
            }
            scaled = true;
        }

        return scaled;
    }

    /**
     * Accepting every pinch start lets onScale receive the gesture.
     */
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * Tutorial steps; TUTONONE means the tutorial is hidden. onScale moves TUTOZOOM to TUTOHIDE,
     * and hiding the controls moves TUTOHIDE to TUTONONE.
     */
    protected enum TUTOSTEP {
        TUTOMOVE, TUTOZOOM, TUTOHIDE, TUTONONE
    }

    private View.OnClickListener buttonTouched = new View.OnClickListener() {
        public void onClick(View sender) {
            // The back button only responds when it is fully visible, so taps during its fade are
            // ignored.
            if (sender == _backButton && _backButton.getAlpha() == 1.0f) {
                MediaActivity.super.buttonTouched.onClick(sender);
            } else if (sender == _gamePlayButton && _screenshotView == null) {
                MediaActivity.this.guessPosition();
            } else if (_startView != null && sender == _startView.getStartButton()) {
                MediaActivity.super.buttonTouched.onClick(sender);
                _titleLabel.setText(getString(R.string.positionneViseur));
                _gamePlayButton.setVisibility(View.VISIBLE);
            } else if ((_endView != null && sender == _endView.getExitButton()) || sender == _rewardButton) {
                MediaActivity.this.dismissEndView();
                clearGame();
                MediaActivity.this.setGaming(false);
                if (sender == _rewardButton) {
                    _starMenuButton.addOne();
                    buttonTouched.onClick(_starMenuButton);
                }
            } else if (sender == _starMenuButton) {
                // The star menu receives the POI, the bonus list and the history, and answers with
                // STARMENUCODE; its counter is reset when the menu opens.
                Intent intent = new Intent(MediaActivity.this, StarMenuActivity.class);
                intent.putExtra("poi", _poi);
                intent.putExtra("bonus", _bonusList);
                intent.putExtra("history", _historyList);
                MediaActivity.this.startActivityForResult(intent, STARMENUCODE);
                _starMenuButton.reset();
            }
        }
    };


    // View Touch Listener
    private View.OnClickListener mediaTouched = new View.OnClickListener() {
        // Tapping a media button fires it only when the button is fully visible, its tag is a
        // valid index into _btnMediasList, and no sight selection is pending; the button itself is
        // looked up by that tag.
        public void onClick(View sender) {
            if (_btnMediasList != null && sender.getAlpha() == 1.0f && sender.getTag() != null && (Integer) sender.getTag() < _btnMediasList.size() && _selectedBtnMedia == null) {
                MediaButton selected = _btnMediasList.get((Integer) sender.getTag());
                if (selected != null)
                    mediaButtonFired(selected);
            }
        }
    };

}
