package com.lanrivex.a3d;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrivex.a3d.engine.ContentManager;
import com.lanrivex.a3d.objects.Circuit;
import com.lanrivex.a3d.objects.Poi;
import com.lanrivex.a3d.views.PoiBubbleView;
import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class MapTest {
	private MapActivity _map;
	private ViewGroup _pois;

	// The map of circuit 1, shown once its image is in place.
	private void openMap() throws Exception {
		// Frames follow the clock, as on a device.
		ShadowChoreographer.setPaused(true);
		Circuit circuit = Circuits.download(0);
		_map = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("path", circuit));
		final ImageView mapView = (ImageView) _map.findViewById(R.id.mapView);
		assertTrue(AppHost.waitFor(() -> mapView.getDrawable() != null, 5000));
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
		ImageView mapView = (ImageView) _map.findViewById(R.id.mapView);
		int bitmapWidth = ((BitmapDrawable) mapView.getDrawable()).getBitmap().getWidth();
		float scale = mapView.getScaleX();
		assertEquals(_map.findViewById(R.id.mainLayout).getWidth(), bitmapWidth * scale, 1);
		// A marker per point of the first map, centred on the point (x, y are map pixels / 2).
		int[][] places = {{150, 120}, {300, 200}, {400, 100}};
		for (int tag = 0; tag < 3; tag++) {
			View marker = _pois.findViewWithTag(tag);
			assertNotNull(((BitmapDrawable) marker.getBackground()).getBitmap());
			assertEquals(places[tag][0] * 2 * bitmapWidth / 1000f * scale, marker.getX() + marker.getLayoutParams().width / 2f, 1);
			assertEquals(places[tag][1] * 2 * bitmapWidth / 1000f * scale, marker.getY() + marker.getLayoutParams().height / 2f, 1);
		}

		// Pinch out zooms in, up to 1.5; a drag then pans.
		touch(MotionEvent.ACTION_DOWN, new float[] {60, 200});
		for (int d = 40; d <= 200; d += 4) touch(d == 40 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE, new float[] {60, 240 - d}, new float[] {260, 240 + d});
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] {60, 40}, new float[] {260, 440});
		touch(MotionEvent.ACTION_UP, new float[] {60, 40});
		assertEquals(1.5f, mapView.getScaleX(), 0.001f);
		long now = SystemClock.uptimeMillis();
		MotionEvent drag = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 160, 400, 0);
		drag.addBatch(now + 10, 100, 380, 1, 1, 0);
		_map.dispatchTouchEvent(drag);
		assertEquals(60, _pois.getScrollX());
		assertEquals(20, _pois.getScrollY());
		// The next move, with no batched sample, pans on from where the last one ended.
		touch(MotionEvent.ACTION_MOVE, new float[] {130, 390});
		assertEquals(30, _pois.getScrollX());
		assertEquals(10, _pois.getScrollY());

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
		// Played to its end, the player is stopped and released.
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

		// The second map's button shows that map and its one point.
		ViewGroup maps = (ViewGroup) _map.findViewById(R.id.mapsLayout);
		assertEquals(2, maps.getChildCount());
		maps.getChildAt(1).performClick();
		assertTrue(AppHost.waitFor(() -> ((BitmapDrawable) mapView.getDrawable()).getBitmap().getWidth() == 450, 5000));
		AppHost.idle(300);
		assertNotNull(_pois.findViewWithTag(0));
		assertEquals(null, _pois.findViewWithTag(1));
	}

	// The map shown and the point played reach the Application's tracker.
	@Test
	public void events() throws Exception {
		openMap();
		playAudioPoint();
		List<Map<String, String>> hits = ((Application) RuntimeEnvironment.getApplication()).getTracker().getHits();
		assertTrue(hits.contains(event("carte", "affichage", "Centre")));
		assertTrue(hits.contains(event("poi", "lecture", "Rue des Teinturiers|Guide audio")));
	}

	private Map<String, String> event(String category, String action, String label) {
		Map<String, String> event = new HashMap<String, String>();
		event.put("category", category);
		event.put("action", action);
		event.put("label", label);
		return event;
	}
}
