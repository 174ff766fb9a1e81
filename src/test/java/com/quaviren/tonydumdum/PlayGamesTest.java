/*
 * Robolectric tests that walk the splash into the title screen and then check the Play Games path.
 * A won level's score and ring counts show up in the leaders popup. The title's buttons start the
 * client's leaderboard screens with their request codes and board ids. An achievement flagged
 * while signed out reaches the client after a later sign-in. Each test starts from an emptied
 * session with the tutorial flag set, so no tutorial popup covers the title.
 */
package com.quaviren.tonydumdum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.GoogleManager;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.utility.CommonUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

/** Leaderboards and achievements through the Play Games client. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    @Before
    public void clearSession() {
        // The session is static and carries over from one test to the next, so it is emptied
        // before each one.
        SessionHelper.getSession().clear();
        // commit() writes the flag at once, before the activities built below read it; with it
        // set, the title opens without the tutorial popup.
        MyApplication.getInstance().preferences.edit().putBoolean("com.quaviren.tonydumdum.comicStrip", true).commit();
    }

    private static Activity title() throws Exception {
        // The splash gets window focus as it would on a device. The intent it then starts, handed
        // back by Start.waitForNextActivity, is used to build the title rather than a plain start.
        Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        Activity title = Robolectric.buildActivity(LoginActivity.class, Start.waitForNextActivity()).setup().get();
        // Runs the main looper's queued work so the title's posted setup is done before its views
        // are checked.
        ShadowLooper.idleMainLooper();
        return title;
    }

    @Test
    public void wonScoreShowsInTheLeaderboardPopupAsThePlayersRow() throws Exception {
        Activity title = title();
        // The title's Google panel must be showing, since the Scores and Levels buttons clicked at
        // the end sit on the title.
        assertEquals(View.VISIBLE, title.findViewById(R.id.viewGoogle).getVisibility());
        // Wins level 1 with a score of 1234, the number read back later from the player's row.
        LevelCompleteActivity complete = LevelWin.win(title, 1, 14, 2, 1234);
        // As the board counts two fire rings and a ruby ring.
        CommonUtility.updateFireLeaderboard(complete);
        // The fire update runs twice, so together with the ruby update the Ring tab reads 3, that
        // is 2 + 1.
        CommonUtility.updateFireLeaderboard(complete);
        CommonUtility.updateRubyLeaderboard(complete);

        // Opens the leaders popup by its button text; idling lets the popup and its first tab fill
        // their table.
        LevelWin.withText(complete.getWindow().getDecorView(), "Leaders").performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup table = complete.findViewById(R.id.viewTable);
        // Only one score is on the board, so the table has a single row.
        assertEquals(1, table.getChildCount());
        View row = table.getChildAt(0);
        assertEquals("1", ((TextView) row.findViewWithTag("1")).getText().toString());
        // Cells are found by string tags; tag 3 holds the name and tag 5 the score won above.
        assertEquals("Player", ((TextView) row.findViewWithTag("3")).getText().toString());
        assertEquals("1", ((TextView) row.findViewWithTag("4")).getText().toString());
        assertEquals("1234", ((TextView) row.findViewWithTag("5")).getText().toString());
        // The player's own row has the score_myfill_color background on its tag 66 view.
        assertEquals(complete.getColor(R.color.score_myfill_color),
                ((ColorDrawable) row.findViewWithTag("66").getBackground()).getColor());

        // The Ring tab: the player with the most rings has the full bar.
        ViewPager2 pager = complete.findViewById(R.id.pager);
        // Jumps to the second page without smooth scrolling; idling lets ViewPager2 create that
        // page's fragment.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        // FragmentStateAdapter tags its page fragments "f" plus the item id, so "f1" is the second
        // page, found inside the popup fragment's child manager.
        View ringRow = ((ViewGroup) complete.getSupportFragmentManager().findFragmentByTag(ActivityConstants.PopupWindowGoogleLeaders)
                .getChildFragmentManager().findFragmentByTag("f1").requireView().findViewById(R.id.viewTable)).getChildAt(0);
        assertEquals("3", ((TextView) ringRow.findViewWithTag("5")).getText().toString());
        int barWidth = ringRow.findViewWithTag("66").getLayoutParams().width;
        // A width above zero rules out MATCH_PARENT (-1) and WRAP_CONTENT (-2), so the bar was
        // given a size in pixels.
        assertTrue(barWidth > 0);
        // With the only player holding the most rings, the tag 66 bar is exactly as wide as the
        // tag 6 view.
        assertEquals(ringRow.findViewWithTag("6").getLayoutParams().width, barWidth);

        // The title's Play Games buttons open the client's screens of their own boards.
        ShadowActivity shadow = shadowOf(title);
        // Taking that start off the queue first means the next call returns the start made by the
        // Scores button.
        shadow.getNextStartedActivityForResult(); // the splash's start of the title
        LevelWin.withText(title.getWindow().getDecorView(), "Scores").performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult scores = shadow.getNextStartedActivityForResult();
        assertEquals(ActivityConstants.RC_LEADERBOARDSCORE_UI, scores.requestCode);
        assertEquals(title.getString(R.string.leaderboard_scores),
                scores.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        LevelWin.withText(title.getWindow().getDecorView(), "Levels").performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult levels = shadow.getNextStartedActivityForResult();
        assertEquals(ActivityConstants.RC_LEADERBOARDLEVEL_UI, levels.requestCode);
        assertEquals(title.getString(R.string.leaderboard_levelleaders),
                levels.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
    }

    @Test
    public void achievementFlaggedSignedOutIsUnlockedOnceSignedIn() throws Exception {
        // Play Games reports signed out, so the title has no current player and this push reaches
        // no client.
        PlayGames.signedIn = false;
        Activity title = title();
        assertNull(MyApplication.getInstance().getCurrentPlayer());
        // Flagged in play as ColorGameActivity flags a score over 10000.
        AccomplishmentsOutbox.getInstance().m10KAchievement = true;
        // The push while signed out unlocks nothing, but the flag is still written to the
        // achievement stats row.
        GoogleManager.getInstance().pushAccomplishments(title);
        assertTrue(unlocked(title).isEmpty());
        assertTrue(MyApplication.getInstance().getDaoSession().getAchievementStatsDao().loadAll().get(0).getM10KAchievement());

        // Signed in at the next launch (whose outbox starts empty in memory); the stored flags go
        // out with the next push from play.
        PlayGames.signedIn = true;
        // Emptied as a new launch would find it, so only the stored row still holds the 10K flag.
        AccomplishmentsOutbox.getInstance().m10KAchievement = false;
        title = title();
        AccomplishmentsOutbox.getInstance().mCastleAchievement = true;
        // This push sends the new castle flag together with the stored 10K flag.
        GoogleManager.getInstance().pushAccomplishments(title);
        Set<String> unlocked = unlocked(title);
        assertTrue(unlocked.contains(title.getString(R.string.achievement_score10k)));
        assertTrue(unlocked.contains(title.getString(R.string.achievement_castle)));
        assertFalse(AccomplishmentsOutbox.getInstance().m10KAchievement);
    }

    private static Set<String> unlocked(Activity activity) {
        // load(true) asks for fresh data rather than a cached copy, and the task's result is read
        // at once with no wait.
        AchievementBuffer buffer = PlayGames.getAchievementsClient(activity).load(true).getResult().get();
        Set<String> ids = new HashSet<>();
        // Only the ids are kept, so callers check membership and the order does not matter.
        for (int i = 0; i < buffer.getCount(); i++)
            ids.add(buffer.get(i).getAchievementId());
        return ids;
    }
}
