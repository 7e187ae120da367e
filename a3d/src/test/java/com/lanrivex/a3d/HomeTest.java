// The start and the home screen, offline: Welcome opens Home, Home lists the bundled circuits, a
// selection switches the language, and back pressed twice quits.
package com.lanrivex.a3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lanrivex.a3d.engine.Config;
import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(HostRunner.class)
public class HomeTest {
	@Before
	public void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void welcomeOpensHomeOnceOnATap() throws Exception {
		WelcomeActivity welcome = AppHost.launch(AppHost.launcherIntent(RuntimeEnvironment.getApplication()));
		welcome.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		welcome.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void homeListsBundledCircuitsAndSelectionSwitchesLanguage() throws Exception {
		HomeActivity home = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		assertEquals("fr", Config.getLang());
		((ViewGroup) home.findViewById(R.id.langsView)).getChildAt(1).performClick();
		assertEquals("en", Config.getLang());
		// Circuits fetched online before (other tests) may follow the bundled ones.
		List<String> texts = AppHost.texts(home);
		assertTrue(texts.containsAll(Arrays.asList("Français", "English", "Télécharger")) && !texts.contains("Commencer"));
	}

	@Test
	public void backPressedTwiceQuits() throws Exception {
		HomeActivity home = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		home.onBackPressed();
		assertEquals(home.getString(R.string.confirmQuitter), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		AppHost.idle(1500);
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
