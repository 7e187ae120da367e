/*
 * Drives the home screen's circuit list and its download flow end to end. Each test starts the
 * local content server, either directly, through home(), or through Circuits.download, then waits
 * in real time with AppHost.waitFor for background work to land. An install is checked in three
 * ways: Circuit.loadById(1).isDownloaded(), the files under the ContentManager paths, and the
 * circuit-1 row counts from rows(). The cut-download test sets the lanrivex.server system property
 * to a socket of its own before launching Home. sent() polls the stats bodies the server recorded,
 * because they arrive from another thread.
 */
package com.lanrivex.avignon3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivex.avignon3d.engine.Config;
import com.lanrivex.avignon3d.engine.ContentManager;
import com.lanrivex.avignon3d.engine.CoreData;
import com.lanrivex.avignon3d.objects.Circuit;
import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.ContentServer;
import com.lanrivex.stubs.HostRunner;

import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

// The home list, a download, a cancelled download, the content wipe and the stats, against
// the content server stand-in.
@RunWith(HostRunner.class)
public class ContentTest {
	/**
	 * The tables a full install of circuit 1 must fill and a version wipe must empty; rows()
	 * filters each one on cirId, so each needs that column.
	 */
	private static final String[] TABLES = {"maps", "pois", "medias", "subelements", "cubefaces", "games", "settings", "pairs", "diapos"};

	/**
	 * Starts the server before the launch so the circuit-list request made by Home has something
	 * to answer.
	 */
	private HomeActivity home() throws Exception {
		AppHost.startServer();
		return AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
	}

	/**
	 * Counts the rows of circuit 1 in this table, read from the database the app itself opened.
	 */
	private static long rows(String table) {
		return DatabaseUtils.queryNumEntries(CoreData.shared(null).getDb(), table, "cirId=1");
	}

	@Test
	public void homeListsTheBundledThenTheServerCircuits() throws Exception {
		AppHost.startServer();
		// Only created: the server's list cannot have come back yet.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
		ViewGroup langs = (ViewGroup) home.findViewById(R.id.langsView);
		// Only the two bundled circuits are listed before the server answers.
		assertEquals(2, langs.getChildCount());
		// The server adds a third circuit, which is stored as uid 3 in German.
		assertTrue(AppHost.waitFor(() -> langs.getChildCount() == 3, 10000));
		assertEquals("Deutsch", Circuit.loadById(3).getLang());
	}

	@Test
	public void downloadInstallsTheCircuitAndOpensIt() throws Exception {
		HomeActivity home = home();
		ViewGroup langs = (ViewGroup) home.findViewById(R.id.langsView);
		assertTrue(AppHost.waitFor(() -> langs.getChildCount() == 3, 10000));
		View progress = home.findViewById(R.id.progressView);
		TextView label = (TextView) home.findViewById(R.id.downloadLabel);
		home.findViewById(R.id.startButton).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.downloadView).getVisibility());
		// One main-thread task at a time, so each progress step is seen.
		int width = 0, grew = 0;
		// Runs main-looper tasks until the label reaches "Installation" or 30 s pass; the progress
		// bar's width is sampled after every task.
		for (long end = System.currentTimeMillis() + 30000; !label.getText().toString().startsWith("Installation") && System.currentTimeMillis() < end; ) {
			// When nothing is queued, a 2 ms sleep lets the download thread post its next step.
			if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(2);
			else shadowOf(Looper.getMainLooper()).runOneTask();
			// grew counts new maxima only: widths 0, 40, 40, 90 give grew = 2.
			if (progress.getLayoutParams().width > width) grew++;
			width = Math.max(width, progress.getLayoutParams().width);
		}
		// At least two increases are needed, so a bar that jumps straight to full fails.
		assertTrue("progress steps " + grew, grew > 1);
		assertTrue(label.getText().toString().startsWith("Installation"));
		assertTrue(AppHost.waitFor(() -> Circuit.loadById(1).isDownloaded(), 30000));
		AppHost.idle(500);
		// After the install the shared images are unpacked, circuit.xml is in place and the
		// archive has been deleted.
		assertTrue(new File(ContentManager.dataPath() + "commun/imgs").list().length > 0);
		assertTrue(new File(ContentManager.pathPathFor(1) + "circuit.xml").isFile());
		assertFalse(new File(ContentManager.dataPath() + "c1_fr.zip").exists());
		for (String table : TABLES) assertTrue(table, rows(table) > 0);
		assertTrue(AppHost.texts(home).contains("Commencer"));
		home.findViewById(R.id.startButton).performClick();
		// Now that the circuit is installed, the same button opens PathActivity with circuit 1 as
		// its "path" extra.
		Activity path = AppHost.nextStarted(home);
		assertTrue(path instanceof PathActivity);
		assertEquals(1, ((Circuit) path.getIntent().getParcelableExtra("path")).getUid());
	}

	@Test
	public void downloadTappedBeforeTheServerListEnds() throws Exception {
		AppHost.startServer();
		// The activity is only created, so the bundled list is still in place when the download
		// starts.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
		ViewGroup langs = (ViewGroup) home.findViewById(R.id.langsView);
		assertEquals(2, langs.getChildCount());
		home.findViewById(R.id.startButton).performClick();
		// The server's list rebuilds the buttons during the download, which still ends.
		assertTrue(AppHost.waitFor(() -> langs.getChildCount() == 3, 10000));
		assertTrue(AppHost.waitFor(() -> Circuit.loadById(1).isDownloaded(), 30000));
		AppHost.idle(500);
		assertEquals(View.GONE, home.findViewById(R.id.downloadView).getVisibility());
	}

	@Test
	public void cancelLeavesTheCircuitNotDownloaded() throws Exception {
		HomeActivity home = home();
		ViewGroup langs = (ViewGroup) home.findViewById(R.id.langsView);
		assertTrue(AppHost.waitFor(() -> langs.getChildCount() == 3, 10000));
		home.findViewById(R.id.startButton).performClick();
		// The host taps cancel before the main thread gets a progress step.
		home.findViewById(R.id.cancelButton).performClick();
		// Three seconds let any work still queued from the cancelled download run before the
		// checks.
		AppHost.idle(3000);
		assertEquals(View.GONE, home.findViewById(R.id.downloadView).getVisibility());
		assertFalse(Circuit.loadById(1).isDownloaded());
		assertTrue(AppHost.texts(home).contains("Télécharger"));
		// A cancel leaves no installed content, no circuit folder and no POI rows.
		assertFalse(ContentManager.isInstalled() || new File(ContentManager.pathPathFor(1)).exists());
		assertEquals(0, rows("pois"));
	}

	@Test
	public void downloadCutMidwayKeepsTheInstalledCircuit() throws Exception {
		Circuit circuit = Circuits.download(0);
		// The POI count from the first install, compared after the failed second download.
		long pois = rows("pois");
		// Marking the circuit as not downloaded makes the start button download it again.
		circuit.setIsDownloaded(0);
		circuit.reflectToDb(false);
		// Downloaded again from a server that hangs up within the archive's first kilobyte.
		try (ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> {
				// Serves requests until the socket is closed, at which point accept throws and the
				// catch ends the loop.
				while (!server.isClosed()) try (Socket client = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
					boolean archive = request.readLine().contains("c1_fr.zip");
					while (!request.readLine().isEmpty()) ;
					// The archive reply promises 100000 bytes but sends only 1000, one UTF-8 byte
					// for each '\0'; every other path gets a 404.
					client.getOutputStream().write((archive ? "HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n" + new String(new char[1000]) : "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n").getBytes("UTF-8"));
					client.getOutputStream().flush();
					Thread.sleep(200);
					// A linger of 0 makes the close a reset rather than a clean end of the stream.
					client.setSoLinger(true, 0);
				} catch (Exception e) {
				}
			}, "cutting server").start();
			System.setProperty("lanrivex.server", "http://127.0.0.1:" + server.getLocalPort() + "/");
			HomeActivity home = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
			home.findViewById(R.id.startButton).performClick();
			assertTrue(AppHost.waitFor(() -> home.findViewById(R.id.downloadView).getVisibility() == View.GONE, 30000));
		}
		// The failed download changes neither the database nor the files of the earlier install,
		// and its partial archive is removed.
		assertEquals(pois, rows("pois"));
		assertTrue(new File(ContentManager.pathPathFor(1) + "circuit.xml").isFile());
		assertFalse(new File(ContentManager.dataPath() + "c1_fr.zip").exists());
	}

	@Test
	public void newVersionWipesTheContent() throws Exception {
		Circuits.download(0);
		// A stored versionCode of 0 makes the next launch treat the installed content as coming
		// from an older version.
		Config.prefs(RuntimeEnvironment.getApplication()).edit().putInt("versionCode", 0).commit();
		HomeActivity home = home();
		// Both the data folder and every circuit-1 table are empty again.
		assertEquals(0, new File(ContentManager.dataPath()).list().length);
		for (String table : TABLES) assertEquals(table, 0, rows(table));
		assertTrue(AppHost.waitFor(() -> ((ViewGroup) home.findViewById(R.id.langsView)).getChildCount() == 3, 10000));
		assertFalse(Circuit.loadById(1).isDownloaded());
	}

	@Test
	public void downloadAndVisitStatsReachTheServer() throws Exception {
		ContentServer server = AppHost.startServer();
		HomeActivity home = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		ViewGroup langs = (ViewGroup) home.findViewById(R.id.langsView);
		assertTrue(AppHost.waitFor(() -> langs.getChildCount() == 3, 10000));
		home.findViewById(R.id.startButton).performClick();
		assertTrue(AppHost.waitFor(() -> Circuit.loadById(1).isDownloaded(), 30000));
		AppHost.idle(500);
		home.findViewById(R.id.startButton).performClick();
		Activity path = AppHost.nextStarted(home);
		AppHost.idle(500);
		path.findViewById(R.id.aboutButton).performClick();
		assertTrue(AppHost.nextStarted(path) instanceof WebviewActivity);
		JSONObject download = sent(server, "download", "Centre historique-fr", null);
		JSONObject pathStat = sent(server, "screen", "Path", null);
		assertEquals("com.lanrivex.avignon3d", download.getString("idApp"));
		// Opening the circuit began a new session in its language.
		assertNotEquals(download.getString("idSession"), pathStat.getString("idSession"));
		assertEquals("fr", pathStat.getString("language"));
		// A Home screen stat carries the Path session, so it was sent after the new session began.
		assertNotNull(sent(server, "screen", "Home", pathStat.getString("idSession")));
	}

	// The first body of this type and name the server got within 5 s (the tracker sends on its own
	// thread), in this session if one is given.
	private static JSONObject sent(ContentServer server, String type, String name, String session) throws Exception {
		// At most 100 passes with 50 ms sleeps, about 5 s; the sleep runs after each full scan of
		// the bodies.
		for (int i = 0; i < 100; i++, Thread.sleep(50)) for (String body : server.statsBodies()) {
			JSONObject stat = new JSONObject(body);
			// A stat matches on its type, on the name inside the object keyed by that type, and,
			// when a session is given, on its idSession.
			if (stat.getString("type").equals(type) && stat.getJSONObject(type).getString("name").equals(name) && (session == null || stat.getString("idSession").equals(session))) return stat;
		}
		// null when nothing matched in time; callers then fail on getString or assertNotNull.
		return null;
	}
}
