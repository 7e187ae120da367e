/*
 * Drives the home screen against a local content server started by AppHost. It covers the circuit
 * list, a full download with its growing progress bar, files and database rows, a download
 * cancelled at once, and the wipe after the stored versionCode is set to 0. The rows helper counts
 * the rows of circuit 1 in a table, so a test can check that every table in TABLES was filled or
 * emptied.
 */
package com.lanrivex.a3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivex.a3d.engine.Config;
import com.lanrivex.a3d.engine.ContentManager;
import com.lanrivex.a3d.engine.CoreData;
import com.lanrivex.a3d.objects.Circuit;
import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.util.Arrays;

// The home list, a download, a cancelled download and the content wipe, against the
// content server stand-in.
@RunWith(HostRunner.class)
public class ContentTest {
	/**
	 * The tables checked by row count: each must hold rows of circuit 1 after its download and
	 * none after the wipe.
	 */
	private static final String[] TABLES = {"maps", "pois", "medias", "subelements", "cubefaces", "games", "settings", "pairs", "diapos"};

	/**
	 * The server is started before the launch so the home screen's first list request reaches it.
	 */
	private HomeActivity home() throws Exception {
		AppHost.startServer();
		return AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
	}

	private static long rows(String table) {
		// Counts the rows with cirId=1, circuit c1_fr at position 0 of the home list.
		return DatabaseUtils.queryNumEntries(CoreData.shared(null).getDb(), table, "cirId=1");
	}

	@Test
	public void homeListsTheServerCircuits() throws Exception {
		// The server's one thread waits for a request's body, so the list comes once the home
		// screen is laid out, as it does over a network.
		URI server = URI.create(AppHost.startServer().address());
		try (Socket pending = new Socket(server.getHost(), server.getPort())) {
			// The header promises one body byte that is only sent after the launch, so the
			// server's thread is busy and the list request waits.
			pending.getOutputStream().write("POST /stats HTTP/1.1\r\nHost: home\r\nContent-Length: 1\r\n\r\n".getBytes());
			HomeActivity home = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
			AppHost.idle(100);
			pending.getOutputStream().write('x');
			// The bundled list has only two entries, so a "Deutsch" entry can only come from the
			// server's list.
			assertTrue(AppHost.waitFor(() -> AppHost.texts(home).contains("Deutsch"), 10000));
			assertTrue(AppHost.texts(home).containsAll(Arrays.asList("Français", "English", "Télécharger")));
			// The indicator stands beside the selected entry, before and after a tap on another.
			assertIndicatorBeside(home, 0);
			((ViewGroup) home.findViewById(R.id.langsView)).getChildAt(2).performClick();
			AppHost.idle(100);
			assertIndicatorBeside(home, 2);
		}
	}

	// The indicator is shown, its centre nearer the centre of this entry than of any other.
	private static void assertIndicatorBeside(HomeActivity home, int selected) {
		View indicator = home.findViewById(R.id.indicatorView);
		ViewGroup langs = (ViewGroup) home.findViewById(R.id.langsView);
		assertTrue(indicator.isShown());
		float[] distance = new float[langs.getChildCount()];
		for (int i = 0; i < distance.length; i++) {
			View entry = langs.getChildAt(i);
			// An entry's Y is relative to langsView, so langsView's Y is added before comparing
			// with the indicator's centre.
			distance[i] = Math.abs(indicator.getY() + indicator.getHeight() / 2f - (langs.getY() + entry.getY() + entry.getHeight() / 2f));
		}
		// The comparison is strict, so a tie with another entry fails.
		for (int i = 0; i < distance.length; i++) assertTrue(i == selected || distance[selected] < distance[i]);
	}

	@Test
	public void downloadInstallsTheCircuitAndOpensIt() throws Exception {
		HomeActivity home = home();
		ViewGroup langs = (ViewGroup) home.findViewById(R.id.langsView);
		// Three entries means the server's list has replaced the bundled one.
		assertTrue(AppHost.waitFor(() -> langs.getChildCount() == 3, 10000));
		View progress = home.findViewById(R.id.progressView);
		TextView label = (TextView) home.findViewById(R.id.downloadLabel);
		home.findViewById(R.id.startButton).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.downloadView).getVisibility());
		// One main-thread task at a time, so each progress step is seen.
		int width = 0, grew = 0;
		// Runs queued main-thread tasks until the label turns to "Installation" or 30 s pass. The
		// 2 ms sleep when the queue is empty lets the download thread post more work.
		for (long end = System.currentTimeMillis() + 30000; !label.getText().toString().startsWith("Installation") && System.currentTimeMillis() < end; ) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(2);
			else shadowOf(Looper.getMainLooper()).runOneTask();
			// grew counts each new maximum width, so more than one means the bar rose in several
			// steps rather than jumping once.
			if (progress.getLayoutParams().width > width) grew++;
			width = Math.max(width, progress.getLayoutParams().width);
		}
		assertTrue("progress steps " + grew, grew > 1);
		assertTrue(label.getText().toString().startsWith("Installation"));
		assertTrue(AppHost.waitFor(() -> Circuit.loadById(1).isDownloaded(), 30000));
		AppHost.idle(500);
		// After install the shared images are extracted, circuit.xml sits in the circuit's folder
		// and the downloaded zip is deleted.
		assertTrue(new File(ContentManager.dataPath() + "commun/imgs").list().length > 0);
		assertTrue(new File(ContentManager.pathPathFor(1) + "circuit.xml").isFile());
		assertFalse(new File(ContentManager.dataPath() + "c1_fr.zip").exists());
		for (String table : TABLES) assertTrue(table, rows(table) > 0);
		assertTrue(AppHost.texts(home).contains("Commencer"));
		home.findViewById(R.id.startButton).performClick();
		// A second tap on start, now labelled "Commencer", opens PathActivity with circuit 1 as
		// its "path" extra.
		Activity path = AppHost.nextStarted(home);
		assertTrue(path instanceof PathActivity);
		assertEquals(1, ((Circuit) path.getIntent().getParcelableExtra("path")).getUid());
	}

	@Test
	public void cancelLeavesTheCircuitNotDownloaded() throws Exception {
		HomeActivity home = home();
		ViewGroup langs = (ViewGroup) home.findViewById(R.id.langsView);
		assertTrue(AppHost.waitFor(() -> langs.getChildCount() == 3, 10000));
		home.findViewById(R.id.startButton).performClick();
		// The host taps cancel before the main thread gets a progress step.
		home.findViewById(R.id.cancelButton).performClick();
		// The 3 s let the cancelled work wind down before the screen, folder and rows are checked.
		AppHost.idle(3000);
		assertEquals(View.GONE, home.findViewById(R.id.downloadView).getVisibility());
		assertFalse(Circuit.loadById(1).isDownloaded());
		assertTrue(AppHost.texts(home).contains("Télécharger"));
		assertFalse(ContentManager.isInstalled() || new File(ContentManager.pathPathFor(1)).exists());
		assertEquals(0, rows("pois"));
	}

	@Test
	public void newVersionWipesTheContent() throws Exception {
		Circuits.download(0);
		// A stored versionCode of 0 makes the next home launch wipe the downloaded content.
		Config.prefs(RuntimeEnvironment.getApplication()).edit().putInt("versionCode", 0).commit();
		HomeActivity home = home();
		assertEquals(0, new File(ContentManager.dataPath()).list().length);
		for (String table : TABLES) assertEquals(table, 0, rows(table));
		assertTrue(AppHost.waitFor(() -> ((ViewGroup) home.findViewById(R.id.langsView)).getChildCount() == 3, 10000));
		assertFalse(Circuit.loadById(1).isDownloaded());
	}
}
