/*
 * Drives the level map through a fresh launch under Robolectric. openMap clears the session, marks
 * the tutorial as seen, clicks Play on LoginActivity and builds EpisodeActivity from the intent
 * that click started. Taps find levels and flags by view tag and then idle the main looper, and
 * nextStarted takes the next recorded start from the application's shadow. The second test moves
 * the stored level forward with DBHelper and rebuilds the map with pause and resume. It then walks
 * the unlock popup from a refused credit redeem to a successful one and on into the unlocked
 * episode.
 */
package com.quaviren.tonydumdum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.SessionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** The map from the title's Play: choose a level, unlock an episode, its flag. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /** A fresh process: the title (tutorial seen) → Play → the map, built and idle. */
    static ActivityController<EpisodeActivity> openMap() throws Exception {
        // Clearing first keeps values such as SelectedLevel or the lives count from an earlier
        // test in the same JVM out of this one.
        SessionHelper.deleteSession(); // the in-memory session, which a new process starts without
        // Written before the title is built, so that the title's Play leads to the map.
        MyApplication.getInstance().savePreferenceBoolean("com.quaviren.tonydumdum.comicStrip", true);
        LoginActivity title = Robolectric.buildActivity(LoginActivity.class).setup().get();
        title.findViewById(R.id.btnPlay).performClick();
        // The map is built from the intent the title started, so it receives whatever extras Play
        // put on it.
        Intent next = Start.waitForNextActivity();
        ActivityController<EpisodeActivity> map = Robolectric.buildActivity(EpisodeActivity.class, next).setup();
        // 1.5 s of simulated time lets the map's delayed work run; the first test then checks that
        // the loading view is gone.
        idle(1500);
        return map;
    }

    /**
     * Steps the main looper in 100 ms slices rather than one jump, so work posted by earlier
     * callbacks inside the window also runs; ms is rounded up to a multiple of 100, e.g. 250 gives
     * steps at 0, 100 and 200, which is 300 ms.
     */
    static void idle(int ms) {
        for (int i = 0; i < ms; i += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A tag such as "Level3" or "Flag2" is looked up under the main view, and a missing tag throws
     * NullPointerException; the 300 ms idle lets the click's posted fragment or activity start
     * happen.
     */
    static void tap(EpisodeActivity map, String tag) {
        map.findViewById(R.id.mainView).findViewWithTag(tag).performClick();
        idle(300);
    }

    /**
     * Each call consumes one recorded start, so null means nothing was started since the previous
     * call.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A new player is on level 1 with five lives: tapping level 3, beyond the current level,
     * starts nothing, while level 1 starts the board and stores its number in the session.
     */
    @Test
    public void currentLevelOpensTheBoardAndALevelBeyondItNothing() throws Exception {
        EpisodeActivity map = openMap().get();
        assertEquals(View.GONE, map.findViewById(R.id.viewLoading).getVisibility());
        assertEquals(5, SessionHelper.getMyLives());
        assertEquals("5", ((TextView) map.findViewById(R.id.batteryCount)).getText().toString());

        tap(map, "Level3");
        assertNull(nextStarted());

        tap(map, "Level1");
        assertEquals(ColorGameActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, SessionHelper.getAttribute("SelectedLevel"));
    }

    /**
     * Puts the player on the first level of episode 2, which is still locked. With no billing
     * store the purchase way adds nothing, and 54 credits are refused. 55 credits unlock the
     * episode and leave a balance of 0, and the level then starts.
     */
    @Test
    public void creditsUnlockALockedEpisodeAndTooFewAreRefused() throws Exception {
        ActivityController<EpisodeActivity> controller = openMap();
        EpisodeActivity map = controller.get();
        for (int i = 0; i < 4; i++) {
            DBHelper.moveToNextLevel(); // level 5, the first of episode 2
        }
        // pause then resume rebuilds the map, so it picks up the level written to the database.
        controller.pause().resume();
        tap(map, "Level5");
        // A level in a locked episode starts no board and opens the unlock popup instead.
        assertNull(nextStarted());
        UnlockEpisodeFragment unlock = (UnlockEpisodeFragment) map.getSupportFragmentManager()
                .findFragmentByTag(ActivityConstants.PopupWindowUnlockEpisode);
        assertEquals("Unlock Episode 2", ((TextView) unlock.getView().findViewById(R.id.episode_head)).getText().toString());

        // With no store the purchase way shows no product and grants nothing.
        unlock.getView().findViewById(R.id.btnPurchase).performClick();
        idle(500);
        // No product comes back from the store, so the purchase popup is never added and the
        // episode stays locked.
        assertNull(map.getSupportFragmentManager().findFragmentByTag(ActivityConstants.PopupWindowPurchase));
        assertTrue(DBHelper.getEpisodeStat(2).getLocked());

        // A locked episode's flag stays shut when the map is built again.
        controller.pause().resume();
        assertFalse(map.findViewById(R.id.mainView).findViewWithTag("Flag2").isClickable());

        // The store's product details, as the query would hand them on.
        HashMap<String, Object> product = new HashMap<>();
        // The parsed details are copied into plain fields and also kept whole under "details", in
        // one map keyed by the product title.
        SkuDetails details = new SkuDetails("{\"productId\":\"episode2\",\"type\":\"inapp\",\"price\":\"$0.99\","
                + "\"title\":\"Episode 2 (Tony Dum Dum)\",\"description\":\"Unlock episode 2\"}");
        product.put("description", details.getDescription());
        product.put("price", details.getPrice());
        product.put("sku", details.getSku());
        product.put("title", details.getTitle());
        product.put("details", details);
        Bundle args = new Bundle();
        args.putSerializable(details.getTitle(), product);
        // Loading the purchase popup directly gives the test its redeem button without a store.
        ActivityHelper.loadMyFragment(map, args, new PurchaseFragment(), ActivityConstants.PopupWindowPurchase);
        idle(500);
        // Looked up on the whole activity, so this reaches the purchase popup's button as long as
        // no other attached view has this id.
        View redeem = map.findViewById(R.id.btnRedeem);

        // 54 is one short of the price: the next step adds 1 and the unlock takes the balance to
        // 0, so it costs 55.
        MyApplication.getInstance().adjustCredit(54);
        redeem.performClick();
        idle(300);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "Not enough credits"
        assertTrue(DBHelper.getEpisodeStat(2).getLocked());
        assertEquals(54, (int) MyApplication.getInstance().getCreditCounts());
        ShadowDialog.getLatestDialog().cancel();

        MyApplication.getInstance().adjustCredit(1);
        redeem.performClick();
        idle(500);
        assertFalse(DBHelper.getEpisodeStat(2).getLocked());
        // Exactly one unlock record exists for episode 2 after the redeem.
        assertEquals(1, DBHelper.getUnlockedStatus(0, 2).size());
        assertEquals(0, (int) MyApplication.getInstance().getCreditCounts());
        // The unlock popup opened earlier stays up and changes its heading, so the reference taken
        // before is still the live fragment.
        assertEquals("Episode 2 Unlocked", ((TextView) unlock.getView().findViewById(R.id.episode_head)).getText().toString());

        unlock.getView().findViewById(R.id.btnClose).performClick();
        idle(500);
        // With the episode unlocked, level 5 now starts the board, as level 1 did.
        tap(map, "Level5");
        assertEquals(ColorGameActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Back on the map the episode's flag opens the episode popup.
        controller.pause().resume();
        tap(map, "Flag2");
        EpisodeCompleteFragment flag = (EpisodeCompleteFragment) map.getSupportFragmentManager()
                .findFragmentByTag(ActivityConstants.PopupWindowEpisodeComplete);
        assertTrue(((TextView) flag.getView().findViewById(R.id.lblComment)).getText().toString().contains("Episode 2"));
    }
}
