/*
 * Checks that each of the three games of the 3D point sends an analytics hit with category
 * "media", the game type as action and its label as label. Pair and sizeguess are opened and left
 * through Games.start and Games.back, while aim only has its hotspot fired. The hits are read from
 * the tracker of the app's Application.
 */
package com.lanrivex.a3d;

import com.lanrivex.stubs.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class GameEventsTest {
	// Plays the game of this type from its hotspot and leaves it by its back button.
	private static void playAndLeave(String type, Class<? extends GameBaseActivity> activity) {
		Games.fire(type);
		ActivityController<? extends GameBaseActivity> game = Games.start(activity);
		// The back button finishes the game, which Games.back requires before it returns the
		// result.
		game.get()._backButton.performClick();
		Games.back(game);
	}

	/**
	 * Hits are compared as whole maps, so keys and values must match exactly.
	 */
	private static Map<String, String> event(String action, String label) {
		Map<String, String> event = new HashMap<String, String>();
		event.put("category", "media");
		event.put("action", action);
		event.put("label", label);
		return event;
	}

	@Test
	public void playedGamesAreSentToAnalytics() throws Exception {
		MediaActivity media = Games.open();
		playAndLeave("pair", PairActivity.class);
		playAndLeave("sizeguess", SizeGuessActivity.class);
		Games.fire("aim");
		List<Map<String, String>> hits = ((Application) media.getApplication()).getTracker().getHits();
		assertTrue(hits.contains(event("pair", "Mémoire")));
		assertTrue(hits.contains(event("sizeguess", "Hauteur")));
		assertTrue(hits.contains(event("aim", "Viser")));
	}
}
