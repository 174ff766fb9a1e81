/*
 * Robolectric tests of the title screen. On a first run the tutorial popup opens over it, Play
 * starts nothing, and three hints and three undos are granted. Once the tutorial flag is set, Play
 * starts the episode map and the grant is not repeated. Back closes the open popup without
 * finishing the title. balance reads a power's purchase balance from the database.
 */
package com.quaviren.tonydumdum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.entities.PowerStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowApplication;

/** The title screen's Play, the first-run tutorial and the one-time freebies. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest {

    /**
     * Scans every PowerStat row for the named power; -1 means there is no row, which the asserts
     * can tell apart from a zero balance.
     */
    private static int balance(String power) {
        for (PowerStat p : MyApplication.getInstance().getDaoSession().getPowerStatDao().loadAll()) {
            if (power.equals(p.getPower())) {
                return p.getPurchasebalance();
            }
        }
        return -1;
    }

    @Test
    public void playOpensTutorialOnFirstRunThenTheMap() {
        // The application's shadow records activities started from it, so getNextStartedActivity
        // shows what Play launched.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // First run: the tutorial opens over the title and Play does not leave it.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(first.getSupportFragmentManager().findFragmentByTag(ActivityConstants.PopupWindowDemo));
        first.findViewById(R.id.btnPlay).performClick();
        ShadowLooper.idleMainLooper();
        // While the tutorial is up, Play starts no activity.
        assertNull(app.getNextStartedActivity());
        // The first run grants three of each power.
        assertEquals(3, balance("hints"));
        assertEquals(3, balance("undos"));

        // Once the tutorial has been seen, Play opens the map; the freebies are not granted again.
        MyApplication.getInstance().savePreferenceBoolean("com.quaviren.tonydumdum.comicStrip", true);
        // A second title, built after the flag is set, skips the tutorial popup.
        LoginActivity title = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(title.getSupportFragmentManager().findFragmentByTag(ActivityConstants.PopupWindowDemo));
        title.findViewById(R.id.btnPlay).performClick();
        assertEquals(EpisodeActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // Still 3, so the second title did not add another three hints.
        assertEquals(3, balance("hints"));
    }

    @Test
    public void backClosesTheOpenPopupAndKeepsTheTitle() {
        LoginActivity title = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Without the tutorial flag the popup is showing, which gives Back something to close.
        assertNotNull(title.getSupportFragmentManager().findFragmentByTag(ActivityConstants.PopupWindowDemo));
        title.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(title.getSupportFragmentManager().findFragmentByTag(ActivityConstants.PopupWindowDemo));
        // Back was taken by the popup, so the title stays open.
        assertFalse(title.isFinishing());
    }
}
