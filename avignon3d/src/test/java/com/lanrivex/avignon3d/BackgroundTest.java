// The app in the background: after 4 s the shared image cache is freed and the unsent stats are
// saved, then restored on return; back within 4 s, nothing is freed or restored.
package com.lanrivex.avignon3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanrivex.avignon3d.engine.ImageUtils;
import com.lanrivex.avignon3d.engine.IzzyStatsTracker;
import com.lanrivex.avignon3d.objects.BaseStat;
import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.ContentServer;
import com.lanrivex.stubs.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(HostRunner.class)
public class BackgroundTest {
	@Test
	public void cacheFreedAndStatsKeptAfterFourSecondsInBackground() throws Exception {
		ContentServer server = AppHost.startServer();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		File png = new File(home.get().getFilesDir(), "img.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageUtils.shared(home.get()).setImage(new ImageView(home.get()), png.getPath());
		LruCache<String, Bitmap> cache = ReflectionHelpers.getField(ImageUtils.shared(home.get()), "_cacheManager");

		home.pause();
		AppHost.idle(3000);
		home.resume();
		AppHost.idle(2000);
		assertNotNull(cache.get(png.getPath()));

		home.pause();
		AppHost.idle(4100);
		assertEquals(0, cache.size());
		// A stat tracked in the background, after the save, is kept as well.
		IzzyStatsTracker.shared().track(BaseStat.screen("Home", 0, 0));

		// The Home stats, tracked offline, reach the server once back online.
		shadowOf(cm).setActiveNetworkInfo(online);
		home.resume();
		assertEquals(3, HomeTest.homeStats(server, 3).size());
	}
}
