/*
 * Base screen for a panorama view that turns rotation-vector sensor readings and pinch gestures
 * into one shared DeviceAttitude and pushes it to the renderer of a RaView. Each sensor event
 * becomes a 4x4 matrix stored in the attitude. Each pinch step moves the attitude's scale factor
 * within fixed bounds. Both paths end in redrawRenderers, which hands the attitude to the renderer
 * and asks for a frame. The sensor listener is registered in onResume from the second resume on,
 * removed in onPause, and released in onDestroy along with the renderer's cleanIt.
 */
package com.lanrivex.a3d;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.engine.DeviceAttitude;
import com.lanrivex.a3d.objects.Subelement;
import com.lanrivex.a3d.views.LoadingView;
import com.lanrivex.a3d.views.RaView;

import java.util.Date;

public class PanoBaseActivity extends GameBaseActivity implements SensorEventListener, ScaleGestureDetector.OnScaleGestureListener
{
    public enum MOVETYPE
    {
        TOUCH,
        SENSORS,
        MOVENONE;
    }


    /**
     * Lower bound of the attitude's scale factor; onScale clamps every new value into the range
     * MINSCALEFACTOR to MAXSCALEFACTOR.
     */
    public final float                   MINSCALEFACTOR    = 0.5f;

    public final float                   MAXSCALEFACTOR    = 1.0f;

    /**
     * Fixed change per onScale callback, whatever distance the fingers moved; going from 1.0 down
     * to 0.5 takes 25 callbacks.
     */
    public final float                   SCALESTEP         = 0.02f;

    protected final float                TOUCH_SCALE_FACTOR = 0.28f;

    protected final int                  LOADINGTIME       = 4000;

    protected Subelement                 _currentBack;

    protected DeviceAttitude             _deviceAttitude   = new DeviceAttitude();

    protected MOVETYPE                   _currentMode      = MOVETYPE.MOVENONE;

    protected SensorManager              _motionManager    = null;

    protected Sensor                     _rotationSensor   = null;

    /**
     * Stays true until the first onResume, which only stamps _startTs and does not register the
     * sensor.
     */
    protected boolean                    _isFirstLoad      = true;

    /**
     * Set at construction and set again on the first resume, so it never holds an unset value.
     */
    protected long                       _startTs          = new Date().getTime();

    protected RaView                     _renderView;

    protected LoadingView                _loadingView;

    protected ScaleGestureDetector       _scaleWatcher     = null;

    /**
     * Becomes true at the first effective pinch step; nothing in this class sets it back to false.
     */
    protected boolean                    _isInteracting    = false;

    /**
     * Replaces the inherited click handler: the back button closes the screen, and every other
     * sender is passed to the parent activity's handler.
     */
    protected View.OnClickListener       buttonTouched     = new View.OnClickListener()
                                                           {
                                                               @Override
                                                               public void onClick(View sender)
                                                               {
                                                                   if (sender == _backButton)
                                                                   {
                                                                       finish();
                                                                   } else
                                                                   {
                                                                       PanoBaseActivity.super.buttonTouched.onClick(sender);
                                                                   }
                                                               }
                                                           };


    protected void onResume()
    {
        super.onResume();

        // On the first resume no sensor is attached. From the second resume on, the manager and
        // sensor are looked up again and the listener is registered at UI rate.
        if (!_isFirstLoad)
        {
            initMotionManager();

            if (_motionManager != null && _rotationSensor != null)
                _motionManager.registerListener(this, _rotationSensor, SensorManager.SENSOR_DELAY_UI);
        } else
        {
            _startTs = new Date().getTime();

            _isFirstLoad = false;
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();

        // Sensor updates stop while the screen is paused; onResume registers them again.
        if (_motionManager != null)
            _motionManager.unregisterListener(this);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (_renderView != null && _renderView._renderer != null)
        {
            _renderView._renderer.cleanIt();
        }
        if (_motionManager != null)
        {
            _motionManager.unregisterListener(this);
            _motionManager = null;

            if (_rotationSensor != null)
            {
                _rotationSensor = null;
            }
        }
    }


    public RelativeLayout getMainLayout()
    {
        return _mainLayout;
    }

    protected void updateMode(MOVETYPE mode)
    {
        if (mode != _currentMode)
        {
            _currentMode = mode;
        }
    }

    protected void redrawRenderers()
    {
        // Skips the redraw when any piece is missing, for example before the render view exists or
        // after its renderer is gone.
        if (_deviceAttitude == null || _renderView == null || _renderView._renderer == null) return;

        _renderView._renderer.setLastAttitude(_deviceAttitude);

        _renderView.requestRender();
    }

    protected void initMotionManager()
    {
        _motionManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        if (_motionManager != null)
        {
            // getDefaultSensor can return null when the device lacks this sensor, so onResume
            // checks _rotationSensor before registering.
            _rotationSensor = _motionManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR)
        {
            if (_deviceAttitude != null)
            {
                // Sixteen entries make getRotationMatrixFromVector fill a 4x4 matrix. Remapping
                // with AXIS_X and AXIS_Y leaves the axes unchanged and writes the result into
                // adjustedMatr.
                float[] R            = new float[16];
                float[] adjustedMatr = new float[16];

                SensorManager.getRotationMatrixFromVector(R, event.values);
                SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Y, adjustedMatr);

                _deviceAttitude.setMatrix(adjustedMatr);

                redrawRenderers();
            }
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }


    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        boolean isOk = false;

        // Equal spans mean no movement, so false is returned and the detector keeps adding
        // movement from its earlier span.
        if (detector.getCurrentSpan() != detector.getPreviousSpan() && _deviceAttitude != null)
        {
            float scale = _deviceAttitude.getScaleFactor();
            // Fingers moving apart lower the factor and fingers moving together raise it. For
            // example, 0.51 minus 0.02 gives 0.49, which the next check clamps to 0.5.
            scale += detector.getCurrentSpan() > detector.getPreviousSpan() ? -SCALESTEP : SCALESTEP;

            if (scale < MINSCALEFACTOR)
            {
                scale = MINSCALEFACTOR;
            } else if (scale > MAXSCALEFACTOR)
            {
                scale = MAXSCALEFACTOR;
            }

            _deviceAttitude.setScaleFactor(scale);
            redrawRenderers();

            if (!_isInteracting)
            {
                _isInteracting = true;
            }

            isOk = true;
        }

        return isOk;
    }


    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        // Returning true lets the detector go on to send onScale events for this gesture.
        return true;
    }


    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
    }
}
