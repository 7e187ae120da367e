/*
 * Tests that winning the memory game and the size guess gives rewards. Each test first opens a
 * media screen with Games.open, then plays games through the Games helpers and returns to it. The
 * checks are the star badge on that screen's star menu button, the bonus view the star menu shows
 * and the panorama that bonus opens. winPairs plays one memory game to a win and leaves it by the
 * exit button or by the reward button.
 */
package com.lanrivex.a3d;

import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivex.a3d.objects.Media;
import com.lanrivex.a3d.views.MediaBonusView;
import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class RewardsTest {
	// Wins the memory game, then leaves by its exit or its reward button.
	private static void winPairs(boolean byReward) {
		Games.fire("pair");
		ActivityController<PairActivity> game = Games.start(PairActivity.class);
		game.get()._startView.getStartButton().performClick();
		// Lets 2500 ms of queued work run between the start click and the matches, so the board is
		// in place when Games.matchAll plays it.
		AppHost.idle(2500);
		Games.matchAll(game.get());
		(byReward ? game.get()._rewardButton : game.get()._endView.getExitButton()).performClick();
		Games.back(game);
	}

	@Test
	public void wonGameGivesItsBonusPanorama() throws Exception {
		MediaActivity media = Games.open();
		winPairs(false);
		// One win so far, so the badge label reads "1".
		assertEquals("1", ((TextView) media.getStarMenuButton().findViewById(R.id.badgeLabel)).getText().toString());

		// Won again, the game gives no second bonus; its reward opens the star menu.
		winPairs(true);
		ActivityController<StarMenuActivity> menu = Games.start(StarMenuActivity.class);
		ViewGroup layout = menu.get().findViewById(R.id.mainLayout);
		// The bonus view is taken as the last child of the star menu's main layout.
		MediaBonusView bonus = (MediaBonusView) layout.getChildAt(layout.getChildCount() - 1);
		// The game has been won twice, yet the menu still receives only one bonus.
		assertEquals(1, menu.get().getIntent().getParcelableArrayListExtra("bonus").size());
		assertEquals(1105, bonus.getMedia().getUid());
		assertTrue(AppHost.texts(menu.get()).contains("Vue bonus"));

		// Clicking the bonus and going back from the menu leaves a PanoActivity whose "media"
		// extra is the same bonus, uid 1105.
		bonus.performClick();
		Games.back(menu);
		PanoActivity pano = Games.start(PanoActivity.class).get();
		assertEquals(1105, ((Media) pano.getIntent().getParcelableExtra("media")).getUid());
	}

	@Test
	public void twoGamesWonShowTwoStars() throws Exception {
		MediaActivity media = Games.open();
		winPairs(false);
		Games.fire("sizeguess");
		ActivityController<SizeGuessActivity> game = Games.start(SizeGuessActivity.class);
		// 42 is the exact answer in SizeGuessTest, so this second game is also won and the badge
		// reaches "2".
		SizeGuessTest.guess(game.get(), 42);
		game.get()._endView.getExitButton().performClick();
		Games.back(game);
		assertEquals("2", ((TextView) media.getStarMenuButton().findViewById(R.id.badgeLabel)).getText().toString());
	}
}
