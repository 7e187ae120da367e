package com.lanrivex.a3d.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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

import com.lanrivex.a3d.R;
import com.lanrivex.a3d.engine.Log;
import com.lanrivex.a3d.engine.ViewUtils;

/**
 * The Class PulseButton.
 */
public class PulseButton extends RelativeLayout {

	/** The Constant OUTTHICKNESS. */
	private final int OUTTHICKNESS = 10;
	
	/** The Constant AUTOPULSEINTERVAL. */
	private final int AUTOPULSEINTERVAL = 3000;

	/**
	 * The Enum PULSESTYLE.
	 */
	public static enum PULSESTYLE {
		LIGHTPULSE, DARKPULSE
	}

	/** The _context. */
	private Context _context = null;
	
	/** The _pulse layer. */
	private View _pulseLayer = null;
	
	/** The _pulse style. */
	private PULSESTYLE _pulseStyle = null;
	
	/** The _is auto pulsing. */
	private boolean _isAutoPulsing = false;

	/**
	 * Instantiates a new pulse button.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public PulseButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initPulseLayer(context, attrs);
	}

	/**
	 * Instantiates a new pulse button.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public PulseButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initPulseLayer(context, attrs);
	}

	/**
	 * Instantiates a new pulse button.
	 *
	 * @param context the context
	 */
	public PulseButton(final Context context) {
		super(context);
		initPulseLayer(context, null);
	}

	/* (non-Javadoc)
	 * @see android.widget.RelativeLayout#onMeasure(int, int)
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The pulse layer is built only once, on the first measure pass that gives a positive
		// size. Later passes keep the existing layer.
		if (_pulseLayer == null && _pulseStyle != null) {
			float w2 = getWidth() / 2.0f;

			// The radius is half the shorter side, so the circle fits the view. For example,
			// 200x120 gives w2 = 60 and a 120x120 bitmap.
			if (getHeight() / 2 < w2) {
				w2 = getHeight() / 2.0f;
			}

			if (w2 > 0) {
				_pulseLayer = new View(_context);
				// The layer starts invisible. pulse() fades it from 0.8 to 0 each run.
				_pulseLayer.setAlpha(0.0f);
				addView(_pulseLayer);

				// The cast binds before the multiply, so w2 is truncated first: 60.5 gives 120,
				// not 121.
				final int width = (int) w2 * 2;
				final int height = (int) w2 * 2;

				try {				
					final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					final Canvas canvas = new Canvas(bmp);
					final Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(1.0f);

					switch (_pulseStyle) {
					case LIGHTPULSE:
						paint.setColor(getResources().getColor(R.color.green));
						break;
					default:
						paint.setColor(getResources().getColor(R.color.grayBackground));
						break;
					}

					// The ring is inset by OUTTHICKNESS. With w2 = 60 it has radius 50 and a 1 px
					// stroke.
					canvas.drawCircle(w2, w2, w2 - OUTTHICKNESS, paint);

										
					ViewUtils.setBackground(_pulseLayer, new BitmapDrawable(getResources(), bmp));
				} catch (OutOfMemoryError e) {
	            	Log.write("WARNING : PulseButton. onMeasure, " + e.getLocalizedMessage());
	            }
				
			}
		}
	}

	/**
	 * Inits the pulse layer.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	protected void initPulseLayer(final Context context, final AttributeSet attrs) {
		_pulseStyle = PULSESTYLE.LIGHTPULSE;
		_context = context;

		if (attrs != null) {
			final TypedArray a = getResources().obtainAttributes(attrs, R.styleable.PulseButton);

			// pulseStyle set to 1 selects DARKPULSE. Any other value, or no value (-1),
			// keeps LIGHTPULSE.
			if (a.getInt(R.styleable.PulseButton_pulseStyle, -1) == 1) {
				_pulseStyle = PULSESTYLE.DARKPULSE;
			}

			a.recycle();
		}

		setOnTouchListener(touched);		
	}

	/** The touched. */
	private OnTouchListener touched = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pulse(1);
			}

			// Returning false leaves the touch unconsumed, so normal click handling still runs.
			return false;
		}
	};

	/**
	 * Pulse.
	 *
	 * @param repeatCount the repeat count
	 */
	private void pulse(final int repeatCount) {
		if (_pulseLayer != null) {
			final ObjectAnimator scaleX = ObjectAnimator.ofFloat(_pulseLayer, "scaleX", 1, 2);			
			// An animator's repeat count is extra runs: pulse(1) plays once and pulse(2) plays
			// twice.
			scaleX.setRepeatCount(repeatCount - 1);
			scaleX.setRepeatMode(ObjectAnimator.RESTART);			
			
			final ObjectAnimator scaleY = ObjectAnimator.ofFloat(_pulseLayer, "scaleY", 1, 2);			
			scaleY.setRepeatCount(scaleX.getRepeatCount());
			scaleY.setRepeatMode(scaleX.getRepeatMode());		
			
			final ObjectAnimator alpha = ObjectAnimator.ofFloat(_pulseLayer, "alpha", 0.8f, 0.0f);
			alpha.setRepeatCount(scaleX.getRepeatCount());
			alpha.setRepeatMode(scaleX.getRepeatMode());
			
			final AnimatorSet set = new AnimatorSet();
			set.playTogether(scaleX, scaleY, alpha);
			// The set's duration applies to each child, so every run scales to 2x and fades out
			// over 500 ms.
			set.setDuration(500);
			set.start();			
		}
	}

	/**
	 * Auto pulse.
	 */
	public void autoPulse() {
		// A call while auto-pulsing already goes on starts no second round chain.
		if (!_isAutoPulsing) {
			_isAutoPulsing = true;
			makeAutoPulse();
		}
	}
	
	/**
	 * Make auto pulse.
	 */
	private void makeAutoPulse() {
		// Each round pulses twice. It then waits AUTOPULSEINTERVAL milliseconds, since
		// CountDownTimer takes milliseconds, and starts the next round while the flag is set.
		if (!_isAutoPulsing) return;
		pulse(2);

		if (_isAutoPulsing) {			
			new CountDownTimer(AUTOPULSEINTERVAL, AUTOPULSEINTERVAL) {
				@Override
				public void onTick(long millisUntilFinished) {}

				@Override
				public void onFinish() {
					makeAutoPulse();
				}
			}.start();
		}
	}

	/**
	 * Cancel all.
	 */
	public void cancelAll() {
		// Clearing the flag only stops further rounds. A timer already started still fires, but no
		// longer pulses.
		if (_isAutoPulsing) {
			_isAutoPulsing = false;
		}

		if (_pulseLayer != null) {
			_pulseLayer.clearAnimation();			
		}
	}
	
}
