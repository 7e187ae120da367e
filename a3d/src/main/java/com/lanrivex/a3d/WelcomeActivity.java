/*
 * Shows a full-screen welcome layout and launches HomeActivity straight away from onCreate through
 * slide(), which clears _isFirstLoad.
 */
package com.lanrivex.a3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.WindowManager;

public class WelcomeActivity extends Activity {

	private CountDownTimer _timer = null;
	private boolean _isFirstLoad = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.welcome_activity);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		slide();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// slide() has already cleared the flag in onCreate, so every onResume, including the first
		// one, finishes this activity and leaves HomeActivity on top.
		if (_isFirstLoad == false)
			finish();
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		
		if (_timer != null) 
			_timer.cancel();
		
		if (_isFirstLoad)
			slide();
		// Returning false leaves the touch unconsumed; a touch launches HomeActivity again only
		// while _isFirstLoad is still true.
		return false;
	}


	protected void slide() {

		Intent homeViewIntent = new Intent(this, HomeActivity.class);
		startActivity(homeViewIntent);
		
		_isFirstLoad = false;
	}
}
