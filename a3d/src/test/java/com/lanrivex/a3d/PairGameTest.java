/*
 * Plays the memory-pair game to both endings, a win by matching every pair and a loss by running
 * out of lives, and checks what each ending hands back to the point screen. Each test starts the
 * game from its hotspot and calls deal before any tap. miss is the shared step that spends one
 * life and checks the lives message.
 */
package com.lanrivex.a3d;

import android.content.Intent;
import android.view.ViewGroup;

import com.lanrivex.a3d.objects.Media;
import com.lanrivex.a3d.views.CardButton;
import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class PairGameTest {
	// Starts the memory game from its hotspot and deals its cards.
	private static PairActivity deal(ActivityController<PairActivity> game) {
		// The intro texts must show before start is pressed, and the 2.5 s idle gives the deal
		// time to finish before any card is tapped.
		assertTrue(AppHost.texts(game.get()).containsAll(Arrays.asList("Jeu de mémoire", "Retrouvez les paires de cartes.")));
		game.get()._startView.getStartButton().performClick();
		AppHost.idle(2500);
		return game.get();
	}

	// Two different cards: they turn back and cost a life.
	private static void miss(PairActivity game, int lifesLeft) {
		ViewGroup cards = game.findViewById(R.id.cardsLayout);
		CardButton one = (CardButton) cards.getChildAt(0), two = null;
		// Card 0 is paired with the first later card whose getPair value differs from its own, so
		// the two taps are sure to mismatch.
		for (int i = 1; two == null; i++) {
			if (((CardButton) cards.getChildAt(i)).getPair() != one.getPair()) two = (CardButton) cards.getChildAt(i);
		}
		one.performClick();
		two.performClick();
		AppHost.idle(1000);
		assertTrue(one.isEnabled() && !one.isSelected() && two.isEnabled() && !two.isSelected());
		// The message reads attentionTuAs, the count, then essais, or essai once lifesLeft is 1 or
		// less; with 4 left it ends in the plural.
		assertTrue(AppHost.texts(game).contains(game.getString(R.string.attentionTuAs) + " " + lifesLeft + " " + game.getString(lifesLeft > 1 ? R.string.essais : R.string.essai)));
	}

	@Test
	public void allPairsFoundWins() throws Exception {
		MediaActivity media = Games.open();
		Games.fire("pair");
		ActivityController<PairActivity> game = Games.start(PairActivity.class);
		ViewGroup cards = deal(game).findViewById(R.id.cardsLayout);
		// Eight cards, each with image alpha 0, so every card starts face down.
		assertEquals(8, cards.getChildCount());
		for (int i = 0; i < cards.getChildCount(); i++) assertEquals(0f, cards.getChildAt(i).findViewById(R.id.imageView).getAlpha(), 0f);

		miss(game.get(), 4);
		// A third card tapped while two wait for their comparison stays face down.
		CardButton one = (CardButton) cards.getChildAt(0), two = (CardButton) cards.getChildAt(1), third = (CardButton) cards.getChildAt(2);
		one.performClick();
		two.performClick();
		third.performClick();
		AppHost.idle(1000);
		assertFalse(third.isSelected());
		Games.matchAll(game.get());
		for (int i = 0; i < cards.getChildCount(); i++) assertFalse(cards.getChildAt(i).isEnabled());
		assertTrue(AppHost.texts(game.get()).contains(game.get().getString(R.string.tuEsUnAs)));

		// A win rewards media 1105 and asks for the star; back on the point screen, the next
		// screen it starts gets 1105 first in its bonus list.
		game.get()._rewardButton.performClick();
		Intent result = shadowOf(game.get()).getResultIntent();
		assertEquals(1105, ((Media) result.getParcelableExtra("bonus")).getUid());
		assertTrue(result.getBooleanExtra("shouldShowStar", false));
		Games.back(game);
		ArrayList<Media> bonus = shadowOf(media).getNextStartedActivity().getParcelableArrayListExtra("bonus");
		assertEquals(1105, bonus.get(0).getUid());
	}

	@Test
	public void noLifeLeftLoses() throws Exception {
		MediaActivity media = Games.open();
		Games.fire("pair");
		ActivityController<PairActivity> game = Games.start(PairActivity.class);
		deal(game);
		// Five misses count the lives down 4, 3, 2, 1, 0, and the last message uses the singular
		// string.
		for (int lifes = 4; lifes >= 0; lifes--) miss(game.get(), lifes);
		assertTrue(AppHost.texts(game.get()).contains(game.get().getString(R.string.perdu)));
		assertNull(game.get()._rewardButton);

		game.get()._endView.getExitButton().performClick();
		Intent result = shadowOf(game.get()).getResultIntent();
		assertNull(result.getParcelableExtra("bonus"));
		// The default of true means this passes only if the extra is present and false.
		assertFalse(result.getBooleanExtra("shouldShowStar", true));
		Games.back(game);
		// With no bonus, returning to the point screen starts nothing.
		assertNull(shadowOf(media).getNextStartedActivity());
	}
}
