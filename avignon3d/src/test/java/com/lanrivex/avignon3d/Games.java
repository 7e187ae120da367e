// Test helper: the 3D point of circuit 1 that holds the games (POI 1011: pair 1105, sizeguess 1106,
// aim 1107), and the system's part when a game is started for a result and when it ends.
package com.lanrivex.avignon3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanrivex.avignon3d.objects.Poi;
import com.lanrivex.avignon3d.views.CardButton;
import com.lanrivex.avignon3d.views.MediaButton;
import com.lanrivex.stubs.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Games {
	public static ActivityController<MediaActivity> media;

	// Downloads circuit 1 and shows the 3D point once its loading view is gone. That view stays
	// 2 s of real time (the app reads Date), so the wait lets real time pass.
	public static MediaActivity open() throws Exception {
		Circuits.download(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class);
		intent.putExtra("poi", Poi.loadById(1011));
		media = Robolectric.buildActivity(MediaActivity.class, intent).setup();
		assertTrue(AppHost.waitFor(() -> {
			LockSupport.parkNanos(20_000_000L);
			return media.get()._loadingView.getParent() == null;
		}, 60000));
		return media.get();
	}

	// Fires the hotspot of the media of this type, as its tap or the sight's countdown does.
	public static void fire(String type) {
		for (MediaButton button : media.get().getBtnMediasList()) {
			if (button.getMedia().getType().equals(type)) media.get().mediaButtonFired(button);
		}
		AppHost.idle(500);
	}

	// Starts the activity the 3D point asked for, as the system does: the 3D point pauses, the
	// new activity comes to the front, then the 3D point stops.
	public static <T extends Activity> ActivityController<T> start(Class<T> type) {
		Intent intent = shadowOf(media.get()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		media.pause();
		ActivityController<T> next = Robolectric.buildActivity(type, delivered(intent)).setup();
		media.stop();
		AppHost.idle(500);
		return next;
	}

	// Ends the activity in front, which has finished: it pauses, its result goes back to the 3D
	// point, which comes to the front again, and it is destroyed.
	public static void back(ActivityController<? extends Activity> top) {
		assertTrue(top.get().isFinishing());
		top.pause();
		shadowOf(media.get()).receiveResult(top.get().getIntent(), shadowOf(top.get()).getResultCode(), delivered(shadowOf(top.get()).getResultIntent()));
		media.restart().resume();
		top.stop().destroy();
		AppHost.idle(500);
	}

	// An intent crosses from one activity to another as a parcel, so its extras arrive as copies.
	private static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		copy.setExtrasClassLoader(Games.class.getClassLoader());
		return copy;
	}

	// A finger moves across the view by dx, dy pixels.
	public static void drag(View view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		MotionEvent move = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0);
		move.addBatch(t + 20, 100 + dx, 100 + dy, 1, 1, 0);
		view.dispatchTouchEvent(move);
		AppHost.idle(500);
	}

	// Turns every pair of equal cards still face down, one pair after the other.
	public static void matchAll(PairActivity game) {
		ViewGroup cards = game.findViewById(R.id.cardsLayout);
		for (int i = 0; i < cards.getChildCount(); i++) {
			for (int j = i + 1; j < cards.getChildCount(); j++) {
				CardButton one = (CardButton) cards.getChildAt(i), two = (CardButton) cards.getChildAt(j);
				if (one.isEnabled() && one.getPair() == two.getPair()) {
					one.performClick();
					two.performClick();
					AppHost.idle(1000);
				}
			}
		}
	}
}
