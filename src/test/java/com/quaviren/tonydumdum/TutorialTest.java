/*
 * Plays the first-run tutorial's practice board by touch. The test builds LoginActivity, takes the
 * view of the demo popup fragment and presses Begin. swipe then sends down, move and up events at
 * a chip's centre, and the step label is compared with string resources after each one. At the end
 * the test touches the frame to continue and presses Next five times. It then checks that
 * comicStrip is set and that EpisodeActivity was started. text and swipe read the title and demo
 * fields, which the test sets first.
 */
package com.quaviren.tonydumdum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.models.PlanetNestView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The first-run tutorial's practice board from demo4.json. Valid swaps and moves advance the
 * steps, the sum past 9 is refused with its message, and closing at the end opens the map.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private LoginActivity title;
    private View demo;

    private String text(int id) {
        return ((TextView) demo.findViewById(id)).getText().toString();
    }

    /** Swipes the chip at row, col by dx, dy px on the practice board and lets the animations run. */
    private void swipe(int row, int col, float dx, float dy) {
        // Chips are found among the board container's direct children by their row and col fields;
        // if none matches, no events are sent and only the looper runs.
        ViewGroup board = demo.findViewById(R.id.demoViewContainer);
        for (int i = 0; i < board.getChildCount(); i++) {
            View v = board.getChildAt(i);
            if (v instanceof PlanetNestView && ((PlanetNestView) v).row == row && ((PlanetNestView) v).col == col) {
                // getLeft and getTop are relative to the board, so x and y are the chip's centre
                // in the board's own coordinates, where the events are dispatched.
                float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                // All three events share the down time t, with the move at t+20 and the up at t+40
                // at the same offset. The drag's direction is therefore dx, dy alone; for example,
                // (0, -100) is a 100 px drag upward.
                board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
                board.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
            }
        }
        // 3 s of looper time lets the swap and break animations finish before the label is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void practiceBoardAdvancesOnValidStepsAndRefusesAnInvalidSum() {
        title = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        demo = title.getSupportFragmentManager().findFragmentByTag(ActivityConstants.PopupWindowDemo).getView();
        demo.findViewById(R.id.btnBegin).performClick();
        // One second of looper time lets the first step's label appear.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(title.getString(R.string.demo_swap_below), text(R.id.undeLabel));

        swipe(1, 3, 0, -100);                 // up is not this chip's way: nothing happens
        assertEquals(title.getString(R.string.demo_swap_below), text(R.id.undeLabel));
        swipe(1, 3, -100, 0);                 // swap 3|2: three 2s break, next step
        assertEquals(title.getString(R.string.demo_add_below), text(R.id.undeLabel));
        swipe(0, 0, 0, 100);                  // 2 down onto 2 gives 4: three 4s break
        assertEquals(title.getString(R.string.demo_subtract_below), text(R.id.undeLabel));
        swipe(1, 0, 0, -100);                 // 2 up onto 5 gives 3: three 3s break
        assertEquals(title.getString(R.string.demo_limit_below), text(R.id.undeLabel));

        swipe(0, 1, 0, 100);                  // 2 down onto 8 would give 10: refused
        // The refusal shows two strings joined by a single space.
        assertEquals(title.getString(R.string.demo_invalid_move) + " " + title.getString(R.string.demo_invalid_sum),
                text(R.id.undeLabel));
        assertEquals(title.getString(R.string.demo_touch_to_continue), text(R.id.touchtoContinue));

        // Touch to continue ends the practice; the guide pages follow and their last Next closes.
        demo.findViewById(R.id.topDemoFrame).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Exactly five presses; the fifth is expected to close the guide and open the map.
        for (int page = 0; page < 5; page++) {
            demo.findViewById(R.id.btnNext).performClick();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // With false as the default, this is true only if comicStrip was stored as true, meaning
        // the tutorial is marked as seen.
        assertTrue(MyApplication.getInstance().checkPreference("com.quaviren.tonydumdum.comicStrip", false));
        assertEquals(EpisodeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
