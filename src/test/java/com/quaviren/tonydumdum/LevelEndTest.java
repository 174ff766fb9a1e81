/*
 * Plays levels on the real board through PlayLevelTest's helpers, then drives the screens that
 * follow: LevelCompleteActivity after a win, LevelFailedActivity after giving up on the
 * out-of-moves popup. Each screen is built from the intent that the previous one started, as
 * nextActivity reports it. The tests therefore check both what each screen shows and the intents
 * and session values it passes on.
 */
package com.quaviren.tonydumdum;

import static com.quaviren.tonydumdum.PlayLevelTest.chips;
import static com.quaviren.tonydumdum.PlayLevelTest.idle;
import static com.quaviren.tonydumdum.PlayLevelTest.nest;
import static com.quaviren.tonydumdum.PlayLevelTest.nextActivity;
import static com.quaviren.tonydumdum.PlayLevelTest.playLevel;
import static com.quaviren.tonydumdum.PlayLevelTest.set;
import static com.quaviren.tonydumdum.PlayLevelTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaviren.constants.ActivityConstants;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.SessionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The screens after a level won and a level lost by play. */
@RunWith(RobolectricTestRunner.class)
public class LevelEndTest {

    @Test
    public void nextFromAWonLevelStartsTheBoardOnTheNextLevel() {
        // Chips are written before each swipe so that the outcome does not rest on the random
        // board.
        ColorGameActivity game = playLevel(1);
        nest(game, 0, 2).getPlanet().setNewNumber("3");
        chips(game, 1, "9", "9", "6", "9", "9");
        swipe(game, 0, 2, 0, 1);
        Intent won = nextActivity();
        // If the first swap did not end the level, a second prepared swap must; either way a win
        // intent is expected.
        if (won == null) {
            chips(game, 4, "1", "3");
            swipe(game, 4, 0, 1, 0);
            won = nextActivity();
        }
        LevelCompleteActivity complete = Robolectric.buildActivity(LevelCompleteActivity.class, won).setup().get();
        // The complete screen names the level just won, not the next one.
        assertEquals("Level 1", ((TextView) complete.findViewById(R.id.lblLevel)).getText().toString());

        // The interstitial (the stand-in dismisses it at once) comes first, then the next level.
        complete.findViewById(R.id.btnNext).performClick();
        Intent next = nextActivity();
        assertNotNull("Next started nothing", next);
        assertEquals(ColorGameActivity.class.getName(), next.getComponent().getClassName());
        // Next also advances the session's SelectedLevel.
        assertEquals(2, SessionHelper.getAttribute("SelectedLevel"));
        ColorGameActivity level2 = Robolectric.buildActivity(ColorGameActivity.class, next).setup().get();
        // Time is let pass so that the delayed intro popup is shown before it is looked up.
        idle(3000);
        Fragment intro = level2.getSupportFragmentManager().findFragmentByTag("PopupWindowNextLevel");
        assertEquals("Level 2", ((TextView) intro.getView().findViewById(R.id.next_head_lvl)).getText().toString());
    }

    @Test
    public void failedScreenTicksTheTargetMetAndCrossesTheOneMissed() {
        // Level 2 wants 4 ice cells and 2 stones (bottom row 4S44S4). Three 3s lined up on a stone
        // hit it; two hits break it. The fourth of these swaps is the level's last.
        ColorGameActivity game = playLevel(2);
        for (int i = 0; i < 4; i++) {
            // Rounds 0 and 1 hit the stone at index 1, and rounds 2 and 3 the stone at index 4:
            // two hits each, so both stones break.
            int stone = i < 2 ? 1 : 4;
            // The move counters are set just before the fourth swap, so that swap spends the last
            // move and the out-of-moves popup follows.
            if (i == 3) {
                set(game, "_targetMove", 0);
                set(game, "_swapCount", 1);
            }
            nest(game, 2, stone).getPlanet().setNewNumber("3");
            nest(game, 3, stone).getPlanet().setNewNumber("1");
            nest(game, 4, stone).getPlanet().setNewNumber("3");
            nest(game, 3, stone - 1).getPlanet().setNewNumber("3");
            swipe(game, 3, stone - 1, 1, 0);
        }
        // Giving up on the out-of-moves popup is what starts the failed screen.
        game.getSupportFragmentManager().findFragmentByTag("PopupWindowOutOfMoves")
                .getView().findViewById(R.id.btnGiveUp).performClick();
        Intent lost = nextActivity();
        assertEquals(LevelFailedActivity.class.getName(), lost.getComponent().getClassName());

        ActivityController<LevelFailedActivity> screen = Robolectric.buildActivity(LevelFailedActivity.class, lost).setup();
        Activity failed = screen.get();
        View first = failed.findViewById(R.id.tgtView1);
        ViewGroup rows = (ViewGroup) first.getParent();
        // The stone target's row is not looked up by id; it is taken as the view after the ice row
        // in the same parent.
        View second = rows.getChildAt(rows.indexOfChild(first) + 1);
        // Chips that drop in and line up may break an ice cell or two by chance.
        String ice = ((TextView) first.findViewWithTag("99")).getText().toString();
        // Any count from 0 to 3 still leaves the ice target unmet.
        assertTrue(ice, ice.matches("Ice: [0-3] of 4 broken"));
        assertEquals("Stones: 2 of 2 broken. Done!", ((TextView) second.findViewWithTag("99")).getText().toString());
        // The unmet ice target shows the failed icon, and the met stone target shows the achieved
        // one.
        assertEquals(R.drawable.tgt_failed, shadowOf(((ImageView) first.findViewWithTag("98")).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.tgt_achieved, shadowOf(((ImageView) second.findViewWithTag("98")).getDrawable()).getCreatedFromResId());

        // Made again, as after a turn of the device, the screen still shows the lost level.
        failed = screen.recreate().get();
        assertEquals("Level 2", ((TextView) failed.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void retryReplaysTheLostLevelAndWithNoLifeLeftOffersLives() throws Exception {
        // The player is at level 3 and opens level 2 from the map.
        DBHelper.loadMemberRecordFromCoreData(null);
        DBHelper.moveToNextLevel();
        DBHelper.moveToNextLevel();
        // The board is opened from the map as a player would open it, and the intent the map
        // starts is passed on.
        MapTest.tap(MapTest.openMap().get(), "Level2");
        LevelFailedActivity failed = loseLevel2(MapTest.nextStarted());
        failed.findViewById(R.id.btnRetry).performClick();
        // With lives left, Retry starts the board again straight away.
        Intent retry = nextActivity();
        assertEquals(ColorGameActivity.class.getName(), retry.getComponent().getClassName());

        // Lost with the last life: Retry offers lives and starts no board.
        while (SessionHelper.getMyLives() > 1) {
            DBHelper.exhaustLife();
        }
        // The retry intent is reused to start level 2 again.
        failed = loseLevel2(retry);
        failed.findViewById(R.id.btnRetry).performClick();
        idle(500);
        assertNotNull(failed.getSupportFragmentManager().findFragmentByTag(ActivityConstants.PopupWindowOutOfLives));
        // No activity follows the click; the out-of-lives popup takes its place.
        assertNull(MapTest.nextStarted());
    }

    /** Starts the board from BOARD, sees that it is level 2, and gives up after its last swap. */
    private static LevelFailedActivity loseLevel2(Intent board) {
        // playBoard builds the board from the intent and expects it to be level 2.
        ColorGameActivity game = PlayLevelTest.playBoard(board, 2);
        set(game, "_targetMove", 0);
        set(game, "_swapCount", 1);
        // With the counters at the last move, one prepared swipe spends it.
        chips(game, 0, "1", "3");
        swipe(game, 0, 0, 1, 0);
        game.getSupportFragmentManager().findFragmentByTag("PopupWindowOutOfMoves")
                .getView().findViewById(R.id.btnGiveUp).performClick();
        // Built from the intent that Give up started.
        return Robolectric.buildActivity(LevelFailedActivity.class, nextActivity()).setup().get();
    }
}
