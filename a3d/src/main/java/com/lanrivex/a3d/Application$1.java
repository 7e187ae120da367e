package com.lanrivex.a3d;

import android.os.CountDownTimer;

import com.lanrivex.a3d.engine.ImageUtils;

/**
 * On finish, sets the application flag via _access$002 and frees the shared image cache.
 */
class Application$1 extends CountDownTimer {
	final Application application;

	Application$1(Application application, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.application = application;
	}

	public void onTick(long millisUntilFinished) {
	}

	public void onFinish() {
		Application._access$002(application, true);
		ImageUtils.shared(application).freeCache();
	}
}
