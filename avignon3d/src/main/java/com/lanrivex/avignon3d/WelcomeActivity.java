/*
 * Splash screen that shows two logos, then opens the home screen after one second or on the first
 * touch, whichever comes first. slide() starts HomeActivity and clears _isFirstLoad. When the user
 * comes back here, onResume sees the flag cleared and finishes, so leaving home exits instead of
 * replaying the splash.
 */
package com.lanrivex.avignon3d;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lanrivex.avignon3d.engine.ImageUtils;

public class WelcomeActivity extends BaseActivity
{
	/*
	 * Members
	 */
	private CountDownTimer _timer;
	/**
	 * Stays true until slide() has launched the home screen once, which keeps later touches from
	 * launching it again.
	 */
	private boolean _isFirstLoad = true;

	/*
	 * Override methods
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);

		// Display logos
		ImageView logoView = (ImageView) findViewById(R.id.logoView);
		logoView.setImageBitmap(ImageUtils.shared(this).loadBitmap(R.drawable.logo_seul_v2, 0));

		ImageView creditsLogoView = (ImageView) findViewById(R.id.creditsLogoView);
		creditsLogoView.setImageBitmap(ImageUtils.shared(this).loadBitmap(R.drawable.logo_ga, 0));

		// Set countdown for 1 seconds
		_timer = new CountDownTimer(1 * 1000, 1 * 1000)
		{
			@Override
			public void onTick(long millisUntilFinished) {}

			@Override
			public void onFinish()
			{
				slide();
			}
		}.start();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Finish only if not first load
		if (_isFirstLoad == false) finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Left before the second is up, the splash opens no home screen.
		if (_timer != null) _timer.cancel();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);

		if (_timer != null) _timer.cancel();
		// The timer is cancelled before sliding so that onFinish cannot call slide() a second time
		// after a touch.
		if (_isFirstLoad) slide();

		return false;
	}

	protected void slide()
	{
		// Launch home page
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		_isFirstLoad = false;
	}
}
