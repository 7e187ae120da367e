// Rules the download rests on: ContentManager's unzip, image paths, installed state and row
// deletion on a new download, and a download whose archive the server lacks, whose sizes it does
// not tell, or whose archive a broken connection cuts short.
package com.lanrivex.a3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivex.a3d.engine.ContentManager;
import com.lanrivex.a3d.engine.CoreData;
import com.lanrivex.a3d.objects.Circuit;
import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(HostRunner.class)
public class RulesTest {
	/**
	 * The tables whose rows rows() counts for one circuit; each count is filtered on cirId.
	 */
	private static final String[] TABLES = {"diapos", "pois", "maps", "subelements", "cubefaces", "medias", "markers", "games", "pairs", "settings"};

	/**
	 * Builds a snapshot such as "diapos=3 pois=5 ... settings=1 " from the row counts for cirId.
	 * Tests compare two snapshots to see that a later download left the circuit's rows unchanged.
	 */
	private static String rows(int cirId) {
		StringBuilder counts = new StringBuilder();
		for (String table : TABLES) counts.append(table).append('=').append(DatabaseUtils.queryNumEntries(CoreData.shared(null).getDb(), table, "cirId=" + cirId)).append(' ');
		return counts.toString();
	}

	// The stand-in seen through a server on this machine: the n-th request of each archive gets
	// answers[n - 1] (200 whole, 503 an error, 0 its length and half its body, then a reset
	// connection); every other request gets its answer whole.
	private static void proxy(int... answers) throws IOException {
		// Every answer body is fetched from the real content server, so the proxy only changes the
		// status code and how much of the body it sends.
		String content = AppHost.startServer().address();
		// Port 0 picks a free port, and binding to loopback keeps the proxy on this machine.
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// Counts requests per path. Only the proxy thread touches this map.
		Map<String, Integer> counts = new HashMap<String, Integer>();
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket client = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
					// From a request line such as "GET /c1_fr.zip HTTP/1.1", this keeps
					// "c1_fr.zip".
					String path = request.readLine().split(" ")[1].substring(1);
					// Reads and drops the headers, up to the blank line that ends them.
					for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {}
					int n = counts.merge(path, 1, Integer::sum);
					// With proxy(503, 200), the first request for a .zip gets 503 and the second
					// gets 200. Any later request for that path, and every request for a non-.zip
					// path, also gets 200.
					int answer = path.endsWith(".zip") && n <= answers.length ? answers[n - 1] : 200;
					// A 503 sends an empty body, and the content server is not asked at all.
					byte[] body = answer == 503 ? new byte[0] : new URL(content + path).openStream().readAllBytes();
					OutputStream out = client.getOutputStream();
					// Content-Length always gives the full body length, even when only half is
					// sent, so the client sees a short read.
					out.write(("HTTP/1.1 " + (answer == 503 ? "503 Unavailable" : "200 OK") + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
					// Answer 0 sends half the body; for 1000 bytes, the first 500.
					out.write(body, 0, answer == 0 ? body.length / 2 : body.length);
					out.flush();
					// SO_LINGER with a timeout of 0 makes the close at the end of the try block
					// reset the connection instead of ending it normally.
					if (answer == 0) client.setSoLinger(true, 0);
				} catch (IOException e) {
					// The size step hangs up after the headers.
				}
			}
		}, "proxy");
		// As a daemon thread, the endless accept loop does not keep the JVM alive after the tests.
		thread.setDaemon(true);
		thread.start();
		// Publishes the proxy's address under lanrivex.server; the proxy tests set it before
		// calling downloadFirst.
		System.setProperty("lanrivex.server", "http://127.0.0.1:" + server.getLocalPort() + "/");
	}

	// Downloads the first circuit of the home list from the server set, as a user does, and waits
	// for the download's end.
	private static void downloadFirst() throws Exception {
		HomeActivity home = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		ViewGroup langs = (ViewGroup) home.findViewById(R.id.langsView);
		// Waits up to 10 s for the home list to show its three languages before starting.
		assertTrue(AppHost.waitFor(() -> langs.getChildCount() == 3, 10000));
		home.findViewById(R.id.startButton).performClick();
		View download = home.findViewById(R.id.downloadView);
		// The download view going GONE marks the end of the download, whether it succeeded or
		// failed.
		assertTrue(AppHost.waitFor(() -> download.getVisibility() == View.GONE, 30000));
	}

	@Test
	public void unzipStaysInsideItsFolder() throws Exception {
		File zip = new File(ContentManager.dataPath() + "t.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The second entry climbs out of t/ through "../"; written as named, it would land at
			// dataPath() + "out.txt".
			for (String name : new String[] {"a/b/in.txt", "../out.txt"}) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes("UTF-8"));
			}
		}
		new File(ContentManager.dataPath() + "t/").mkdirs();
		ContentManager.unzip(zip, ContentManager.dataPath() + "t/");
		assertEquals("a/b/in.txt", new String(Files.readAllBytes(new File(ContentManager.dataPath() + "t/a/b/in.txt").toPath()), "UTF-8"));
		assertFalse(new File(ContentManager.dataPath() + "out.txt").exists());
	}

	@Test
	public void imagesAndRowsOfADownload() throws Exception {
		assertFalse(ContentManager.isInstalled());
		Circuits.download(1);
		assertTrue(ContentManager.isInstalled());
		String rows2 = rows(2);
		Circuit first = Circuits.download(0);
		String rows1 = rows(1);
		// While the circuit has no image of its own, the path falls back to the shared commun/imgs
		// folder.
		assertEquals(ContentManager.dataPath() + "commun/imgs/card1.png", ContentManager.imgPathFor("card1.png", 1));
		// Once a card1.png exists under the circuit's own img folder, imgPathFor returns that file
		// instead.
		File own = new File(ContentManager.pathPathFor(1) + "img/card1.png");
		own.getParentFile().mkdirs();
		own.createNewFile();
		assertEquals(own.getPath(), ContentManager.imgPathFor("card1.png", 1));

		// Circuit 1 downloaded again (as for an update) keeps its row and the rows of circuit 2.
		first.setIsDownloaded(0);
		first.reflectToDb(false);
		Circuits.download(0);
		assertEquals(rows1, rows(1));
		assertEquals(rows2, rows(2));
	}

	@Test
	public void archiveMissingOnTheServerLeavesTheCircuitNotDownloaded() throws Exception {
		AppHost.startServer();
		// The first launch comes before circuit 9 is inserted; the second launch then lists four
		// languages, the fourth being circuit 9.
		AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		Circuit missing = new Circuit();
		missing.setUid(9);
		missing.setFilename("nothere.zip");
		missing.setLang("Nowhere");
		missing.setLangCode("fr");
		missing.reflectToDb(true);
		HomeActivity home = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		ViewGroup langs = (ViewGroup) home.findViewById(R.id.langsView);
		assertTrue(AppHost.waitFor(() -> langs.getChildCount() == 4, 10000));
		langs.getChildAt(3).performClick();
		home.findViewById(R.id.startButton).performClick();
		View download = home.findViewById(R.id.downloadView);
		assertTrue(AppHost.waitFor(() -> download.getVisibility() == View.GONE, 30000));
		// The missing archive leaves circuit 9 not downloaded, the cancel button visible and the
		// label back on its plain download text.
		assertFalse(Circuit.loadById(9).isDownloaded());
		assertEquals(View.VISIBLE, home.findViewById(R.id.cancelButton).getVisibility());
		assertEquals(home.getString(R.string.telechargement), ((TextView) home.findViewById(R.id.downloadLabel)).getText().toString());
	}

	@Test
	public void downloadWhoseSizesFailStillInstalls() throws Exception {
		// The first archive request fails with 503; per the proxy, that is the size step, which
		// hangs up after the headers. The second request, the download itself, gets the archive
		// whole.
		proxy(503, 200);
		downloadFirst();
		assertTrue(Circuit.loadById(1).isDownloaded());
		assertTrue(new File(ContentManager.pathPathFor(1) + "circuit.xml").isFile());
	}

	@Test
	public void archiveCutShortKeepsTheCircuitData() throws Exception {
		// Circuit 1 downloaded again (as for an update), its archive cut short by the network.
		Circuit first = Circuits.download(0);
		String rows1 = rows(1);
		first.setIsDownloaded(0);
		first.reflectToDb(false);
		// The size step gets the archive whole, but the download request gets only half the
		// archive and then a reset connection.
		proxy(200, 0);
		downloadFirst();
		// After the cut download, the circuit's rows and its circuit.xml from the earlier install
		// are still there, and the partial archive is gone.
		assertEquals(rows1, rows(1));
		assertTrue(new File(ContentManager.pathPathFor(1) + "circuit.xml").isFile());
		assertFalse(new File(ContentManager.dataPath() + "c1_fr.zip").exists());
	}
}
