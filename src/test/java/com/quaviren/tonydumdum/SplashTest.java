/*
 * Checks that the splash screen, once its window gains focus, starts LoginActivity. When
 * VerifiedPaidUser was set beforehand, the app then reports a paid user and stops ads.
 */
package com.quaviren.tonydumdum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaviren.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The splash screen restores the paid flag and hands over to the title screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashHandsOverToTitleAndRestoresPaidUser() throws Exception {
        MyApplication app = MyApplication.getInstance();
        app.preferences.edit().putBoolean("com.quaviren.tonydumdum.VerifiedPaidUser", true).commit();
        // The preference alone does not stop ads; canShowAd turns false only after the splash has
        // read the flag.
        assertTrue(app.canShowAd());

        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        splash.windowFocusChanged(true);

        assertEquals(LoginActivity.class.getName(), Start.waitForNextActivity().getComponent().getClassName());
        assertTrue(app.isPaidUser());
        assertFalse(app.canShowAd());
    }
}
