/*
 * A RelativeLayout that flashes a ring growing out of its center: each touch-down plays one pulse,
 * and autoPulse repeats a double pulse every three seconds until cancelAll. The ring view is
 * created lazily in onMeasure once the view has a nonzero size, so pulses before that do nothing.
 * Its color comes from the pulseStyle attribute read in initPulseLayer: green for LIGHTPULSE and
 * the gray background color otherwise.
 */
package com.lanrivex.avignon3d.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.R;
import com.lanrivex.avignon3d.engine.Log;
import com.lanrivex.avignon3d.engine.ViewUtils;

public class PulseButton extends RelativeLayout
{
  /**
   * Inset in pixels between the bitmap edge and the ring circle.
   */
  private final int OUTTHICKNESS = 10;
  /**
   * Milliseconds between the starts of successive auto-pulses.
   */
  private final int AUTOPULSEINTERVAL = 3000;
  public enum PULSESTYLE
  {
    LIGHTPULSE,
    DARKPULSE
  }

  private Context _context = null;
  private View _pulseLayer = null;
  private PULSESTYLE _pulseStyle = null;
  /**
   * True while an auto-pulse chain should go on; each timer callback checks it before pulsing
   * again.
   */
  private boolean _isAutoPulsing = false;
  
  public PulseButton(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initPulseLayer(context, attrs);
  }
  
  public PulseButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initPulseLayer(context, attrs);
  }
  
  public PulseButton(Context context)
  {
    super(context);
    initPulseLayer(context, null);
  }

  @SuppressLint("DrawAllocation")
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // getWidth and getHeight come from the previous layout, so the first measure sees 0 and builds
    // nothing; the layer is built on a later pass, and only once.
    if (_pulseLayer == null && _pulseStyle != null)
    {
      // Radius is half the smaller side: a 74 by 60 view gives 30, a 60-pixel bitmap and a circle
      // of radius 20.
      float radius = (float)getWidth() / 2.0f;
      if (getHeight() / 2 < radius)
        radius = (float)getHeight() / 2.0f;

      if (radius > 0)
      {
        _pulseLayer = new View(_context);
        _pulseLayer.setAlpha(0);
        addView(_pulseLayer);
        
        try
        {
          Bitmap output = Bitmap.createBitmap((int)radius * 2 ,(int)radius * 2, Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(output);
          Paint p = new Paint();
          p.setAntiAlias(true);
          p.setStyle(Paint.Style.STROKE);
          p.setStrokeWidth(1);
          switch (_pulseStyle)
          {
            case LIGHTPULSE:
              p.setColor(getResources().getColor(R.color.green));
              break;
              
            default:
              p.setColor(getResources().getColor(R.color.grayBackground));
              break;
          }
          canvas.drawCircle(radius, radius, radius - OUTTHICKNESS, p);
          
          ViewUtils.setBackground(_pulseLayer, new BitmapDrawable(getResources(), output));
        }
        catch (OutOfMemoryError e)
        {
          Log.write("WARNING : PulseButton. onMeasure, " + e.getLocalizedMessage());
        }
      }
    }
  }

  /**
   * Called from every constructor, before subclass fields are assigned. Only a pulseStyle of 1
   * selects DARKPULSE; anything else, or no attributes, keeps LIGHTPULSE.
   */
  protected void initPulseLayer(Context context, AttributeSet attrs)
  {
    _pulseStyle = PULSESTYLE.LIGHTPULSE;
    _context = context;
    
    if (attrs != null)
    {
      TypedArray a = getResources().obtainAttributes(attrs, R.styleable.PulseButton);
      int value = a.getInt(R.styleable.PulseButton_pulseStyle, -1);
      if (value == 1)
        _pulseStyle = PULSESTYLE.DARKPULSE;
      a.recycle();
    }
    
    setOnTouchListener(touched);
  }
  
  /**
   * Returns false, so the touch is not consumed and normal click handling still runs after the
   * pulse starts.
   */
  private OnTouchListener touched = new OnTouchListener()
  {
    @Override
    public boolean onTouch(View sender, MotionEvent event)
    {
      if (event.getAction() == MotionEvent.ACTION_DOWN)
      {
        pulse(1);
      }
      return (false);
    }
  };
  
  /**
   * Scales the ring from 1 to 2 times and fades it from 0.8 to 0 over 500 ms, played a_repeat
   * times in total.
   */
  private void pulse(int a_repeat)
  {
    if (_pulseLayer != null)
    {
      ObjectAnimator animationX = ObjectAnimator.ofFloat(_pulseLayer, "scaleX", 1.0f, 2.0f);
      animationX.setRepeatCount(a_repeat - 1);
      animationX.setRepeatMode(ValueAnimator.RESTART);
      
      ObjectAnimator animationY = ObjectAnimator.ofFloat(_pulseLayer, "scaleY", 1.0f, 2.0f);
      animationY.setRepeatCount(animationX.getRepeatCount());
      animationY.setRepeatMode(animationX.getRepeatMode());
      
      ObjectAnimator animationOpacity = ObjectAnimator.ofFloat(_pulseLayer, "alpha", 0.8f, 0.0f);
      animationOpacity.setRepeatCount(animationX.getRepeatCount());
      animationOpacity.setRepeatMode(animationX.getRepeatMode());
      
      AnimatorSet animationSet = new AnimatorSet();
      animationSet.playTogether(animationX, animationY, animationOpacity);
      animationSet.setDuration(500);
      animationSet.start();
    }
  }
  
  /**
   * Starts a chain of double pulses that continues until cancelAll clears the flag. A call while
   * the chain runs starts no second one.
   */
  public void autoPulse()
  {
    if (_isAutoPulsing == false)
    {
      _isAutoPulsing = true;
      makeAutoPulse();
    }
  }
  
  /**
   * The flag is checked on entry, so a timer started before cancelAll ends the chain when it
   * fires. A double pulse lasts 1000 ms and the 3000 ms timer starts alongside it, so pulses run
   * from 0 to 1 s, then from 3 to 4 s, and so on.
   */
  private void makeAutoPulse()
  {
    if (_isAutoPulsing == false) return;
    pulse(2);
    if (_isAutoPulsing == true)
    {
      new CountDownTimer(AUTOPULSEINTERVAL, AUTOPULSEINTERVAL)
      {
        @Override
        public void onTick(long millisUntilFinished)
        {

        }
        
        @Override
        public void onFinish()
        {
          makeAutoPulse();
        }
      }.start();
    }
  }
  
  /**
   * Only clears the flag; a timer already pending still runs out, and its makeAutoPulse call then
   * returns without pulsing.
   */
  public void cancelAll()
  {
    if (_isAutoPulsing == true)
    {
      _isAutoPulsing = false;
    }
    if (_pulseLayer != null)
    {
      _pulseLayer.clearAnimation();
    }
  }
}
