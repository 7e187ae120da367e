// The start and the home screen, offline: Welcome opens Home, Home lists the bundled circuits, a
// selection switches the language, and back pressed twice quits. Online with the server out of
// reach, Home lists the bundled circuits too. Its buttons' titles and their pressed look.
package com.lanrivex.a3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivex.a3d.engine.Config;
import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

@RunWith(HostRunner.class)
public class HomeTest {
	@Before
	public void offline() {
		// Every test starts with no active network; the unreachable-server test sets one again
		// itself.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void welcomeOpensHomeOnceOnATap() throws Exception {
		WelcomeActivity welcome = AppHost.launch(AppHost.launcherIntent(RuntimeEnvironment.getApplication()));
		// A tap is a down, then an up 50 ms later at the same point.
		welcome.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		welcome.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		// A second poll finds nothing, so the tap started Home only once.
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void homeListsBundledCircuitsAndSelectionSwitchesLanguage() throws Exception {
		HomeActivity home = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		// Before any tap the language is fr.
		assertEquals("fr", Config.getLang());
		((ViewGroup) home.findViewById(R.id.langsView)).getChildAt(1).performClick();
		assertEquals("en", Config.getLang());
		// Circuits fetched online before (other tests) may follow the bundled ones.
		List<String> texts = AppHost.texts(home);
		// No "Commencer" means none of the bundled circuits is downloaded yet.
		assertTrue(texts.containsAll(Arrays.asList("Français", "English", "Télécharger")) && !texts.contains("Commencer"));
	}

	@Test
	public void unreachableServerListsBundledCircuits() throws Exception {
		// A connected Wi-Fi network makes the home screen try the server.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		try (ServerSocket closed = new ServerSocket(0)) {
			// The port was bound and is freed when the try block closes the socket, so a request
			// to this address finds no listener.
			System.setProperty("lanrivex.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
		}
		HomeActivity home = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		// Exactly two entries: the bundled circuits and nothing fetched.
		assertTrue(AppHost.waitFor(() -> ((ViewGroup) home.findViewById(R.id.langsView)).getChildCount() == 2, 10000));
		assertTrue(AppHost.texts(home).containsAll(Arrays.asList("Français", "English", "Télécharger")));
	}

	// The button's title, the first text among its children.
	private static TextView title(ViewGroup button) {
		// Returns null when the button has no text child.
		for (int i = 0; i < button.getChildCount(); i++) if (button.getChildAt(i) instanceof TextView) return (TextView) button.getChildAt(i);
		return null;
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "xhdpi")
	public void buttonTitlesTakeTheirFontAndPixelSize() throws Exception {
		HomeActivity home = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		ViewGroup langs = (ViewGroup) home.findViewById(R.id.langsView);
		// The selected first entry takes the larger font20_40 size, while the others take
		// font16_22.
		assertEquals(home.getResources().getDimension(R.dimen.font20_40), title((ViewGroup) langs.getChildAt(0)).getTextSize(), 0.5f);
		assertEquals(home.getResources().getDimension(R.dimen.font16_22), title((ViewGroup) langs.getChildAt(1)).getTextSize(), 0.5f);
		TextView start = title((ViewGroup) home.findViewById(R.id.startButton));
		assertEquals(home.getResources().getDimension(R.dimen.font18_24), start.getTextSize(), 0.5f);
		assertEquals(Typeface.createFromAsset(home.getAssets(), "fonts/ProximaNova-Regular.otf"), start.getTypeface());
	}

	@Test
	public void cancelledPressLeavesTheButtonUndarkened() throws Exception {
		HomeActivity home = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		ViewGroup start = (ViewGroup) home.findViewById(R.id.startButton);
		start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		AppHost.idle(100);
		View mask = null;
		// The dark mask is the child at alpha 0.6 during the press. If none has that alpha, mask
		// stays null and the later check throws.
		for (int i = 0; i < start.getChildCount(); i++) if (start.getChildAt(i).getAlpha() == 0.6f) mask = start.getChildAt(i);
		// A parent takes the gesture over, as a scroll does.
		start.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		AppHost.idle(100);
		// After the cancel the mask is fully transparent again, as if never pressed.
		assertEquals(0, mask.getAlpha(), 0);
	}

	@Test
	public void backPressedTwiceQuits() throws Exception {
		HomeActivity home = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		home.onBackPressed();
		// The first press only shows the confirmation toast and keeps the activity.
		assertEquals(home.getString(R.string.confirmQuitter), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// A second press 1.5 s after the first still counts and finishes the activity.
		AppHost.idle(1500);
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
