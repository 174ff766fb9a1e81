/*
 * Exercises the title's round menu and the Settings popup it opens. Each step clicks a view inside
 * a popup found by its fragment tag, then checks the preferences and sound manager that the click
 * changes. Each toggle is pressed twice to show it flips both ways. Every getBoolean default is
 * the opposite of the expected value, so a missing key fails the check. Closing Settings and then
 * the round menu must leave no fragments, and Play must still start the map.
 */
package com.quaviren.tonydumdum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * From the title, the round menu's sound toggle and, in Settings, the hint toggle and
 * Rate; closing both popups gives the title back.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Set by openRoundMenu, so every test builds its own title.
     */
    private LoginActivity title;

    /**
     * The looper is idled after the click so that its effects, fragment transactions included, are
     * done before the test asserts.
     */
    private void tap(String tag, int id) {
        Fragment f = title.getSupportFragmentManager().findFragmentByTag(tag);
        f.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The title after the first run, with its round menu open. */
    private void openRoundMenu() {
        MyApplication.getInstance().savePreferenceBoolean("com.quaviren.tonydumdum.comicStrip", true);
        title = Robolectric.buildActivity(LoginActivity.class).setup().get();
        title.findViewById(R.id.btnMenu).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void soundAndHintTogglesAndRate() {
        MyApplication app = MyApplication.getInstance();
        // Read straight from the application's field, so the test sees the same store the toggles
        // write to.
        SharedPreferences prefs = app.preferences;
        openRoundMenu();

        tap(ActivityConstants.PopupWindowConsole, R.id.viewSound);
        assertFalse(prefs.getBoolean("com.quaviren.tonydumdum.sound", true));
        assertTrue(app.getSoundManager().isMuted());
        tap(ActivityConstants.PopupWindowConsole, R.id.viewSound);
        assertTrue(prefs.getBoolean("com.quaviren.tonydumdum.sound", false));
        assertFalse(app.getSoundManager().isMuted());

        tap(ActivityConstants.PopupWindowConsole, R.id.viewMySettings);
        tap(ActivityConstants.PopupWindowSettings, R.id.viewNotification);
        assertFalse(prefs.getBoolean("com.quaviren.tonydumdum.enablehint", true));
        tap(ActivityConstants.PopupWindowSettings, R.id.viewNotification);
        assertTrue(prefs.getBoolean("com.quaviren.tonydumdum.enablehint", false));

        tap(ActivityConstants.PopupWindowSettings, R.id.viewRate);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Rate starts a market URI for the app's own package.
        assertEquals("market://details?id=com.quaviren.tonydumdum", store.getDataString());

        tap(ActivityConstants.PopupWindowSettings, R.id.btnClose);
        // Clicking the round layout closes the console popup; the empty fragment list shows
        // neither popup is left.
        tap(ActivityConstants.PopupWindowConsole, R.id.roundLayout);
        assertTrue(title.getSupportFragmentManager().getFragments().isEmpty());
        title.findViewById(R.id.btnPlay).performClick();
        assertEquals(EpisodeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The settings icon in the round menu opens Settings without going through the viewMySettings
     * row.
     */
    @Test
    public void theSettingsIconItselfOpensSettings() {
        openRoundMenu();
        tap(ActivityConstants.PopupWindowConsole, R.id.settingsicon_sett);
        assertNotNull(title.getSupportFragmentManager().findFragmentByTag(ActivityConstants.PopupWindowSettings));
    }
}
