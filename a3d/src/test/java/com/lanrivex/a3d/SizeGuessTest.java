/*
 * Tests for the size guess game that move its slider with touch events sent to the content layout.
 * open() starts the game and checks its ruler and start value. guess() then drags the slider to a
 * size and presses play. A miss leaves the game open for another try. A close or exact guess ends
 * it, and its reward button returns the bonus media.
 */
package com.lanrivex.a3d;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivex.a3d.objects.Media;
import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class SizeGuessTest {
	// Opens the size guess from its hotspot: the ruler runs from 0 to 100 m and the slider starts
	// at 10 m.
	private static SizeGuessActivity open() throws Exception {
		Games.open();
		Games.fire("sizeguess");
		SizeGuessActivity game = Games.start(SizeGuessActivity.class).get();
		ViewGroup ruler = game.findViewById(R.id.rulerView);
		// Child 0 is skipped: the ticks start at child 1, tagged 0, and the last child is tagged
		// 100.
		assertEquals(0, ruler.getChildAt(1).getTag());
		assertEquals(100, ruler.getChildAt(ruler.getChildCount() - 1).getTag());
		assertEquals("10", ((TextView) game.findViewById(R.id.sizeLabel)).getText().toString());
		// Both laid out on opening, before any validation: the ticks and the start value.
		assertTrue(ruler.getChildAt(1).getWidth() > 0 && game.findViewById(R.id.sizeLabel).getWidth() > 0);
		return game;
	}

	// The finger takes the slider to this size, in steps that stay on the slider, and validates.
	static void guess(SizeGuessActivity game, int size) {
		View ruler = game.findViewById(R.id.rulerView), slider = game.findViewById(R.id.sliderButton);
		ViewGroup content = game.findViewById(R.id.contentLayout);
		// The drag starts at the slider's centre, where a finger would press it.
		float x = slider.getX() + slider.getWidth() / 2f, y = slider.getY() + slider.getHeight() / 2f;
		// Maps a size to x as the ruler's left edge plus (size + 0.5) hundredths of its width. For
		// a 1000 px ruler and size 42, that is ruler.getX() + 425, the middle of the 42 m step.
		float to = ruler.getX() + (size + 0.5f) * ruler.getWidth() / 100f;
		long t = SystemClock.uptimeMillis();
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Each step moves a quarter of the slider's width, so the finger never leaves the slider.
		// Math.min and Math.max clamp the last step to exactly `to`, so the loop ends.
		while (x != to) {
			x = x < to ? Math.min(to, x + slider.getWidth() / 4f) : Math.max(to, x - slider.getWidth() / 4f);
			content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// Lets the slider settle before play is pressed, and lets the result appear after.
		AppHost.idle(500);
		game.findViewById(R.id.playButton).performClick();
		AppHost.idle(500);
	}

	@Test
	public void missThenCloseGuessWins() throws Exception {
		SizeGuessActivity game = open();
		// 10 m is a miss: the retry text shows and there is still no end view.
		guess(game, 10);
		assertTrue(AppHost.texts(game).contains(game.getString(R.string.rateEssayeEncore)));
		assertNull(game._endView);

		// 44 m against the 42 m answer counts as close. The game wins and shows both numbers.
		guess(game, 44);
		assertTrue(AppHost.texts(game).contains(game.getString(R.string.pasMalCompas)));
		assertTrue(AppHost.texts(game).contains(game.getString(R.string.tuAsRepondu) + " 44 " + game.getString(R.string.metres) + "\n" + game.getString(R.string.reponseEst) + " 42 " + game.getString(R.string.metres)));
		game._rewardButton.performClick();
		Intent result = shadowOf(game).getResultIntent();
		// The reward button returns media 1106 as the bonus, with shouldShowStar true.
		assertEquals(1106, ((Media) result.getParcelableExtra("bonus")).getUid());
		assertTrue(result.getBooleanExtra("shouldShowStar", false));
	}

	@Test
	public void exactGuessWins() throws Exception {
		SizeGuessActivity game = open();
		guess(game, 42);
		assertTrue(AppHost.texts(game).contains(game.getString(R.string.parfaitBonneReponse)));
	}
}
