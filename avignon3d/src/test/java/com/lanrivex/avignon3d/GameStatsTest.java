package com.lanrivex.avignon3d;

import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.ContentServer;
import com.lanrivex.stubs.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class GameStatsTest {
	// Plays the game of this type from its hotspot and leaves it by its back button.
	private static void playAndLeave(String type, Class<? extends GameBaseActivity> activity) {
		Games.fire(type);
		ActivityController<? extends GameBaseActivity> game = Games.start(activity);
		game.get()._backButton.performClick();
		Games.back(game);
	}

	// True once the stats server holds the media stat of this game.
	private static boolean hasStat(ContentServer server, String id, String type) {
		for (String body : server.statsBodies()) {
			if (body.contains("\"type\":\"media\"") && body.contains("\"id\":\"" + id + "\"") && body.contains("\"type\":\"" + type + "\"")) return true;
		}
		return false;
	}

	@Test
	public void playedGamesReachTheStatsServer() throws Exception {
		MediaActivity media = Games.open();
		ContentServer server = AppHost.startServer();
		playAndLeave("pair", PairActivity.class);
		playAndLeave("sizeguess", SizeGuessActivity.class);

		// The aim game ends when it is won and left.
		Games.fire("aim");
		media._startView.getStartButton().performClick();
		AppHost.idle(500);
		Games.drag(media._renderView, 90 / media.TOUCH_SCALE_FACTOR, 90 / media.TOUCH_SCALE_FACTOR);
		media.findViewById(R.id.gamePlayButton).performClick();
		AppHost.idle(500);
		media._endView.getExitButton().performClick();

		assertTrue(AppHost.waitFor(() -> hasStat(server, "1151", "pair") && hasStat(server, "1152", "sizeguess") && hasStat(server, "1153", "aim"), 10000));
	}
}
