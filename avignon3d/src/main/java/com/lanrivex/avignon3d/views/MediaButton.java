/*
 * Draws a round media button as stacked layers and moves it through three states with
 * launchAnimation, undone level by level with clearAnimation. The constructor builds a filled
 * inner disc behind everything, a centered icon, a hidden countdown label and a hidden white outer
 * ring; setImages loads the icon and can add a hidden on-air icon above them. Level 1 shows the
 * ring. Level 2 turns the disc green and runs a countdown that calls the listener's
 * mediaButtonFired unless _isTriggered is cleared first. Level 3 shows the on-air icon and starts
 * the inherited auto-pulse, which needs setImages to have created the on-air view.
 */
package com.lanrivex.avignon3d.views;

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

import com.lanrivex.avignon3d.R;
import com.lanrivex.avignon3d.engine.Coords3D;
import com.lanrivex.avignon3d.engine.ImageUtils;
import com.lanrivex.avignon3d.engine.Log;
import com.lanrivex.avignon3d.engine.ViewUtils;
import com.lanrivex.avignon3d.listeners.MediaButtonListener;
import com.lanrivex.avignon3d.objects.Media;

public class MediaButton extends PulseButton
{
  /**
   * Countdown digit: set to 3 when the level-2 fade ends, lowered on each triggered tick, and 0
   * once the listener has been fired.
   */
  private int _step;
  /**
   * Non-null only while a level-2 countdown runs; ticks check it, so a tick that arrives after
   * cancel or after clearAnimation(2) does nothing.
   */
  private CountDownTimer _countdown;
  private boolean _isFocus = false;
  /**
   * Set by the caller through setIsTriggered and read by the countdown.
   */
  private boolean _isTriggered = false;
  private Media _media;
  private MediaButtonListener _listener;
  private Coords3D _coords3D;
  /**
   * White ring around the button, hidden at alpha 0 until level 1.
   */
  private View _outLayer;
  /**
   * Filled disc behind all other children, created by the first changeInColor and redrawn on every
   * color change.
   */
  private View _inLayer;
  private ImageView _iconView;
  /**
   * Null until setImages gets an on-air id; clearAnimation treats an alpha of exactly 1 on it as
   * the level-3 state.
   */
  private ImageView _iconOnView;
  private TextView _countdownLabel;
  private Context _context;
  
  public MediaButton(Context a_context, Media a_media, MediaButtonListener a_listener)
  {
    super(a_context);
    _media = a_media;
    _listener = a_listener;
    // _context must be set before changeInColor below, which builds _inLayer from it; the
    // superclass constructor does not set this field.
    _context = a_context;
    
    // Full side of the square button: for example, with a button size of 60, a margin of 10 and a
    // thickness of 4 pixels, d is 74.
    float d = getResources().getDimension(R.dimen.buttonSize) + getResources().getDimension(R.dimen.mediaButtonMargin) + getResources().getDimension(R.dimen.mediaButtonThickness);
    RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams((int)d, (int)d);
    this.setLayoutParams(buttonParam);
    
    // Web-view media get a transparent disc, so only the ring and icon are drawn; passing d sizes
    // the disc bitmap to the whole button.
    changeInColor(_media.mediaType() == Media.MEDIATYPE.WEBVIEW ? Color.TRANSPARENT : Color.WHITE, (int)d);
    
    _iconView = new ImageView(a_context);
    // Icon side is d minus two ring thicknesses and the margin, 74 - 8 - 10 = 56 in the example,
    // which fits inside the inner disc of radius 30.
    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int)(d - 2.0f * getResources().getDimension(R.dimen.mediaButtonThickness) - getResources().getDimension(R.dimen.mediaButtonMargin)),
                                                                        (int)(d - 2.0f * getResources().getDimension(R.dimen.mediaButtonThickness) - getResources().getDimension(R.dimen.mediaButtonMargin)));
    param.addRule(RelativeLayout.CENTER_IN_PARENT);
    _iconView.setLayoutParams(param);
    _iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    addView(_iconView);

    _countdownLabel = new AppTextView(a_context, AppTextView.FONTTYPE.PREGULAR, getResources().getDimension(R.dimen.font20_40), Color.WHITE);
    param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    param.addRule(RelativeLayout.CENTER_IN_PARENT);
    _countdownLabel.setLayoutParams(param);
    _countdownLabel.setAlpha(0);
    addView(_countdownLabel);
    
    _outLayer = new View(a_context);
    _outLayer.setAlpha(0);
    addView(_outLayer);
    
    //Border out
    try
    {
      // The stroke is centered on radius (d - thickness) / 2, so its outer edge meets the bitmap
      // edge: in the example the 4-pixel stroke at radius 35 spans 33 to 37 in a 74-pixel bitmap.
      Bitmap output = Bitmap.createBitmap((int)d ,(int)d, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);
      Paint p = new Paint();
      p.setAntiAlias(true);
      p.setStyle(Paint.Style.STROKE);
      p.setStrokeWidth(getResources().getDimension(R.dimen.mediaButtonThickness));
      p.setColor(Color.WHITE);
      canvas.drawCircle(d / 2.0f, d / 2.0f, (d - getResources().getDimension(R.dimen.mediaButtonThickness)) / 2.0f, p);
      ViewUtils.setBackground(_outLayer, new BitmapDrawable(getResources(), output));
    }
    catch (OutOfMemoryError e)
    {
      // If the bitmap cannot be allocated the ring gets no background, and level 1 then shows
      // nothing.
      Log.write("WARNING : MediaButton.(), " + e.getLocalizedMessage());
    }
  }
  
  /**
   * A button hidden by alpha 0 takes no touch, so the tap reaches what lies beneath it.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent a_event)
  {
    return getAlpha() != 0 && super.dispatchTouchEvent(a_event);
  }
  
  public Media getMedia()
  {
    return (_media);
  }
  
  public void setMedia(Media a_media)
  {
    _media = a_media;
  }
    
  public Coords3D getCoords3D()
  {
    return (_coords3D);
  }
  
  public void setCoords3D(Coords3D a_coords3D)
  {
    _coords3D = a_coords3D;
  }
  
  public boolean isFocus()
  {
    return (_isFocus);
  }
  
  public void setIsFocus(boolean a_isFocus)
  {
    _isFocus = a_isFocus;
  }
  
  public boolean isTriggered()
  {
    return (_isTriggered);
  }
  
  public void setIsTriggered(boolean a_isTriggered)
  {
    _isTriggered = a_isTriggered;
  }
  
  /**
   * Moves the button into state a_level; other values do nothing, and any exception is logged
   * rather than thrown.
   */
  public void launchAnimation(int a_level)
  {
    try
    {
      if (a_level == 1)
      {
        // Starts from the current alpha, so a call during a fade-out continues from where the ring
        // stands; 0.6 leaves the ring partly transparent.
        ObjectAnimator animationOut = ObjectAnimator.ofFloat(_outLayer, "alpha", _outLayer.getAlpha(), 0.6f);
        animationOut.setDuration(200);
        animationOut.start();
      }
      else if (a_level == 2)
      {
        changeInColor(getResources().getColor(R.color.green), getWidth());
        // The digit is set before the label fades in, so 3 is what appears while the icon fades
        // out.
        _countdownLabel.setText("3");
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.setDuration(200);
        // The icon fades out while the label fades in, both over 200 ms; the countdown is created
        // only when this set ends.
        animationSet.playTogether(ObjectAnimator.ofFloat(_iconView, "alpha", _iconView.getAlpha(), 0), ObjectAnimator.ofFloat(_countdownLabel, "alpha", _countdownLabel.getAlpha(), 1));
        animationSet.addListener(new Animator.AnimatorListener()
        {
          
          @Override
          public void onAnimationStart(Animator animation)
          {
            
          }
          
          @Override
          public void onAnimationRepeat(Animator animation)
          {
            
          }
          
          @Override
          public void onAnimationEnd(Animator animation)
          {
            _step = 3;
            // Ticks every second within a four-second window, and onFinish does nothing, so firing
            // depends only on the ticks: from 3, two triggered ticks show 2 and then 1, and the
            // next tick fires the listener.
            _countdown = new CountDownTimer(4000, 1000)
            {
              @Override
              public void onTick(long millisUntilFinished)
              {
                if (_countdown != null)
                {
                  if (_step == 1)
                  {
                    // _step and _countdown are reset before the callback, so the listener can call
                    // clearAnimation or launchAnimation without meeting a running countdown.
                    _step--;
                    _countdown.cancel();
                    _countdown = null;
                    if (_listener != null)
                      _listener.mediaButtonFired(MediaButton.this);
                  }
                  else
                  {
                    // Because this is read on every tick, clearing it at any time before the
                    // firing tick prevents the listener call.
                    if (_isTriggered == true)
                    {
                      _step--;
                      _countdownLabel.setText(String.valueOf(_step));
                    }
                    else
                    {
                      // The countdown ends without firing; the green disc and the label stay until
                      // clearAnimation(2) restores them.
                      _countdown.cancel();
                      _countdown = null;
                    }
                  }
                }
              }
              
              @Override
              public void onFinish()
              {
                
              }
            };
            _countdown.start();
          }
          
          @Override
          public void onAnimationCancel(Animator animation)
          {
            
          }
        });
        animationSet.start();
      }
      else if (a_level == 3)
      {
        // clearAnimation(2) stops any countdown and, since the on-air icon is not yet fully shown,
        // resets the disc color, so green is drawn again two lines below.
        clearAnimation(2);
        _iconView.setAlpha(0); // To display _iconOnView.
        changeInColor(getResources().getColor(R.color.green), getWidth());
        // Without an on-air view from setImages, level 3 only hides the icon and turns the disc
        // green, with no pulsing.
        if (_iconOnView != null)
        {
          ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(_iconOnView, "alpha", _iconOnView.getAlpha(), 1);
          animationAlpha.setDuration(200);
          animationAlpha.addListener(new Animator.AnimatorListener()
          {
            
            @Override
            public void onAnimationStart(Animator animation)
            {
              // Pulsing starts with this fade, so a stop during it ends the pulse.
              autoPulse();
            }
            
            @Override
            public void onAnimationRepeat(Animator animation)
            {
              
            }
            
            @Override
            public void onAnimationEnd(Animator animation)
            {
              
            }
            
            @Override
            public void onAnimationCancel(Animator animation)
            {
              
            }
          });
          animationAlpha.start();
        }
      }
    }
    catch (Exception e)
    {
      Log.write("WARNING : MediaButton.launchAnimation, " + e.toString());
    }
  }
  
  /**
   * Reverses a level of launchAnimation, with or without an on-air image from setImages.
   */
  public void clearAnimation(int a_level)
  {
    try
    {
      // Keeps the ring while the on-air icon, where setImages made one, is fully shown.
      if (a_level == 1 && (_iconOnView == null || _iconOnView.getAlpha() != 1))
      {
        ObjectAnimator animationOut = ObjectAnimator.ofFloat(_outLayer, "alpha", _outLayer.getAlpha(), 0);
        animationOut.setDuration(200);
        animationOut.start();
      }
      else if (a_level == 2)
      {
        // Cancelling here keeps a countdown from firing the listener after the button has left
        // level 2.
        if (_countdown != null)
        {
          _countdown.cancel();
          _countdown = null;
        }
        // To not set this level if button is in level 3.
        if (_iconOnView == null || _iconOnView.getAlpha() != 1)
        {
          changeInColor(_media.mediaType() == Media.MEDIATYPE.WEBVIEW ? Color.TRANSPARENT : Color.WHITE, getWidth());
        }
        _countdownLabel.setText("");
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.setDuration(200);
        // Both fades start from the current alpha, so clearing during the level-2 crossfade
        // reverses it from where it stands.
        animationSet.playTogether(ObjectAnimator.ofFloat(_iconView, "alpha", _iconView.getAlpha(), 1), ObjectAnimator.ofFloat(_countdownLabel, "alpha", _countdownLabel.getAlpha(), 0));
        animationSet.start();
      }
      else if (a_level == 3)
      {
        // Ends the auto-pulse chain that level 3 started.
        cancelAll();
        changeInColor(_media.mediaType() == Media.MEDIATYPE.WEBVIEW ? Color.TRANSPARENT : Color.WHITE, getWidth());
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.setDuration(200);
        // Without an on-air view the second animator is an empty set, so only the icon fades back
        // in.
        animationSet.playTogether(ObjectAnimator.ofFloat(_iconView, "alpha", _iconView.getAlpha(), 1), _iconOnView != null ? ObjectAnimator.ofFloat(_iconOnView, "alpha", _iconOnView.getAlpha(), 0) : new AnimatorSet());
        animationSet.start();
      }
    }
    catch (Exception e)
    {
      Log.write("WARNING : MediaButton.clearAnimation, " + e.toString());
    }
  }
  
  /**
   * A negative id leaves that image unchanged. Each non-negative on-air id adds a new on-air view
   * on top of the children added so far, sharing the icon's LayoutParams so it fills the same
   * centered square; call this before launchAnimation(3) for the on-air image to show.
   */
  public void setImages(int a_imgBgResId, int a_imgOnAirBgResId)
  {
    // To set initial button background.
    if (a_imgBgResId >= 0 && _iconView != null)
    {
      ImageUtils.shared(_context).setImageResource(_iconView, a_imgBgResId);
    }
    // To set button background triggered.
    if (a_imgOnAirBgResId >= 0 && _context != null)
    {
      _iconOnView = new ImageView(_context);
      if (_iconView != null && _iconView.getLayoutParams() != null)
        _iconOnView.setLayoutParams(_iconView.getLayoutParams());
      _iconOnView.setAlpha(0);
      _iconOnView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      ImageUtils.shared(_context).setImageResource(_iconOnView, a_imgOnAirBgResId);
      addView(_iconOnView);
    }
  }

  /**
   * Redraws the inner disc in a_color on a square bitmap of side a_d; calls after construction
   * pass getWidth(). A width of 0 before layout makes Bitmap.createBitmap throw
   * IllegalArgumentException, which only the callers' catch blocks handle.
   */
  private void changeInColor(int a_color, int a_d)
  {
    if (_inLayer == null)
    {
      _inLayer = new View(_context);
      // Index 0 keeps the disc behind the icon, label and ring.
      addView(_inLayer, 0);
    }
    //Border in.
    try
    {
      Bitmap output = Bitmap.createBitmap(a_d, a_d, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);
      Paint p = new Paint();
      p.setAntiAlias(true);
      p.setStyle(Paint.Style.FILL_AND_STROKE);
      p.setStrokeWidth(1);
      p.setColor(a_color);
      // Radius (a_d - thickness - margin) / 2 leaves a gap inside the ring: in the example the
      // disc radius is 30, against the ring's inner edge at 33.
      canvas.drawCircle(a_d / 2.0f, a_d / 2.0f, (a_d - getResources().getDimension(R.dimen.mediaButtonThickness) - getResources().getDimension(R.dimen.mediaButtonMargin)) / 2.0f, p);
      ViewUtils.setBackground(_inLayer, new BitmapDrawable(getResources(), output));
    }
    catch (OutOfMemoryError e)
    {
      Log.write("WARNING : MediaButton.changeInColor, " + e.getLocalizedMessage());
    }
  }
}
