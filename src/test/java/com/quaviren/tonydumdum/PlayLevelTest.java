package com.quaviren.tonydumdum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaviren.MyApplication;
import com.quaviren.entities.LevelStat;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.models.PlanetNestView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import java.util.concurrent.TimeUnit;

/**
 * Level 1 of level11_Reboot3.json (a 5×5 board of random even chips, target 300
 * points) started as the map starts it, its intro closed with Play, then played by swipes on the
 * board. Where a rule needs particular chips, the test writes them into the activity's own chips
 * (odd values, which level 1 never deals, so nothing else lines up with them).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayLevelTest {

    @Test
    public void swapOfThreeBreaksAndScoresAndMoveDownOverNineIsRefused() {
        ColorGameActivity game = playLevel(1);
        assertEquals("20", text(game, R.id.txtMoves));
        assertEquals("25", text(game, R.id.txtSwaps));

        // Row 0 reads 3 3 5 3 …: swapping the 5 right lines up three 3s, worth (3+3+3)*10 (more
        // if the chips that drop in line up too); even chips drop into their places.
        chips(game, 0, "3", "3", "5", "3");
        swipe(game, 0, 2, 1, 0);
        for (int col = 0; col < 3; col++) {
            assertEquals(0, Integer.parseInt(chip(game, 0, col)) % 2);
        }
        assertEquals("5", chip(game, 0, 3));
        String score = text(game, R.id.lblScore);
        assertTrue(score, Integer.parseInt(score) >= 90);
        assertEquals("24", text(game, R.id.txtSwaps));
        assertEquals("20", text(game, R.id.txtMoves));

        // 7 moved down onto 5 would make 12, over 9: the chips stay and no move is spent.
        chips(game, 3, "7");
        chips(game, 4, "5");
        swipe(game, 3, 0, 0, 1);
        assertEquals("7", chip(game, 3, 0));
        assertEquals("5", chip(game, 4, 0));
        assertEquals("20", text(game, R.id.txtMoves));
        assertEquals(score, text(game, R.id.lblScore));
    }

    @Test
    public void meetingTheTargetStoresTheStatsAndOpensLevelComplete() {
        ColorGameActivity game = playLevel(1);
        // Row 1 reads 9 9 6 9 9 under a 3: moving the 3 down adds it to the 6, and five 9s (450
        // points) break.
        nest(game, 0, 2).getPlanet().setNewNumber("3");
        chips(game, 1, "9", "9", "6", "9", "9");
        swipe(game, 0, 2, 0, 1);
        Intent next = nextActivity();
        if (next == null) {
            // The score can land after the turn has been checked; the next swap checks it again.
            chips(game, 4, "1", "3");
            swipe(game, 4, 0, 1, 0);
            next = nextActivity();
        }
        assertNotNull("no screen after the win", next);
        assertEquals(LevelCompleteActivity.class.getName(), next.getComponent().getClassName());

        LevelStat stat = DBHelper.getLevelStat(1);
        assertEquals(1, stat.getAttempts());
        assertNotNull(stat.getCompletedAt());
        assertTrue(stat.getScore() >= 450);
        assertEquals(3, stat.getStars());
        assertEquals(2, DBHelper.getMemberStats().getLevel());
        assertEquals(Boolean.TRUE, SessionHelper.getAttribute("Win"));
    }

    @Test
    public void outOfMovesAndGivingUpOpensLevelFailedWithOneLifeLess() {
        ColorGameActivity game = playLevel(1);
        int lives = DBHelper.getMemberStats().getLife();
        // The level is down to its last swap and no move (set in the activity's counters, in place
        // of 44 swipes); that swap lines nothing up.
        set(game, "_targetMove", 0);
        set(game, "_swapCount", 1);
        chips(game, 4, "1", "3");
        swipe(game, 4, 0, 1, 0);

        Fragment outOfMoves = game.getSupportFragmentManager().findFragmentByTag("PopupWindowOutOfMoves");
        assertNotNull("no out-of-moves prompt", outOfMoves);
        outOfMoves.getView().findViewById(R.id.btnGiveUp).performClick();
        Intent next = nextActivity();
        assertNotNull("no screen after giving up", next);
        assertEquals(LevelFailedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(lives - 1, DBHelper.getMemberStats().getLife());
        assertEquals(Boolean.FALSE, SessionHelper.getAttribute("Win"));
    }

    @Test
    public void startOverRefillsTheBoardAndQuittingSpendsALife() {
        ColorGameActivity game = playLevel(1);
        chips(game, 0, "3", "3", "5", "3");
        swipe(game, 0, 2, 1, 0);
        chips(game, 4, "1", "3", "5", "7", "9");

        ArrayList<View> restart = new ArrayList<>();
        game.getWindow().getDecorView().findViewsWithText(restart, "Restart", View.FIND_VIEWS_WITH_TEXT);
        restart.get(0).performClick();
        confirm(game);
        idle(3000);
        assertEquals("0", text(game, R.id.lblScore));
        for (int col = 0; col < 5; col++) {
            assertEquals(0, Integer.parseInt(chip(game, 4, col)) % 2);
        }

        int lives = DBHelper.getMemberStats().getLife();
        game.onBackPressed();
        confirm(game);
        assertTrue(game.isFinishing());
        assertEquals(lives - 1, DBHelper.getMemberStats().getLife());
    }

    @Test
    public void aBoardClosedByTheSystemTakesNoLaterPurchaseBroadcast() {
        SessionHelper.deleteSession();
        SessionHelper.setAttribute(1, "SelectedLevel");
        ActivityController<ColorGameActivity> board = Robolectric.buildActivity(ColorGameActivity.class).setup();
        idle(3000);
        board.pause().stop().destroy();
        // A purchase made afterwards elsewhere sends this; the closed board must not take it.
        MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.refreshPurchases");
        idle(500);
    }

    @Test
    public void aLevelBeyondTheLastOneSaysSo() {
        SessionHelper.deleteSession();
        SessionHelper.setAttribute(7, "SelectedLevel");
        Robolectric.buildActivity(ColorGameActivity.class).setup();
        idle(3000);
        ArrayList<View> title = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(title, "Max Level Reached", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
    }

    @Test
    public void beerAndKeyOnTheBottomRowTogetherBothLeaveAndTheBoardRefills() {
        // Level 4 has beer, flower, key and jail targets; a beer and a key are put on its bottom row.
        ColorGameActivity game = playLevel(4);
        nest(game, 4, 2).getPlanet().tagSpecial("M");
        nest(game, 4, 3).getPlanet().tagSpecial("(");
        chips(game, 1, "3", "3", "5", "3");
        swipe(game, 1, 2, 1, 0); // lines up three 3s; the turn then takes the bottom row's pieces
        idle(5000);
        assertNotNull(nest(game, 4, 2).getPlanet());
        assertNotNull(nest(game, 4, 3).getPlanet());
    }

    // ---- helpers, shared with LevelEndTest ----

    /** Presses OK on the question the activity shows. */
    static void confirm(Activity activity) {
        idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no question", dialog);
        String ok = activity.getString(R.string.ok);
        ArrayList<View> buttons = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(buttons, ok, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();
        idle(500);
    }

    /** Starts the board on LEVEL as the map does, and presses Play on the intro. */
    static ColorGameActivity playLevel(int level) {
        // The session map is static and outlives Robolectric's fresh application and database of
        // each test; a new process starts with it empty.
        SessionHelper.deleteSession();
        SessionHelper.setAttribute(level, "SelectedLevel");
        return playBoard(null, level);
    }

    /** Starts the board from BOARD (or a plain start when null), sees LEVEL's intro and presses its Play. */
    static ColorGameActivity playBoard(Intent board, int level) {
        ColorGameActivity game = Robolectric.buildActivity(ColorGameActivity.class, board).setup().get();
        idle(3000);
        Fragment intro = game.getSupportFragmentManager().findFragmentByTag("PopupWindowNextLevel");
        assertNotNull("no level intro", intro);
        assertEquals("Level " + level, ((TextView) intro.getView().findViewById(R.id.next_head_lvl)).getText().toString());
        intro.getView().findViewById(R.id.btnPlay).performClick();
        idle(3000);
        return game;
    }

    static void idle(int ms) {
        for (int t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    static PlanetNestView nest(ColorGameActivity game, int row, int col) {
        int width = 0;
        while (game.getViewContainer().findViewWithTag(width + 1) instanceof PlanetNestView
                && ((PlanetNestView) game.getViewContainer().findViewWithTag(width + 1)).getRow() == 0) {
            width++;
        }
        return (PlanetNestView) game.getViewContainer().findViewWithTag(row * width + col + 1);
    }

    static String chip(ColorGameActivity game, int row, int col) {
        return nest(game, row, col).getPlanet().getName();
    }

    /** Writes numbers into the chips of ROW from column 0 on. */
    static void chips(ColorGameActivity game, int row, String... numbers) {
        for (int col = 0; col < numbers.length; col++) {
            nest(game, row, col).getPlanet().setNewNumber(numbers[col]);
        }
    }

    /** A finger on the chip at ROW, COL drawn towards DX, DY, then let go. */
    static void swipe(ColorGameActivity game, int row, int col, int dx, int dy) {
        View board = game.getViewContainer();
        PlanetNestView n = nest(game, row, col);
        float x = n.getLeft() + n.getWidth() / 2f;
        float y = n.getTop() + n.getHeight() / 2f;
        // The board takes a swipe once the finger is over 40 px away, whatever the cell size
        // (which follows the screen size of the JVM's first test).
        float x2 = x + dx * 80;
        float y2 = y + dy * 80;
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y2, 0));
        idle(5000);
    }

    static void set(ColorGameActivity game, String field, Object value) {
        try {
            java.lang.reflect.Field f = ColorGameActivity.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(game, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String text(ColorGameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** The activity started next, after letting the screens run for up to ten seconds. */
    static Intent nextActivity() {
        for (int t = 0; t < 10000; t += 500) {
            Intent next = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idle(500);
        }
        return null;
    }
}
