/*
 * Plays the aim game on the 3D point of circuit 1. A shot with the first view misses, a drag that
 * turns the view onto the statue makes the next shot hit, and the win adds one bonus badge.
 * Winning a second time must not add a second bonus. This is checked through the bonus list that
 * the star menu button passes to the activity it starts.
 */
package com.lanrivex.a3d;

import android.view.View;
import android.widget.TextView;

import com.lanrivex.a3d.objects.Media;
import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class AimGameTest {
	@Test
	public void missThenHitTheTarget() throws Exception {
		MediaActivity media = Games.open();
		Games.fire("aim");
		assertTrue(AppHost.texts(media).containsAll(Arrays.asList("Trouvez la statue", "Visez la statue avec le viseur.")));
		media._startView.getStartButton().performClick();
		AppHost.idle(500);
		View play = media.findViewById(R.id.gamePlayButton);
		assertTrue(AppHost.texts(media).contains(media.getString(R.string.positionneViseur)));
		assertTrue(play.isShown() && media.findViewById(R.id.topBarView).isShown());

		// The view looks straight down: the statue (left face) is far from the sight.
		play.performClick();
		AppHost.idle(500);
		assertTrue(AppHost.texts(media).contains(media.getString(R.string.rateAim)));
		// The miss message lasts only a while: 2.5 s later it is gone and the play button is still
		// there for another shot.
		AppHost.idle(2500);
		assertFalse(AppHost.texts(media).contains(media.getString(R.string.rateAim)));
		assertTrue(play.isShown());

		// A drag right and down by 90° each brings the left face's centre to the sight.
		Games.drag(media._renderView, 90 / media.TOUCH_SCALE_FACTOR, 90 / media.TOUCH_SCALE_FACTOR);
		play.performClick();
		AppHost.idle(500);
		assertTrue(AppHost.texts(media).contains(media.getString(R.string.bravoAim)) && media._rewardButton.isShown());
		// The star menu badge counts the bonuses won so far.
		assertEquals("1", ((TextView) media.getStarMenuButton().findViewById(R.id.badgeLabel)).getText().toString());
		assertFalse(play.isShown());

		// Won again, the game gives no second bonus.
		media._endView.getExitButton().performClick();
		AppHost.idle(500);
		Games.fire("aim");
		media._startView.getStartButton().performClick();
		AppHost.idle(500);
		// No drag this time: the view still faces the statue from the first win.
		play.performClick();
		AppHost.idle(500);
		assertTrue(AppHost.texts(media).contains(media.getString(R.string.bravoAim)));
		media._endView.getExitButton().performClick();
		AppHost.idle(500);
		media.getStarMenuButton().performClick();
		// The star menu hands its bonus list to the next activity. A single entry, uid 1107 (the
		// aim media), shows the second win added nothing.
		ArrayList<Media> bonus = shadowOf(media).getNextStartedActivity().getParcelableArrayListExtra("bonus");
		assertEquals(1, bonus.size());
		assertEquals(1107, bonus.get(0).getUid());
	}
}
