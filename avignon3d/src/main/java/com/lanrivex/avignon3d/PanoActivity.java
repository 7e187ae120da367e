/*
 * Shows a panorama for the Media passed in the intent's "media" extra. onCreate loads the first
 * Subelement matching its ids as the background model. While _isFirstLoad is set, onResume fades
 * in the loading view before launchMatrix builds the RaView renderer with that model and the
 * device attitude. This activity is registered as the listener for the rotation sensor and for
 * scale gestures. dismissLoading hides the loading view once at least two seconds have passed
 * since _startTs.
 */
package com.lanrivex.avignon3d;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.engine.CoreData;
import com.lanrivex.avignon3d.engine.IzzyStatsTracker;
import com.lanrivex.avignon3d.objects.BaseObject;
import com.lanrivex.avignon3d.objects.BaseStat;
import com.lanrivex.avignon3d.objects.Media;
import com.lanrivex.avignon3d.objects.Subelement;
import com.lanrivex.avignon3d.views.PulseButton;
import com.lanrivex.avignon3d.views.RaView;

import java.util.ArrayList;
import java.util.Date;

public class PanoActivity extends PanoBaseActivity implements SensorEventListener, ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Media read from the intent; it stays null without the extra, which leaves no background
     * model and records no stats.
     */
    private Media _media = null;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.pano_activity );

        // The attitude's scale factor is set to 1 before launchMatrix hands the attitude to the
        // renderer.
        _deviceAttitude.setScaleFactor( 1.0f );

        if ( getIntent().hasExtra( "media" ) ) {
            _media = getIntent().getParcelableExtra( "media" );

            if ( _media != null ) {
                // Only the first Subelement found is used as the background.
                ArrayList < BaseObject > elts = CoreData.shared( this ).searchFor( "Subelement", "subelements", "cirId=" + String.valueOf( _media.getCirId() ) + " AND mapId=" + String.valueOf( _media.getMapId() ) + " AND poiId=" + String.valueOf( _media.getPoiId() ) + " AND medId=" + String.valueOf( _media.getUid() ), null );

                if ( elts != null && elts.size() > 0 )
                    _currentBack = ( Subelement )elts.get( 0 );
            }
        }

        _mainLayout = ( RelativeLayout )findViewById( R.id.mainLayout );

        _backButton = ( PulseButton )findViewById( R.id.backButton );
        _backButton.setOnClickListener( buttonTouched );
    }

    @Override
    protected void onResume() {
        // The 1ms fade makes the loading view opaque first; the renderer is built only in
        // onAnimationEnd, after the loading animation has started.
        if ( _isFirstLoad ) {
            if ( _loadingView != null ) {
                Animator alphaAnim = ObjectAnimator.ofFloat( _loadingView, "alpha", _loadingView.getAlpha(), 1.0f );
                alphaAnim.setDuration( 1 );
                alphaAnim.addListener( new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart( Animator animation ) {

                    }

                    @Override
                    public void onAnimationEnd( Animator animation ) {
                        _loadingView.startAnimation();
                        launchMatrix();
                    }

                    @Override
                    public void onAnimationCancel( Animator animation ) {

                    }

                    @Override
                    public void onAnimationRepeat( Animator animation ) {

                    }
                } );

                alphaAnim.start();
            } else
                launchMatrix();
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        IzzyStatsTracker tracker = IzzyStatsTracker.shared();

        // Records a media view from _screenStartDate to now when the media has both a name and a
        // type.
        if ( tracker != null && _media != null && _media.getName() != null && _media.getType() != null )
            tracker.track( BaseStat.media( String.valueOf( _media.getUid() ), _media.getName(), _media.getType(), String.valueOf( _media.getPoiId() ), _screenStartDate, IzzyStatsTracker.currentTs() ) );
    }

    private void launchMatrix() {
        ArrayList <Subelement> models = new ArrayList< Subelement >();

        // The model list holds the single background Subelement, or nothing when none was found.
        if ( _currentBack != null )
            models.add( _currentBack );

        _renderView = new RaView( this );

        if ( _renderView._renderer != null ) {
            _renderView._renderer.setupModels( models );
            _renderView._renderer.setLastAttitude( _deviceAttitude );
        }

        // Index 0 places the render view behind every child already in the layout.
        _mainLayout.addView( _renderView, 0 );
        _renderView.setOnTouchListener( viewTouched );

        // Sensor setup runs only while no motion manager exists; the activity then gets rotation
        // updates at the UI delay rate.
        if ( _motionManager == null ) {
            initMotionManager();

            if ( _motionManager != null && _rotationSensor != null )
                _motionManager.registerListener( this, _rotationSensor, SensorManager.SENSOR_DELAY_UI );
        }

        // A new detector is made on each launch, with this activity handling the scale events.
        _scaleWatcher = new ScaleGestureDetector( this, this );
    }

    public void dismissLoading() {
        // The work is posted to the UI thread, so this method can be called from another thread.
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // Keep the loading view up for at least two seconds
                if ( new Date().getTime() - _startTs < 2000 )
                    new CountDownTimer( ( 2000 - ( new Date().getTime() - _startTs ) + 500 ), ( 2000 - ( new Date().getTime() - _startTs ) + 500 ) ) {
                        @Override
                        public void onTick( long millisUntilFinished ) {

                        }

                        @Override
                        public void onFinish() {
                            // This call comes after waiting the remaining time plus 500ms, so the
                            // fade branch runs; e.g. a first call 1200ms after _startTs waits
                            // 1300ms, and the second call near 2500ms fades the view out.
                            dismissLoading();
                        }
                    }.start();
                else if ( _loadingView != null ) {
                    // Fades over 200ms, then the loading view is cleaned up and removed from the
                    // main layout.
                    Animator alphaAnim = ObjectAnimator.ofFloat( _loadingView, "alpha", _loadingView.getAlpha(), 0.0f );
                    alphaAnim.setDuration( 200 );
                    alphaAnim.addListener( new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart( Animator animation ) {

                        }

                        @Override
                        public void onAnimationEnd( Animator animation ) {
                            _loadingView.cleanup();
                            _mainLayout.removeView( _loadingView );
                        }

                        @Override
                        public void onAnimationCancel( Animator animation ) {

                        }

                        @Override
                        public void onAnimationRepeat( Animator animation ) {

                        }
                    } );

                    alphaAnim.start();
                }
            }
        } );
    }
}
