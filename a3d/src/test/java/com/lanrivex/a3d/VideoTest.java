/*
 * Tests VideoActivity, opened from a circuit screen, by driving its VideoView through Robolectric
 * shadows. The test finds the video file and calls the view's prepared and completion listeners by
 * hand with a shadow player. tap() sends a finger press and release at a view's centre, so the
 * seek bar and the controls react as they would to touch. The test then checks play, pause,
 * seeking, hiding and showing the controls, and the activity closing at the end.
 */
package com.lanrivex.a3d;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.lanrivex.a3d.engine.ContentManager;
import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class VideoTest {
	// A tap where the view is, as a finger gives it.
	private static void tap(VideoActivity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Uses the view's position in the window, because the events go to the activity's window
		// and not to the view.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The release comes 50 ms after the press, and the idle after it lets the click and any
		// fades run.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle(300);
	}

	// The circuit's video point, from the circuit screen's strip: it plays, pauses, seeks, shows
	// and hides its controls, and closes at the end.
	@Test
	public void video() throws Exception {
		PathActivity path = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), PathActivity.class).putExtra("path", Circuits.download(0)));
		((ViewGroup) path.findViewById(R.id.poisView)).getChildAt(1).performClick();
		VideoActivity video = (VideoActivity) AppHost.nextStarted(path);
		AppHost.idle(300);
		VideoView videoView = (VideoView) video.findViewById(R.id.videoView);
		String file = ContentManager.videosPathFor("clip.mp4", 1);
		assertEquals(file, shadowOf(videoView).getVideoPath());
		assertTrue(new File(file).isFile());

		// The host's player prepares the 10 s video.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(10000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(file);
		player.prepare();
		shadowOf(videoView).getOnPreparedListener().onPrepared(player);
		SeekBar slider = (SeekBar) video.findViewById(R.id.progressSlider);
		// The slider's maximum is the video's duration in milliseconds.
		assertEquals(10000, slider.getMax());
		assertTrue(videoView.isPlaying());

		video.findViewById(R.id.playButton).performClick();
		assertFalse(videoView.isPlaying());
		// Tapping the slider's centre seeks there: the view's position equals the slider's
		// progress, and playback resumes.
		tap(video, slider);
		assertTrue(slider.getProgress() > 0);
		assertEquals(slider.getProgress(), videoView.getCurrentPosition());
		assertTrue(videoView.isPlaying());

		View controls = video.findViewById(R.id.controlsLayout);
		// A tap on the video hides the controls (alpha 0), and a second tap shows them again
		// (alpha 1).
		tap(video, videoView);
		assertEquals(0, controls.getAlpha(), 0);
		tap(video, videoView);
		assertEquals(1, controls.getAlpha(), 0);

		// Completion of the video finishes the activity.
		shadowOf(videoView).getOnCompletionListener().onCompletion(player);
		assertTrue(video.isFinishing());
	}
}
