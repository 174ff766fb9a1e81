/*
 * Checks the map's life counter and refill timer, buying a life with credits from the out-of-lives
 * popup, and the rewarded-ad button. Instead of waiting out real time, it moves saved times and
 * the app's watches back.
 */
package com.quaviren.tonydumdum;

import static com.quaviren.tonydumdum.MapTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.SessionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Lives and their refill timer, and credits from the rewarded ad, on the map. */
@RunWith(RobolectricTestRunner.class)
public class LivesTest {

    /**
     * Joins the count label with the four cells tagged 1 to 4. Full lives read "5 FULL"; otherwise
     * the cells hold the countdown's minutes and seconds, as "3 2000" for 20:00.
     */
    private static String battery(EpisodeActivity map) {
        ViewGroup counter = map.findViewById(R.id.btn_battery);
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            s.append(((TextView) counter.findViewWithTag(i + "")).getText());
        }
        return ((TextView) map.findViewById(R.id.batteryCount)).getText() + " " + s;
    }

    private static void spendLives(int n) {
        for (int i = 0; i < n; i++) {
            DBHelper.exhaustLife(); // as a loss or a quit does
        }
        // Lets the map's counter catch up with the lost lives.
        idle(200);
    }

    @Test
    public void timerAddsALifeEachIntervalUpToFiveAlsoAcrossAPause() throws Exception {
        ActivityController<EpisodeActivity> controller = MapTest.openMap();
        EpisodeActivity map = controller.get();
        assertEquals("5 FULL", battery(map));
        spendLives(2);
        // The countdown has just started, so it reads 20:00 or a value within the following
        // minute.
        assertTrue(battery(map), battery(map).matches("3 (2000|19\\d\\d)"));
        // Opening and closing the battery popup must leave the count and the timer running.
        map.findViewById(R.id.batteryView).performClick();
        idle(300);
        map.getSupportFragmentManager().findFragmentByTag(ActivityConstants.PopupWindowBattery)
                .getView().findViewById(R.id.btnClose).performClick();
        idle(300);

        // Away for one interval and five minutes: one life, and the next comes 15 minutes on.
        controller.pause();
        MyApplication app = MyApplication.getInstance();
        long interval = Constants.LIFE_REFRESH_INTERVAL * 1000L;
        // The saved next-life time moves back by one interval plus 300,000 ms. On resume one life
        // is due and five minutes of the next wait are gone, leaving 15:00.
        app.savePreferenceLong("nextLife", app.checkPreferenceLong("nextLife", 0) - interval - 300_000);
        controller.resume();
        idle(300);

        assertEquals(4, SessionHelper.getMyLives());
        assertTrue(battery(map), battery(map).matches("4 (1500|14\\d\\d)"));

        // Moving the running watch's start back one interval makes its next tick due, which gives
        // the fifth life and a full counter.
        app.nextLifeWatch.startTime -= interval;
        idle(300);
        assertEquals(5, SessionHelper.getMyLives());
        assertEquals("5 FULL", battery(map));
    }

    @Test
    public void outOfLivesRedeemBuysALifeWithEnoughCredits() throws Exception {
        EpisodeActivity map = MapTest.openMap().get();
        // With all five lives spent, tapping a level opens the out-of-lives popup instead of the
        // board.
        spendLives(5);
        MapTest.tap(map, "Level2");
        OutofLivesFragment out = (OutofLivesFragment) map.getSupportFragmentManager()
                .findFragmentByTag(ActivityConstants.PopupWindowOutOfLives);
        View redeem = out.getView().findViewById(R.id.btnAskFriend);
        MyApplication app = MyApplication.getInstance();

        // Nine credits are one short: a life costs ten, as the next step shows when the balance
        // goes from 10 to 0.
        app.adjustCredit(9);
        redeem.performClick();
        idle(300);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "Not enough credits"
        assertEquals(0, SessionHelper.getMyLives());
        assertEquals(9, (int) app.getCreditCounts());
        ShadowDialog.getLatestDialog().cancel();

        // The tenth credit lets the purchase go through: one life is added and the credits drop
        // back to 0.
        app.adjustCredit(1);
        redeem.performClick();
        idle(300);
        assertEquals(1, SessionHelper.getMyLives());
        assertEquals(0, (int) app.getCreditCounts());
        assertTrue(battery(map), battery(map).startsWith("1 "));
    }

    @Test
    public void rewardedAdAddsTheCreditsOnce() throws Exception {
        EpisodeActivity map = MapTest.openMap().get();
        View reward = map.findViewById(R.id.btnReward);
        assertEquals(View.GONE, reward.getVisibility());

        // Moving the reward watch's start back a full interval lets its next tick, within the idle
        // second, show the button.
        MyApplication.getInstance().nextRewardWatch.startTime -= Constants.REWARD_REFRESH_INTERVAL * 1000L;
        idle(1100);
        assertEquals(View.VISIBLE, reward.getVisibility());

        reward.performClick();
        idle(1000);
        // One ad gives 10 credits, counted once in both the balance and the label.
        assertEquals(10, (int) MyApplication.getInstance().getCreditCounts());
        assertEquals("10", ((TextView) map.findViewById(R.id.txt_credit)).getText().toString());
    }
}
