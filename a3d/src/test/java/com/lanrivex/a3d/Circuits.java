// Test helper: a circuit downloaded from the content server stand-in the way a user does it, on the
// home screen: select its entry, tap the start button, wait for the download to end.
package com.lanrivex.a3d;

import android.content.Intent;
import android.view.ViewGroup;

import com.lanrivex.a3d.objects.Circuit;
import com.lanrivex.stubs.AppHost;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

public class Circuits {
	// Downloads the circuit at this position of the home list (0: c1_fr, 1: c2_en) and returns it.
	public static Circuit download(int position) throws Exception {
		AppHost.startServer();
		HomeActivity home = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		final ViewGroup langs = (ViewGroup) home.findViewById(R.id.langsView);
		assertTrue(AppHost.waitFor(() -> langs.getChildCount() > 2, 10000));
		langs.getChildAt(position).performClick();
		home.findViewById(R.id.startButton).performClick();
		final int uid = position + 1;
		assertTrue(AppHost.waitFor(() -> Circuit.loadById(uid).isDownloaded(), 30000));
		AppHost.idle(500);
		return Circuit.loadById(uid);
	}
}
