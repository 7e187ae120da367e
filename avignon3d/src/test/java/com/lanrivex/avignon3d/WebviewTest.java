/*
 * Opens two WebviewActivity pages and checks each loads an existing local file. The about page
 * comes from the circuit screen's about button, and the page of media 1104 comes from an intent
 * that carries that media.
 */
package com.lanrivex.avignon3d;

import android.content.Intent;
import android.webkit.WebView;

import com.lanrivex.avignon3d.engine.CoreData;
import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class WebviewTest {
	private static String loadedFile(WebviewActivity activity) {
		String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file://") && new File(url.substring(7)).isFile());
		return url;
	}

	// The about page, from the circuit screen, and a media's page, as the 3D point opens it.
	@Test
	public void pages() throws Exception {
		PathActivity path = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), PathActivity.class).putExtra("path", Circuits.download(0)));
		path.findViewById(R.id.aboutButton).performClick();
		// The suffix is compared character for character, doubled slash included, so any change in
		// how the path is joined fails this check.
		assertTrue(loadedFile((WebviewActivity) AppHost.nextStarted(path)).endsWith("/c1//webviews/about.html"));

		Intent page = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class);
		// The first result of the uid=1104 search goes in as the "media" extra.
		page.putExtra("media", CoreData.shared(null).searchFor("Media", "medias", "uid=1104", null).get(0));
		assertTrue(loadedFile((WebviewActivity) AppHost.launch(page)).endsWith("/c1/webviews//page.html"));
	}
}
