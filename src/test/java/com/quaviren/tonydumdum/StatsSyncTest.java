/*
 * Tests that start a local GameServer and point Constants.HOST at it, then check what the
 * level-stat sync sends and keeps. They check the posted fields, the server's id written back into
 * the LevelStat row, and that the database transaction ends even when nothing answers. A third
 * test checks that an achievement flag saved while Play Games is signed out is put back into the
 * outbox when the next title starts. signedInTitle stores member 42 and walks from the splash to
 * the title. transactionStaysOpen polls the database while idling the main looper.
 */
package com.quaviren.tonydumdum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.PlayGames;
import com.google.gson.Gson;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.entities.LevelStat;
import com.quaviren.entities.MemberStats;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.GoogleManager;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.models.SmartGoogleUser;
import com.quaviren.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/** With a stored member, a won level's LevelStat goes to the game server and takes its id. */
@RunWith(RobolectricTestRunner.class)
public class StatsSyncTest {

    @Test
    public void wonLevelIsPostedAndTheRowTakesTheServersId() throws Exception {
        // Port 0 lets the system choose a free port; address() then gives the value used as the
        // host.
        GameServer server = GameServer.start(0);
        // The old host is kept so the finally block can restore it, because Constants.HOST is
        // static and would carry into later tests.
        String host = Constants.HOST;
        Constants.HOST = server.address();
        try {
            MyApplication app = MyApplication.getInstance();
            Activity title = signedInTitle(app);

            // Two wins in a row: each sync posts the first pending LevelStat, level 1's, again.
            for (int level = 1; level <= 2; level++) {
                LevelWin.win(title, level, 12, 3, 2500);
                // Each win starts a sync that opens a transaction; it must be closed once the
                // server's answer has been handled.
                assertFalse(transactionStaysOpen(app));
            }

            Map<String, String> posted = null;
            Map<String, Object> answer = null;
            // Keeps the last LevelStat post and the answer at the same index, since the posted and
            // answered lists line up entry by entry.
            for (int i = 0; i < server.posted.size(); i++)
                if ("LevelStat".equals(server.posted.get(i).get("class"))) {
                    posted = server.posted.get(i);
                    answer = server.answered.get(i);
                }
            assertNotNull("the LevelStat was posted", posted);
            // Both wins post a LevelStat, yet the server holds only one level 1 row, so the second
            // post was the same pending row sent again.
            assertEquals(2, server.posted.stream().filter(p -> "LevelStat".equals(p.get("class"))).count());
            assertEquals(1, server.rows.values().stream().filter(r -> Integer.valueOf(1).equals(r.get("Level"))).count());
            assertEquals("2500", posted.get("score"));
            // memberid comes from the stored member, 42, and arrives as a string field of the
            // post.
            assertEquals("42", posted.get("memberid"));
            // Read the rows from the file.
            app.getDaoSession().clear();
            LevelStat row = DBHelper.getLevelStat(1);
            // The Id from the server's answer was written back as the row's objectId.
            assertEquals(((Number) answer.get("Id")).longValue(), (long) row.getObjectId());
            assertNotNull(row.getCreatedAt());
            assertEquals(2500, row.getScore());
        } finally {
            Constants.HOST = host;
            server.stop();
        }
    }

    @Test
    public void postThatFindsNoServerStillEndsTheTransaction() throws Exception {
        GameServer server = GameServer.start(0);
        String host = Constants.HOST;
        Constants.HOST = server.address();
        // Stopping the server at once leaves an address where nothing listens, so the post cannot
        // connect.
        server.stop(); // nothing answers there now
        try {
            MyApplication app = MyApplication.getInstance();
            LevelWin.win(signedInTitle(app), 1, 12, 3, 2500);
            // The transaction must be closed even though the post failed.
            assertFalse(transactionStaysOpen(app));
        } finally {
            Constants.HOST = host;
        }
    }

    @Test
    public void achievementSavedForTheMemberIsLoadedByTheNextTitle() throws Exception {
        PlayGames.signedIn = false; // kept in the outbox's row until Play Games signs in
        try {
            Activity title = signedInTitle(MyApplication.getInstance());
            AccomplishmentsOutbox.getInstance().mCastleAchievement = true;
            GoogleManager.getInstance().pushAccomplishments(title);
            // Cleared in memory, so only a load from storage can set it again.
            AccomplishmentsOutbox.getInstance().mCastleAchievement = false;
            // A new title start loads the member's saved flags back into the outbox.
            Robolectric.buildActivity(LoginActivity.class).setup();
            assertTrue(AccomplishmentsOutbox.getInstance().mCastleAchievement);
        } finally {
            // The static flag is set back to true so it does not carry into later tests.
            PlayGames.signedIn = true;
        }
    }

    /** A stored member (the signed-in user that UserSessionManager keeps, and its stats row), started from the splash. */
    private static Activity signedInTitle(MyApplication app) throws Exception {
        SessionHelper.getSession().clear();
        app.preferences.edit().putBoolean("com.quaviren.tonydumdum.comicStrip", true).commit();
        // The user JSON gives uid 42 and euid g-42, matching the member row inserted next.
        GoogleManager.getInstance().setGoogleUser(app,
                new Gson().fromJson("{\"uid\":\"42\",\"euid\":\"g-42\"}", SmartGoogleUser.class));
        MemberStats member = new MemberStats();
        member.setMemberid(42);
        member.setEuid("g-42");
        member.setLevel(1);
        member.setEpisode(1);
        app.getDaoSession().getMemberStatsDao().insert(member);

        Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        Intent next = Start.waitForNextActivity();
        Activity title = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The session's member number comes from the stored member, 42.
        assertEquals(42, SessionHelper.getMyNumberId());
        return title;
    }

    /** Lets the sync's answers arrive for up to 5 s; true if the database is still in a transaction. */
    private static boolean transactionStaysOpen(MyApplication app) throws InterruptedException {
        // Up to 250 rounds of 20 ms each, about 5 s: each round sleeps in real time, then runs the
        // main looper's queued work so the answer can be handled.
        for (int i = 0; i < 250 && app.getDaoSession().getDatabase().inTransaction(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return app.getDaoSession().getDatabase().inTransaction();
    }
}
