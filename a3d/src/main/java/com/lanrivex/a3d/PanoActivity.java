/*
 * Shows one panorama media in a rendering view that turns with the rotation sensor, finger drags
 * and pinch gestures. onCreate finds the first Subelement of the Media passed in the intent. On
 * first load, onResume makes the loading view opaque and then calls launchMatrix, which builds the
 * RaView with that element and the current attitude and starts the sensor and gesture listeners.
 * dismissLoading fades the loading view away once the minimum loading time has passed, and drags
 * update the shared _deviceAttitude before redrawing.
 */
package com.lanrivex.a3d;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.PointF;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.engine.CoreData;
import com.lanrivex.a3d.objects.BaseObject;
import com.lanrivex.a3d.objects.Media;
import com.lanrivex.a3d.objects.Subelement;
import com.lanrivex.a3d.views.PulseButton;
import com.lanrivex.a3d.views.RaView;

import java.util.ArrayList;
import java.util.Date;

public class PanoActivity extends PanoBaseActivity implements SensorEventListener, ScaleGestureDetector.OnScaleGestureListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set interface
        setContentView(R.layout.pano_activity);

        // settings devise attitude
        _deviceAttitude.setScaleFactor(1.0f);

        if (getIntent().hasExtra("media")) {
            Media media = getIntent().getParcelableExtra("media");
            if (media != null) {
                // Subelements are looked up by the media's four ids; only the first becomes
                // _currentBack, which stays null when none match or the extra is absent, leaving
                // launchMatrix with no model.
                ArrayList<BaseObject> elts = CoreData.shared(this).searchFor("Subelement", "subelements",
                        "cirId=" + String.valueOf(media.getCirId()) + " AND " +
                                "mapId=" + String.valueOf(media.getMapId()) + " AND " +
                                "poiId=" + String.valueOf(media.getPoiId()) + " AND " +
                                "medId=" + String.valueOf(media.getUid()),
                        null
                );
                if (elts != null && elts.size() > 0) {
                    _currentBack = (Subelement) elts.get(0);
                }
            }
        }

        // interface
        _mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        _backButton = (PulseButton) findViewById(R.id.backButton);
        _backButton.setOnClickListener(buttonTouched);

    }

    @Override
    protected void onResume() {
        if (_isFirstLoad) {
            if (_loadingView != null) {
                // A 1 ms alpha animation to full opacity; launchMatrix runs in its end callback,
                // so the rendering view is built only after the loading view is fully shown.
                Animator alphaAnim = ObjectAnimator.ofFloat(_loadingView, "alpha", _loadingView.getAlpha(), 1.0f);
                alphaAnim.setDuration(1);
                alphaAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        _loadingView.animate();
                        // rendering canvas
                        launchMatrix();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                alphaAnim.start();
            }
            else {
                // rendering canvas
                launchMatrix();
            }
        }
        // The base onResume runs after the first-load setup above.
        super.onResume();
    }

    public void dismissLoading() {
        // Work is posted to the UI thread because it animates and removes views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loading animation shown for at least 4 seconds
                if (new Date().getTime() - _startTs < LOADINGTIME) {
                    (new CountDownTimer(LOADINGTIME - (new Date().getTime() - _startTs) + 500, LOADINGTIME - (new Date().getTime() - _startTs) + 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            dismissLoading();
                        }
                    }).start();
                }
                else {
                    if (_loadingView != null) {
                        // Fades out over 200 ms, and only at the end removes the loading view from
                        // the main layout.
                        Animator alphaAnim = ObjectAnimator.ofFloat(_loadingView, "alpha", _loadingView.getAlpha(), 0.0f);
                        alphaAnim.setDuration(200);
                        alphaAnim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                _mainLayout.removeView(_loadingView);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        alphaAnim.start();
                    }
                }
            }
        });
    }

    //---------------------------------------------------
    // launching
    //---------------------------------------------------
    private void launchMatrix() {
        // filling model
        ArrayList<Subelement> models = new ArrayList<Subelement>();
        // The model list holds at most the one background element and is empty when none was
        // found.
        if (_currentBack != null) {
            models.add(_currentBack);
        }
        // launch engine view
        _renderView = new RaView(this);

        // setup data
        if (_renderView._renderer != null) {
            _renderView._renderer.setupModels(models);
            _renderView._renderer.setLastAttitude(_deviceAttitude);
        }

        // add view
        _mainLayout.addView(_renderView, 0);
        _renderView.setOnTouchListener(viewTouched);

        // activating rotation sensor
        if (_motionManager == null) {
            // setup motion manager
            initMotionManager();
            // listening to rotation sensor
            if (_motionManager != null && _rotationSensor != null) {

                // This activity receives the rotation events at UI rate.
                _motionManager.registerListener(this, _rotationSensor, SensorManager.SENSOR_DELAY_UI);
            }
        }

        // touch/scale events
        _scaleWatcher = new ScaleGestureDetector(this, this);
    }

    //---------------------------------------------------
    // events
    //---------------------------------------------------
    private View.OnTouchListener viewTouched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View sender, MotionEvent event) {
            // scale events
            boolean isConsume = false;
            // Multi-finger events go to the scale detector first; a consumed pinch skips the drag
            // handling below.
            if (_scaleWatcher != null && event.getPointerCount() > 1) {
                isConsume = _scaleWatcher.onTouchEvent(event);
            }

            // touch events
            if (!isConsume && _renderView != null && sender == _renderView && _deviceAttitude != null && event.getAction() == MotionEvent.ACTION_MOVE && event.getHistorySize() > 0) {
                // Delta from the oldest batched position of this move event to the current one.
                float x = event.getX() - event.getHistoricalX(0);
                float y = event.getY() - event.getHistoricalY(0);
                // A move of more than 0.1 px on either axis turns the view, so a plain horizontal
                // or vertical drag pans too.
                if (Math.abs(x) > 0.1f || Math.abs(y) > 0.1f) {
                    // The turn equals the drag times TOUCH_SCALE_FACTOR times the scale factor, so
                    // the same drag turns further when the scale factor is larger.
                    _deviceAttitude.setTouch(new PointF(_deviceAttitude.getX() + (x * TOUCH_SCALE_FACTOR * _deviceAttitude.getScaleFactor()), _deviceAttitude.getY() + (y * TOUCH_SCALE_FACTOR * _deviceAttitude.getScaleFactor())));
                    redrawRenderers();
                    if (!_isInteracting) {
                        _isInteracting = true;
                    }
                    isConsume = true;
                }
            }
            // An unconsumed lift ends the interaction flag set by a drag.
            if (!isConsume && event.getAction() == MotionEvent.ACTION_UP && _isInteracting) {
                _isInteracting = false;
            }
            // Returns true only for handled drags and consumed pinches.
            return isConsume;
        }
    };
}
