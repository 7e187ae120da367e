package com.lanrivex.avignon3d;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.engine.ContentManager;
import com.lanrivex.avignon3d.objects.Circuit;
import com.lanrivex.avignon3d.objects.Poi;
import com.lanrivex.avignon3d.views.PoiBubbleView;
import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.ContentServer;
import com.lanrivex.stubs.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class MapTest {
	private ActivityController<MapActivity> _controller;
	private MapActivity _map;
	private ViewGroup _pois;
	private ViewGroup _mapView;

	// The map of circuit 1, shown once its tiles are in place.
	private void openMap() throws Exception {
		// Frames follow the clock, as on a device.
		ShadowChoreographer.setPaused(true);
		Circuit circuit = Circuits.download(0);
		_controller = Robolectric.buildActivity(MapActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("path", circuit)).setup();
		_map = _controller.get();
		_mapView = (ViewGroup) _map.findViewById(R.id.mapView);
		assertTrue(AppHost.waitFor(() -> _mapView.getChildCount() == 4, 5000));
		AppHost.idle(500);
		_pois = (ViewGroup) _map.findViewById(R.id.poisLayout);
	}

	private void touch(int action, float[]... points) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		long now = SystemClock.uptimeMillis();
		_map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private View bubble() {
		for (int i = 0; i < _pois.getChildCount(); i++) if (_pois.getChildAt(i) instanceof PoiBubbleView) return _pois.getChildAt(i);
		return null;
	}

	// Plays the audio point: the host gives the player its media info (5 s).
	private MediaPlayer playAudioPoint() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ContentManager.pathPathFor(1) + "audios/guide"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The player keeps a device's states: start() before prepare() is an error.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(player);
		});
		_pois.findViewWithTag(1).performClick();
		AppHost.idle(200);
		assertEquals(1, players.size());
		return players.get(0);
	}

	@Test
	public void map() throws Exception {
		openMap();
		// The 1000 x 700 map in 512 px tiles, fitted to the screen's width.
		for (int i = 0; i < 4; i++) {
			RelativeLayout.LayoutParams tile = (RelativeLayout.LayoutParams) _mapView.getChildAt(i).getLayoutParams();
			assertTrue(tile.leftMargin % 512 == 0 && tile.topMargin % 512 == 0 && ((ImageView) _mapView.getChildAt(i)).getDrawable() != null);
		}
		assertEquals(1000, _mapView.getWidth());
		float scale = _mapView.getScaleX();
		assertEquals(_map.findViewById(R.id.mainLayout).getWidth(), 1000 * scale, 1);
		// A marker per point of the first map, centred on the point (x, y are map pixels / 2).
		int[][] places = {{150, 120}, {300, 200}, {400, 100}};
		for (int tag = 0; tag < 3; tag++) {
			View marker = _pois.findViewWithTag(tag);
			assertNotNull(((BitmapDrawable) marker.getBackground()).getBitmap());
			assertEquals(places[tag][0] * 2 * scale, marker.getX() + marker.getLayoutParams().width / 2f, 1);
			assertEquals(places[tag][1] * 2 * scale, marker.getY() + marker.getLayoutParams().height / 2f, 1);
		}

		// Pinch out zooms in, up to 1.5; a drag then pans.
		touch(MotionEvent.ACTION_DOWN, new float[] {60, 200});
		for (int d = 40; d <= 200; d += 4) touch(d == 40 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE, new float[] {60, 240 - d}, new float[] {260, 240 + d});
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] {60, 40}, new float[] {260, 440});
		touch(MotionEvent.ACTION_UP, new float[] {60, 40});
		assertEquals(1.5f, _mapView.getScaleX(), 0.001f);
		int scrollX = _pois.getScrollX(), scrollY = _pois.getScrollY();
		long now = SystemClock.uptimeMillis();
		MotionEvent drag = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 160, 400, 0);
		drag.addBatch(now + 10, 100, 380, 1, 1, 0);
		_map.dispatchTouchEvent(drag);
		assertEquals(scrollX + 60, _pois.getScrollX());
		assertEquals(scrollY + 20, _pois.getScrollY());
		// The next move, with no batched sample, pans on from where the last one ended.
		touch(MotionEvent.ACTION_MOVE, new float[] {130, 390});
		assertEquals(scrollX + 30, _pois.getScrollX());
		assertEquals(scrollY + 10, _pois.getScrollY());

		// A 3D point shows its bubble, which opens the point.
		_pois.findViewWithTag(0).performClick();
		AppHost.idle(300);
		assertTrue(AppHost.texts(_map).contains("HÔTEL DE VILLE"));
		bubble().performClick();
		Intent media = shadowOf(_map).getNextStartedActivity();
		assertEquals(MediaActivity.class.getName(), media.getComponent().getClassName());
		assertEquals(1011, ((Poi) media.getParcelableExtra("poi")).getUid());

		// A video point opens the video screen.
		_pois.findViewWithTag(2).performClick();
		Intent video = shadowOf(_map).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(1013, ((Poi) video.getParcelableExtra("poi")).getUid());

		// An audio point plays, its button pulsing until the end.
		MediaPlayer player = playAudioPoint();
		assertTrue(player.isPlaying());
		View ring = ((ViewGroup) _pois.findViewWithTag(1)).getChildAt(0);
		assertTrue(ring.getScaleX() > 1);
		AppHost.idle(3000);
		assertTrue(player.isPlaying());
		assertTrue(ring.getScaleX() > 1);
		AppHost.idle(3000);
		// Ended, the player is stopped and released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(0, ring.getAlpha(), 0);

		// The POI list opens and selects a point.
		_map.findViewById(R.id.poisButton).performClick();
		AppHost.idle(500);
		assertEquals(1, _map.findViewById(R.id.poisBgView).getAlpha(), 0);
		ViewGroup previews = (ViewGroup) _map.findViewById(R.id.poisView);
		assertEquals(2, previews.getChildCount());
		previews.getChildAt(0).performClick();
		assertEquals(1011, ((Poi) shadowOf(_map).getNextStartedActivity().getParcelableExtra("poi")).getUid());

		// The second map's button shows that map (900 x 700) and its one point.
		ViewGroup maps = (ViewGroup) _map.findViewById(R.id.mapsLayout);
		assertEquals(2, maps.getChildCount());
		maps.getChildAt(1).performClick();
		assertTrue(AppHost.waitFor(() -> _mapView.getWidth() == 900, 5000));
		assertEquals(4, _mapView.getChildCount());
		AppHost.idle(300);
		assertTrue(_pois.findViewWithTag(0) != null && _pois.findViewWithTag(1) == null);
	}

	// A map of whole tiles (1024 x 512) is drawn in its two tiles, with its points.
	@Test
	public void mapOfWholeTiles() throws Exception {
		Circuit circuit = Circuits.download(0);
		ImageIO.write(new BufferedImage(1024, 512, BufferedImage.TYPE_INT_RGB), "png", new File(ContentManager.pathPathFor(1) + "maps/map1"));
		_map = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("path", circuit));
		_pois = (ViewGroup) _map.findViewById(R.id.poisLayout);
		assertTrue(AppHost.waitFor(() -> _pois.findViewWithTag(0) != null, 5000));
		assertEquals(2, ((ViewGroup) _map.findViewById(R.id.mapView)).getChildCount());
	}

	// The second map asked for while the first still loads is the one drawn, alone.
	@Test
	public void mapAskedForWhileTheFirstLoads() throws Exception {
		Circuit circuit = Circuits.download(0);
		_map = Robolectric.buildActivity(MapActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("path", circuit)).create().get();
		((ViewGroup) _map.findViewById(R.id.mapsLayout)).getChildAt(1).performClick();
		_pois = (ViewGroup) _map.findViewById(R.id.poisLayout);
		assertTrue(AppHost.waitFor(() -> _pois.findViewWithTag(0) != null, 5000));
		AppHost.idle(1000);
		assertEquals(4, ((ViewGroup) _map.findViewById(R.id.mapView)).getChildCount());
		assertNull(_pois.findViewWithTag(1));
	}

	// With the GPS giving fixes, the locator shows the user, a location stat goes to the server,
	// and the 3D point the user stands at opens "on spot".
	@Test
	public void location() throws Exception {
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		openMap();
		ContentServer server = AppHost.startServer();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(43.95016);
		fix.setLongitude(4.80625);
		shadowOf(gps).simulateLocation(fix);
		AppHost.idle(200);
		View locator = _map.findViewById(R.id.locatorView);
		View marker = _pois.findViewWithTag(0);
		assertEquals(View.VISIBLE, locator.getVisibility());
		assertEquals(marker.getX() + marker.getWidth() / 2f, locator.getX() + locator.getWidth() / 2f, 2);
		assertEquals(marker.getY() + marker.getHeight() / 2f, locator.getY() + locator.getHeight() / 2f, 2);
		assertTrue(AppHost.waitFor(() -> server.statsBodies().toString().contains("\"type\":\"location\""), 5000));

		marker.performClick();
		bubble().performClick();
		assertTrue(shadowOf(_map).getNextStartedActivity().getBooleanExtra("isOnSpot", false));

		// Left, as by home or back, the map stops the GPS; shown again, it starts it again.
		_controller.pause();
		assertFalse(shadowOf(gps).getLocationUpdateListeners().contains(_map));
		_controller.resume();
		assertTrue(shadowOf(gps).getLocationUpdateListeners().contains(_map));
	}

	// The map left for another and the point played reach the stats server.
	@Test
	public void events() throws Exception {
		openMap();
		ContentServer server = AppHost.startServer();
		playAudioPoint();
		AppHost.idle(5000);
		((ViewGroup) _map.findViewById(R.id.mapsLayout)).getChildAt(1).performClick();
		assertTrue(AppHost.waitFor(() -> server.statsBodies().toString().contains("\"type\":\"custom\""), 5000));
		assertTrue(AppHost.waitFor(() -> server.statsBodies().toString().contains("\"type\":\"poi\""), 5000));
	}
}
