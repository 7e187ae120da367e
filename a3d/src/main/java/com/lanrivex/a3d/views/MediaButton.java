package com.lanrivex.a3d.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.a3d.R;
import com.lanrivex.a3d.engine.Coords3D;
import com.lanrivex.a3d.engine.ImageUtils;
import com.lanrivex.a3d.engine.Log;
import com.lanrivex.a3d.engine.ViewUtils;
import com.lanrivex.a3d.listeners.MediaButtonListener;
import com.lanrivex.a3d.objects.Media;

/**
 * Media button
 */
public class MediaButton extends PulseButton {

    /**
     * The drawed media
     */
    private Media _media;

    /**
     * The associated v3d coordinates
     */
    private Coords3D _coords3D;

    /**
     * True if the button is aimed
     */
    private boolean _isFocus = false;

    /**
     * True if an overlay is opened
     */
    private boolean _isTriggered = false;

    /**
     * Media button listener
     */
    private MediaButtonListener _listener;

    /**
     * The current activity context
     */
    private Context _context;

    /**
     * The main icon view
     */
    private ImageView _iconView;

    /**
     * The main icon view when hover
     */
    private ImageView _iconOnView;

    /**
     * The external layer color
     */
    private View _outLayer;

    /**
     * The internal layer color
     */
    private View _inLayer;

    /**
     * Labels when in countdown mode
     */
    private TextView _countdownLabel;

    /**
     * The countdown timer
     */
    private CountDownTimer _countdown;

    /**
     * The countdown iteration
     */
    private int _step;

    /**
     * Media button constructor
     *
     * @param context   The activity context
     * @param media     The media
     * @param listener  The media button listener
     */
    public MediaButton(Context context, Media media, MediaButtonListener listener) {
        super(context);
        _media = media;
        _listener = listener;
        _context = context;

        // Full square side is icon size plus margin plus ring thickness. With 60, 8 and 4 pixels
        // it is 72.
        float size = (getResources().getDimension(R.dimen.buttonSize)
                + getResources().getDimension(R.dimen.mediaButtonMargin)
                + getResources().getDimension(R.dimen.mediaButtonThickness));

        LayoutParams params = new LayoutParams((int) size, (int) size);
        setLayoutParams(params);

        // IN LAYER
        int inColor = _media.mediaType() == Media.MEDIATYPE.WEBVIEW ? Color.TRANSPARENT : Color.WHITE;
        // The size is passed in because getWidth is still 0 before layout. WEBVIEW media get a
        // transparent disc and all others a white one. clearAnimation repeats this rule, so keep
        // the two in step.
        changeInColor(inColor, (int) size);

        // ICON
        _iconView = new ImageView(context);
        // Icon side is the full size minus two ring thicknesses and one margin. With 72, 4 and 8
        // it is 56.
        LayoutParams iconParams = new LayoutParams((int) (size - 2f * getResources().getDimension(R.dimen.mediaButtonThickness) - getResources().getDimension(R.dimen.mediaButtonMargin)), (int) (size - 2f * getResources().getDimension(R.dimen.mediaButtonThickness) - getResources().getDimension(R.dimen.mediaButtonMargin)));
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        _iconView.setLayoutParams(iconParams);
        _iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(_iconView);

        // COUNTDOWN LABEL
        _countdownLabel = new AppTextView(context, AppTextView.FONTTYPE.PREGULAR, 22, Color.WHITE);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        _countdownLabel.setLayoutParams(labelParams);
        // Hidden until launchAnimation(2) fades it in.
        _countdownLabel.setAlpha(0f);
        addView(_countdownLabel);

        // LAYER
        _outLayer = new View(context);
        // The ring stays hidden until launchAnimation(1) fades it to 0.6.
        _outLayer.setAlpha(0f);
        addView(_outLayer);

        int bmpWidth = (int) size;
        int bmpHeight = (int) size;

        try {
            Bitmap layerBmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
            Canvas layer = new Canvas(layerBmp);
            Paint layerStyle = new Paint();
            layerStyle.setAntiAlias(true);
            layerStyle.setStyle(Paint.Style.STROKE);
            layerStyle.setStrokeWidth(getResources().getDimension(R.dimen.mediaButtonThickness));
            layerStyle.setColor(Color.WHITE);
            // The stroke is centred on the path, so the radius drops half a thickness. (72 - 4) / 2 =
            // 34 puts the ring's outer edge at 36, the bitmap's edge.
            layer.drawCircle(size / 2f, size / 2f, (size - getResources().getDimension(R.dimen.mediaButtonThickness)) / 2f, layerStyle);

            ViewUtils.setBackground(_outLayer, new BitmapDrawable(getResources(), layerBmp));
        } catch (OutOfMemoryError error) {
            Log.write("WARNING : MediaButton.(), " + error.getLocalizedMessage());
        }
    }

    /**
     * A button hidden by alpha 0 takes no touch, so the tap reaches what lies beneath it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return getAlpha() != 0f && super.dispatchTouchEvent(event);
    }

    /**
     * Return the media
     * @return  The media
     */
    public Media getMedia(){
        return _media;
    }

    /**
     * Set the media
     * @param media     The media
     */
    public void setMedia(Media media){
        this._media = media;
    }

    /**
     * Return the coords3d
     * @return  The poi coords (v3d)
     */
    public Coords3D getCoords3D(){
        return _coords3D;
    }

    /**
     * Set the associated coords
     */
    public void setCoords3D(Coords3D coords3D){
        this._coords3D = coords3D;
    }

    /**
     * Return true if button is aimed
     * @return  True if button is aimed
     */
    public boolean isFocus(){
        return _isFocus;
    }

    /**
     * Set the focus state
     * @param isFocus   True if button is aimed
     */
    public void setIsFocus(boolean isFocus){
        this._isFocus = isFocus;
    }

    /**
     * Return true if an overlay is opened
     * @return  True if an overlay is opened
     */
    public boolean isTriggered(){
        return _isTriggered;
    }

    /**
     * Set trigger state
     * @param isTriggered   True if an overlay is opened
     */
    public void setIsTriggered(boolean isTriggered){
        this._isTriggered = isTriggered;
    }

    /**
     * Launch animation
     * @param level     The launch level
     */
    public void launchAnimation(int level){
        // Level 1 fades the ring in, level 2 turns the disc green and starts a 3-2-1 countdown,
        // and level 3 stops it and shows the on-air icon. Other values do nothing, and exceptions
        // are only logged.
        try {
            if (level == 1){
                Animator alphaAnim = ObjectAnimator.ofFloat(_outLayer, "alpha", _outLayer.getAlpha(), 0.60f);
                alphaAnim.setDuration(200);
                alphaAnim.start();
            }
            else if (level == 2){
                // Uses getWidth, so the button must be laid out first; a width of 0 makes
                // createBitmap throw, and the catch below only logs it.
                changeInColor(getResources().getColor(R.color.green), getWidth());
                _countdownLabel.setText("3");

                AnimatorSet alphaAnim = new AnimatorSet();
                alphaAnim.setDuration(200);
                alphaAnim.playTogether(ObjectAnimator.ofFloat(_iconView, "alpha", _iconView.getAlpha(), 0f),
                        ObjectAnimator.ofFloat(_countdownLabel, "alpha", _countdownLabel.getAlpha(), 1f));
                alphaAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // _step is the digit on screen; it starts at 3 to match the label set
                        // above.
                        _step = 3;

                        _countdown = new CountDownTimer(4000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // While the overlay stays triggered, each tick lowers and shows
                                // _step; the tick that finds 1 fires instead. The listener is
                                // therefore called on the third tick.
                                if (_step == 1){
                                    _step -= 1;

                                    // Cancelled and nulled before the listener runs, so a
                                    // clearAnimation(2) from the listener finds no timer.
                                    _countdown.cancel();
                                    _countdown = null;
                                    if (_listener != null){
                                        _listener.mediaButtonFired(MediaButton.this);
                                    }
                                }
                                else {
                                    // If the overlay is no longer triggered, the countdown stops
                                    // without firing and the label keeps its last digit.
                                    if (_isTriggered){
                                        _step -= 1;
                                        _countdownLabel.setText(String.valueOf(_step));
                                    }
                                    else if(_countdown != null){
                                        _countdown.cancel();
                                        _countdown = null;
                                    }
                                }
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        _countdown.start();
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
            else if (level == 3){
                // Stops any running countdown and restores the label first.
                clearAnimation(2);

                _iconView.setAlpha(0f);
                // Re-applied because clearAnimation(2) resets the disc to its default colour
                // whenever the on-air icon is not fully shown.
                changeInColor(getResources().getColor(R.color.green), getWidth());
                if (_iconOnView != null){
                    Animator alphaAnim = ObjectAnimator.ofFloat(_iconOnView, "alpha", _iconOnView.getAlpha(), 1f);
                    alphaAnim.setDuration(200);
                    alphaAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Pulsing starts with this fade, so a stop during it ends the pulse.
                            autoPulse();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {}

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                    alphaAnim.start();
                }

            }
        }
        catch (Exception e){
            Log.write("WARNING : MediaButton.launchAnimation, " + e.toString());
        }
    }

    /**
     * Clear animation
     * @param level     The clear level
     */
    public void clearAnimation(int level){
        try {
            // The ring fades out only while the on-air icon, where setImages made one, is not
            // fully shown.
            if (level == 1 && (_iconOnView == null || _iconOnView.getAlpha() != 1f)){
                Animator alphaAnim = ObjectAnimator.ofFloat(_outLayer, "alpha", _outLayer.getAlpha(), 0f);
                alphaAnim.setDuration(200);
                alphaAnim.start();
            }
            else if (level == 2){
                if (_countdown != null){
                    _countdown.cancel();
                    _countdown = null;
                }

                // The same guard keeps the green disc while the on-air icon is fully shown.
                if (_iconOnView == null || _iconOnView.getAlpha() != 1f){
                    int defaultColor = _media.mediaType() == Media.MEDIATYPE.WEBVIEW ? Color.TRANSPARENT : Color.WHITE;
                    changeInColor(defaultColor, getWidth());
                }
                _countdownLabel.setText("");


                AnimatorSet alphaAnim = new AnimatorSet();
                alphaAnim.setDuration(200);
                alphaAnim.playTogether(ObjectAnimator.ofFloat(_iconView, "alpha", _iconView.getAlpha(), 1f),
                        ObjectAnimator.ofFloat(_countdownLabel, "alpha", _countdownLabel.getAlpha(), 0f));
                alphaAnim.start();
            }
            else if (level == 3){
                // Level 3 restores the idle look: default disc colour, normal icon shown and
                // on-air icon hidden.
                cancelAll();

                int defaultColor = _media.mediaType() == Media.MEDIATYPE.WEBVIEW ? Color.TRANSPARENT : Color.WHITE;
                changeInColor(defaultColor, getWidth());

                AnimatorSet alphaAnim = new AnimatorSet();
                alphaAnim.setDuration(200);
                // Without an on-air view an empty set stands in for its fade.
                alphaAnim.playTogether(ObjectAnimator.ofFloat(_iconView, "alpha", _iconView.getAlpha(), 1f),
                        _iconOnView != null ? ObjectAnimator.ofFloat(_iconOnView, "alpha", _iconOnView.getAlpha(), 0f) : new AnimatorSet());
                alphaAnim.start();
            }
        }
        catch (Exception e){
            Log.write("WARNING : MediaButton.clearAnimation, " + e.toString());
        }
    }

    /**
     * Set icon images
     * @param normalImage  the normal icon
     * @param onAirImage   the on air icon
     */
    public void setImages(int normalImage, int onAirImage) {
        // Negative resource ids mean "no image" and are skipped.
        if (normalImage >= 0 && _iconView != null) {
            ImageUtils.shared(_context).setImageResource(_iconView, normalImage);
        }

        if (onAirImage >= 0 && _context != null) {
            // Each call with onAirImage >= 0 adds a new view on top; an earlier on-air view stays
            // in the layout but is no longer tracked.
            _iconOnView = new ImageView(_context);
            if (_iconView != null && _iconView.getLayoutParams() != null) {
                // Shares the icon's params object, so it sits centred exactly over the normal
                // icon.
                _iconOnView.setLayoutParams(_iconView.getLayoutParams());
            }
            // Hidden until launchAnimation(3) fades it in.
            _iconOnView.setAlpha(0f);
            _iconOnView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageUtils.shared(_context).setImageResource(_iconOnView, onAirImage);
            addView(_iconOnView);
        }
    }

    /**
     * Change in color
     * @param color     The change in color
     */
    private void changeInColor(int color, int viewSize){
        // Created once; later calls only replace its background bitmap.
        if (_inLayer == null){
            _inLayer = new View(_context);
            // Index 0 keeps the disc beneath the icon, label and ring.
            addView(_inLayer, 0);
        }

        try {
            // A new bitmap is allocated on every colour change. OutOfMemoryError keeps the
            // previous background.
            Bitmap bgBmp = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_8888);
            Canvas bg = new Canvas(bgBmp);
            Paint bgStyle = new Paint();
            bgStyle.setAntiAlias(true);
            bgStyle.setStyle(Paint.Style.FILL_AND_STROKE);
            bgStyle.setStrokeWidth(1f);
            bgStyle.setColor(color);
            // The radius leaves out ring thickness and margin so the disc sits inside the ring
            // with a gap. (72 - 4 - 8) / 2 = 30 against the ring's inner edge at 32.
            bg.drawCircle(viewSize / 2f, viewSize / 2f, (viewSize - getResources().getDimension(R.dimen.mediaButtonThickness) - getResources().getDimension(R.dimen.mediaButtonMargin)) / 2f, bgStyle);
            ViewUtils.setBackground(_inLayer, new BitmapDrawable(getResources(), bgBmp));
        }
        catch(OutOfMemoryError error) {
            Log.write("WARNING : MediaButton.changeInColor, " + error.getLocalizedMessage());
        }
    }
}
