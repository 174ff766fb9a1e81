/*
 * Launches the app as on a device and saves screenshots. MainActivity is built and given window
 * focus, and waitForNextActivity polls for the intent its background task starts. LoginActivity is
 * then built from that intent, and shot draws each window into a PNG. waitForNextActivity is also
 * used by SplashTest and StatsSyncTest to get past the splash.
 */
package com.quaviren.tonydumdum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start in its host: Robolectric creates the application from the manifest
 * (com.quaviren.MyApplication), starts the launcher activity MainActivity, lets the splash's task
 * finish and starts the activity that MainActivity asks for, writing a PNG of each screen into
 * target/. Run it with the README's start command; `mvn verify` leaves it out (its name is no
 * test's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = com.quaviren.MyApplication.class)
public class Start {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the window is
        // laid out with a size before it is drawn.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity splash = controller.get();
        shot(splash, "start-1-splash");
        // The window gains focus once it is shown, as on a device; that starts the splash task.
        controller.windowFocusChanged(true);
        Intent next = waitForNextActivity();
        System.out.println("START: MainActivity asked for " + next.getComponent().getClassName());
        // Building from the started intent passes MainActivity's extras on to LoginActivity. The
        // following idle runs its posted work before the shot.
        Activity title = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        shot(title, "start-2-title");
    }

    /** Idles the main looper until an activity has been started (the splash task runs on a background thread). */
    static Intent waitForNextActivity() throws InterruptedException {
        // At most 100 rounds with a 20 ms sleep each, about 2 s in all. The sleep gives the
        // background thread time to post the start to the main looper, and each round's idle runs
        // it.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        // If nothing starts within the rounds, the calling test fails here.
        throw new AssertionError("no activity was started");
    }

    /** Draws the activity's window into target/NAME.png. */
    static void shot(Activity activity, String name) throws Exception {
        View v = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the activity must already be laid out
        // and visible.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The target folder must already exist, because FileOutputStream creates no folders.
        try (FileOutputStream o = new FileOutputStream(new File("target", name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("SHOT target/" + name + ".png " + v.getWidth() + "x" + v.getHeight());
    }
}
