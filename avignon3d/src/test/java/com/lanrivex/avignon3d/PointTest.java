package com.lanrivex.avignon3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrivex.avignon3d.engine.ContentManager;
import com.lanrivex.avignon3d.objects.Media;
import com.lanrivex.avignon3d.objects.Poi;
import com.lanrivex.avignon3d.views.AudioSlideView;
import com.lanrivex.avignon3d.views.MediaBonusView;
import com.lanrivex.avignon3d.views.MediaButton;
import com.lanrivex.avignon3d.views.TimeTravelView;
import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.ContentServer;
import com.lanrivex.stubs.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The 3D point screen (MediaActivity), its hotspots, the star menu and the bonus panorama
// (PanoActivity), on the content stand-in's circuit 1, with the GL stand-in doing the GL thread's part.
@RunWith(HostRunner.class)
public class PointTest {
	// The device's rotation-vector sensor, added by the host.
	static SensorManager sensors() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		if (sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) == null) shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		return sensors;
	}

	// The 3D point 1011 of the downloaded circuit 1, once its loading view has gone (it stays up
	// for 2 s of the device's clock, which runs in real time).
	static MediaActivity open() throws Exception {
		sensors();
		final MediaActivity media = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class).putExtra("poi", Poi.loadById(1011)));
		assertTrue(media._loadingView.isShown());
		Thread.sleep(2000);
		assertTrue(AppHost.waitFor(() -> media._loadingView.getParent() == null, 6000));
		return media;
	}

	// The host's rotation-vector reading: the device turned by angle degrees about its x axis.
	static void tilt(float angle) {
		SensorManager sensors = sensors();
		double half = Math.toRadians(angle) / 2;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)).setValues(new float[] { (float) Math.sin(half), 0, 0, (float) Math.cos(half) }).setTimestamp(1).build());
		AppHost.idle(100);
	}

	// A finger on the view: a tap, or a drag by (dx, dy) px.
	static void touch(View view, float dx, float dy) {
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
		view.dispatchTouchEvent(event);
		if (dx != 0 || dy != 0) {
			event = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0);
			event.addBatch(20, 100 + dx, 100 + dy, 1, 1, 0);
			view.dispatchTouchEvent(event);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
		AppHost.idle(300);
	}

	// A finger taps the layout at (x, y).
	static void tap(ViewGroup layout, float x, float y) {
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle(500);
	}

	// Two fingers spreading apart on the view.
	static void pinch(View view) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 200, 0));
		for (int step = 0; step < 5; step++) {
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = 60 - 30 * step;
			at[1].x = 260 + 30 * step;
			at[0].y = at[1].y = 200;
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN : step < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_POINTER_UP;
			view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * step, action | (step == 0 || step == 4 ? 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : 0), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 60, 200, 0));
		AppHost.idle(300);
	}

	static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return (T) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	static MediaButton button(MediaActivity media, String name) {
		for (MediaButton button : media.getBtnMediasList()) if (button.getMedia().getName().equals(name)) return button;
		return null;
	}

	@Test
	public void panorama() throws Exception {
		Circuits.download(0);
		MediaActivity media = open();
		// First visit: the tutorial follows a drag (0.28° a pixel), a pinch and a tap.
		assertTrue(AppHost.texts(media).contains("Glissez pour pivoter"));
		assertEquals(1, media.getStarMenuButton().getAlpha(), 0);
		MediaButton commentary = button(media, "Commentaire"), memory = button(media, "Mémoire");
		float y = commentary.getY();
		touch(media._renderView, 1, 330);
		assertNotEquals(y, commentary.getY(), 1);
		assertEquals(1, commentary.getAlpha(), 0);
		assertEquals(0, memory.getAlpha(), 0);
		assertTrue(AppHost.texts(media).contains("Écartez pour zoomer"));
		pinch(media._renderView);
		assertTrue(media._deviceAttitude.getScaleFactor() < 1);
		assertTrue(AppHost.texts(media).contains("Touchez pour faire disparaître"));
		// The dial's second layer shows its own hotspots.
		((View) withText(media.getMainLayout(), "En 1900").getParent()).performClick();
		AppHost.idle(600);
		assertEquals(0, commentary.getAlpha(), 0);
		assertEquals(1, memory.getAlpha(), 0);
		touch(media._renderView, 0, 0);
		assertEquals(0, media.getStarMenuButton().getAlpha(), 0);
		assertFalse(AppHost.texts(media).contains("Touchez pour faire disparaître"));
		touch(media._renderView, 0, 0);
		assertEquals(1, media.getStarMenuButton().getAlpha(), 0);
		float x = memory.getX();
		// The device held upright turns the view.
		tilt(90);
		assertNotEquals(x, memory.getX(), 1);
		// A diagonal drag on the dial turns its bar by 45°, halfway from the first layer to the second.
		TimeTravelView dial = find(media.getMainLayout(), TimeTravelView.class);
		float at = dial.getWidth() * 0.3f;
		dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at, at, 0));
		dial.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, at, at, 0));
		assertEquals(0.5f, media._renderView._renderer.getAlpha(), 0.01f);
		// On a dial of two layers, the second one's (left) button becomes the active one.
		TimeTravelView two = new TimeTravelView(media, (opacity, animated) -> {}, new ArrayList<String>(Arrays.asList("A", "B")));
		two.findViewWithTag(1).performClick();
		AppHost.idle(600);
		assertTrue(two.findViewWithTag(1).isSelected() && !two.findViewWithTag(0).isSelected());
		// Second visit: no tutorial.
		media.finish();
		media = open();
		assertEquals(View.GONE, media.findViewById(R.id.tutoLabel).getVisibility());
	}

	@Test
	public void hotspots() throws Exception {
		Circuits.download(0);
		String audios = ContentManager.pathPathFor(1) + "audios/";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audios + "commentary"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audios + "music"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaActivity media = open();
		// The commentary's hotspot under the sight: its name shows, then a countdown plays it,
		// with its diapos and their thumbnails.
		touch(media._renderView, 1, 356);
		assertTrue(AppHost.texts(media).contains("COMMENTAIRE"));
		AppHost.idle(3500);
		AudioSlideView audio = find(media.getMainLayout(), AudioSlideView.class);
		assertEquals(3, ((ViewPager) audio.findViewById(R.id.slidesView)).getAdapter().getCount());
		ViewGroup thumbs = audio.findViewById(R.id.thumbsView);
		assertEquals(3, thumbs.getChildCount());
		thumbs.getChildAt(2).performClick();
		assertTrue(AppHost.texts(media).contains("Vue 3"));
		SeekBar progress = audio.findViewById(R.id.progressSlider);
		assertTrue(progress.getProgress() > 0);
		audio.getCloseButton().performClick();
		AppHost.idle(300);
		assertNull(find(media.getMainLayout(), AudioSlideView.class));
		// Turned by 0.28° a pixel: the music (at 300°), tapped, plays unseen; the film (at 90°)
		// and the page (at 150°) open their screens.
		touch(media._renderView, 1071, 1);
		MediaButton music = button(media, "Musique");
		music.performClick();
		AppHost.idle(1000);
		// Once its on-air icon is shown, the playing button pulses (its ring is the last layer).
		assertTrue(music.getChildAt(music.getChildCount() - 1).getScaleX() > 1);
		audio = find(media.getMainLayout(), AudioSlideView.class);
		assertFalse(audio.isShown());
		assertTrue(((SeekBar) audio.findViewById(R.id.progressSlider)).getProgress() > 0);
		touch(media._renderView, -750, 1);
		button(media, "Film").performClick();
		Intent video = shadowOf(media).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(1103, ((Media) video.getParcelableExtra("media")).getUid());
		touch(media._renderView, 214, 1);
		button(media, "En savoir plus").performClick();
		Intent page = shadowOf(media).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1104, ((Media) page.getParcelableExtra("media")).getUid());
	}

	@Test
	public void hiddenHotspotLetsTheTapThrough() throws Exception {
		Circuits.download(0);
		MediaActivity media = open();
		// The front face's hotspots left of the dial, none under the sight; on the third layer the
		// hidden commentary lies over the shown aim game.
		touch(media._renderView, -75, 250);
		((View) withText(media.getMainLayout(), "En 1350").getParent()).performClick();
		AppHost.idle(600);
		MediaButton commentary = button(media, "Commentaire"), aim = button(media, "Viser");
		assertEquals(0, commentary.getAlpha(), 0);
		assertEquals(1, aim.getAlpha(), 0);
		// A tap on the hidden button alone opens nothing: it reaches the panorama, which hides the
		// controls; a tap on the panorama shows them again, and the next frame hides the other layers'.
		tap(media.getMainLayout(), commentary.getX() + commentary.getWidth() / 2f, commentary.getY() + 5);
		assertNull(media._startView);
		assertNull(shadowOf(media).getNextStartedActivity());
		assertEquals(0, aim.getAlpha(), 0);
		touch(media._renderView, 0, 0);
		touch(media._renderView, 1, 1);
		assertEquals(0, commentary.getAlpha(), 0);
		// A tap at the centre of the shown button, under the hidden one, starts the aim game.
		tap(media.getMainLayout(), aim.getX() + aim.getWidth() / 2f, aim.getY() + aim.getHeight() / 2f);
		assertTrue(media._startView.isShown());
	}

	@Test
	public void starMenu() throws Exception {
		Circuits.download(0);
		MediaActivity media = open();
		touch(media._renderView, 1, 300);
		button(media, "Commentaire").performClick();
		media.getStarMenuButton().performClick();
		Intent menuIntent = shadowOf(media).peekNextStartedActivity();
		StarMenuActivity menu = (StarMenuActivity) AppHost.nextStarted(media);
		AppHost.idle(300);
		GridView grid = menu.findViewById(R.id.mediasView);
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals(menu.getResources().getColor(R.color.green), ((TextView) withText(grid, "Commentaire")).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) withText(grid, "Film")).getCurrentTextColor());
		grid.performItemClick(withText(grid, "Mémoire"), 3, 1105);
		assertTrue(menu.isFinishing());
		shadowOf(media).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		Intent game = shadowOf(media).getNextStartedActivity();
		assertEquals(PairActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(1105, ((Media) game.getParcelableExtra("media")).getUid());
		// The game, won, returns its bonus: the menu shows it, and the bonus opens its panorama.
		shadowOf(media).receiveResult(game, Activity.RESULT_OK, new Intent().putExtra("bonus", (Media) game.getParcelableExtra("media")).putExtra("shouldShowStar", true));
		menuIntent = shadowOf(media).peekNextStartedActivity();
		menu = (StarMenuActivity) AppHost.nextStarted(media);
		find(menu.getWindow().getDecorView(), MediaBonusView.class).performClick();
		shadowOf(media).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		Intent pano = shadowOf(media).getNextStartedActivity();
		assertEquals(PanoActivity.class.getName(), pano.getComponent().getClassName());
		assertEquals(1105, ((Media) pano.getParcelableExtra("media")).getUid());
	}

	@Test
	public void bonusPanorama() throws Exception {
		Circuits.download(0);
		sensors();
		ActivityController<PanoActivity> screen = Robolectric.buildActivity(PanoActivity.class, new Intent(RuntimeEnvironment.getApplication(), PanoActivity.class).putExtra("media", Media.loadById(1105))).setup();
		PanoActivity pano = screen.get();
		AppHost.idle(300);
		assertEquals(1305, pano._currentBack.getUid());
		float roll = pano._deviceAttitude.zRotation();
		tilt(90);
		assertNotEquals(roll, pano._deviceAttitude.zRotation(), 1);
		// Paused, the screen takes no sensor reading; resumed, it takes them again.
		screen.pause();
		tilt(0);
		assertNotEquals(roll, pano._deviceAttitude.zRotation(), 1);
		screen.resume();
		tilt(0);
		assertEquals(roll, pano._deviceAttitude.zRotation(), 1);
		touch(pano._renderView, 10, 10);
		assertTrue(pano._deviceAttitude.getX() > 0);
		pinch(pano._renderView);
		assertTrue(pano._deviceAttitude.getScaleFactor() < 1);
		pano.findViewById(R.id.backButton).performClick();
		assertTrue(pano.isFinishing());
	}

	@Test
	public void hotspotWithoutOnAirImageClearsItsAnimations() throws Exception {
		Media audio = new Media();
		audio.setType("audio");
		MediaButton button = new MediaButton(RuntimeEnvironment.getApplication(), audio, null);
		int size = button.getLayoutParams().width;
		button.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
		button.layout(0, 0, size, size);
		// Its children: the disc, the icon, the countdown label, the ring.
		View icon = button.getChildAt(1), ring = button.getChildAt(3);
		TextView countdown = (TextView) button.getChildAt(2);
		button.launchAnimation(1);
		AppHost.idle(300);
		assertEquals(0.6f, ring.getAlpha(), 0.01f);
		button.clearAnimation(1);
		AppHost.idle(300);
		assertEquals(0, ring.getAlpha(), 0);
		button.launchAnimation(2);
		AppHost.idle(300);
		assertEquals("3", countdown.getText().toString());
		assertEquals(0, icon.getAlpha(), 0);
		button.clearAnimation(2);
		AppHost.idle(300);
		assertEquals("", countdown.getText().toString());
		assertEquals(1, icon.getAlpha(), 0);
		button.launchAnimation(2);
		AppHost.idle(300);
		assertEquals(0, icon.getAlpha(), 0);
		button.clearAnimation(3);
		AppHost.idle(300);
		assertEquals(1, icon.getAlpha(), 0);
	}

	@Test
	public void stats() throws Exception {
		Circuits.download(0);
		ContentServer server = AppHost.startServer();
		ActivityController<MediaActivity> media = Robolectric.buildActivity(MediaActivity.class, new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class).putExtra("poi", Poi.loadById(1011))).setup();
		media.pause().stop();
		ActivityController<PanoActivity> pano = Robolectric.buildActivity(PanoActivity.class, new Intent(RuntimeEnvironment.getApplication(), PanoActivity.class).putExtra("media", Media.loadById(1105))).setup();
		pano.pause().stop();
		assertTrue(AppHost.waitFor(() -> server.statsBodies().stream().anyMatch(body -> body.contains("\"type\":\"poi\"")), 5000));
		assertTrue(AppHost.waitFor(() -> server.statsBodies().stream().anyMatch(body -> body.contains("\"type\":\"media\"")), 5000));
	}
}
