/*
 * Checks the circuit screen for downloaded circuit 0 by clicking each control in turn and reading
 * the intent that the click starts.
 */
package com.lanrivex.avignon3d;

import android.content.Intent;
import android.view.ViewGroup;

import com.lanrivex.avignon3d.objects.Circuit;
import com.lanrivex.avignon3d.objects.Poi;
import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class PathTest {
	// The circuit screen: about page, POI strip (3D and video points), start, back.
	@Test
	public void pathScreen() throws Exception {
		Circuit circuit = Circuits.download(0);
		PathActivity path = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), PathActivity.class).putExtra("path", circuit));

		path.findViewById(R.id.aboutButton).performClick();
		Intent about = shadowOf(path).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), about.getComponent().getClassName());
		assertTrue(about.getBooleanExtra("isAbout", false));
		// The -1 default makes a missing circuit id fail the check.
		assertEquals(circuit.getUid(), about.getIntExtra("cirId", -1));

		ViewGroup pois = (ViewGroup) path.findViewById(R.id.poisView);
		// The strip holds 3 children: the first is 3D point 1011, which opens the point screen,
		// and the second is video point 1013, which opens the video screen.
		assertEquals(3, pois.getChildCount());
		pois.getChildAt(0).performClick();
		Intent media = shadowOf(path).getNextStartedActivity();
		assertEquals(MediaActivity.class.getName(), media.getComponent().getClassName());
		assertEquals(1011, ((Poi) media.getParcelableExtra("poi")).getUid());
		pois.getChildAt(1).performClick();
		Intent video = shadowOf(path).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(1013, ((Poi) video.getParcelableExtra("poi")).getUid());

		// Start hands the same circuit on to the map screen under the "path" extra.
		path.findViewById(R.id.startButton).performClick();
		Intent map = shadowOf(path).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(circuit.getUid(), ((Circuit) map.getParcelableExtra("path")).getUid());

		path.findViewById(R.id.backButton).performClick();
		// Back starts no screen; it finishes the circuit screen.
		assertTrue(path.isFinishing());
	}
}
