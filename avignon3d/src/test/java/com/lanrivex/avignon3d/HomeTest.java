// The start and the home screen: Welcome opens Home, Home lists the bundled circuits offline, a
// selection switches the language, back pressed twice quits, and leaving Home sends its screen stat.
package com.lanrivex.avignon3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivex.avignon3d.engine.Config;
import com.lanrivex.avignon3d.engine.IzzyStatsTracker;
import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.ContentServer;
import com.lanrivex.stubs.HostRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(HostRunner.class)
public class HomeTest {
	static void offline() {
		// With no active network the app sees itself offline and lists only its bundled circuits.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	// The "Home" screen stats the server got, waiting up to 5 s of real time for that count.
	static List<JSONObject> homeStats(ContentServer server, int count) throws Exception {
		List<JSONObject> stats = new ArrayList<JSONObject>();
		// Each pass rebuilds the list from every body received so far, so size is the total number
		// of Home stats; it returns fewer than count if 5 s pass first.
		for (int t = 0; t < 100 && stats.size() < count; t++) {
			Thread.sleep(50);
			stats.clear();
			for (String body : server.statsBodies()) if (body.contains("\"name\":\"Home\"")) stats.add(new JSONObject(body));
		}
		return stats;
	}

	@Test
	public void welcomeOpensHomeAfterOneSecondOrOnceOnATap() throws Exception {
		offline();
		WelcomeActivity welcome = AppHost.launch(AppHost.launcherIntent(RuntimeEnvironment.getApplication()));
		AppHost.idle(900);
		// Nothing has started at 0.9 s; by 1.1 s Home has.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		AppHost.idle(200);
		assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		welcome = AppHost.launch(AppHost.launcherIntent(RuntimeEnvironment.getApplication()));
		// A tap of 50 ms, then 1.5 s, longer than the one-second timer.
		welcome.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		welcome.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		AppHost.idle(1500);
		assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity consumes each start, so this null shows the tap and the timer
		// opened Home only once.
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void homeListsBundledCircuitsAndSelectionSwitchesLanguage() throws Exception {
		offline();
		HomeActivity home = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		// Offline, French is the default language.
		assertEquals("fr", Config.getLang());
		((ViewGroup) home.findViewById(R.id.langsView)).getChildAt(1).performClick();
		assertEquals("en", Config.getLang());
		// Circuits fetched online before (other tests) may follow the bundled ones.
		List<String> texts = AppHost.texts(home);
		// No circuit is downloaded, so the button offers the download and not "Commencer".
		assertTrue(texts.containsAll(Arrays.asList("Français", "English", "Télécharger")) && !texts.contains("Commencer"));

		// The start button's title is in ProximaNova regular. A press darkens the button; the press
		// cancelled, as when a parent takes the gesture, clears it again.
		ViewGroup start = (ViewGroup) home.findViewById(R.id.startButton);
		assertEquals(Typeface.createFromAsset(home.getAssets(), "fonts/ProximaNova-Regular.otf"), ((TextView) start.getChildAt(0)).getTypeface());
		View mask = start.getChildAt(1);
		start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		AppHost.idle(200);
		assertEquals(0.6f, mask.getAlpha(), 0.01f);
		start.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		AppHost.idle(200);
		assertEquals(0, mask.getAlpha(), 0);
	}

	@Test
	public void backPressedTwiceQuits() throws Exception {
		offline();
		HomeActivity home = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		// The first back press only shows the confirmation toast.
		home.onBackPressed();
		assertEquals(home.getString(R.string.confirmQuitter), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		AppHost.idle(1500);
		// Even 1.5 s after the first press, a second press still quits.
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void leavingHomeSendsItsScreenStat() throws Exception {
		ContentServer server = AppHost.startServer();
		int before = IzzyStatsTracker.currentTs();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// The 1 s sleep moves the clock past the start time, which the strict resumed < leaving
		// check needs.
		Thread.sleep(1000);
		int leaving = IzzyStatsTracker.currentTs();
		home.pause();
		JSONObject stat = homeStats(server, 1).get(0);
		assertEquals("screen", stat.getString("type"));
		int resumed = stat.getJSONObject("screen").getInt("startDate"), paused = stat.getJSONObject("screen").getInt("endDate");
		// The stat's start lies between launch and leaving, and its end lies between the pause and
		// now.
		assertTrue(before <= resumed && resumed < leaving && leaving <= paused && paused <= IzzyStatsTracker.currentTs());
	}
}
