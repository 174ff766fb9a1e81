/*
 * Puts the game in the state a won level leaves and opens LevelCompleteActivity, so tests of that
 * screen need not play a level. withText finds buttons by their label where the layout gives no id
 * to look them up by.
 */
package com.quaviren.tonydumdum;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.utility.CommonUtility;

import org.robolectric.Robolectric;

import java.util.HashMap;

/**
 * Reaches the level complete screen as the board does after a win (ColorGameActivity.letThemFall,
 * showWinOrLoss and displayGameOver), without playing: the same DBHelper and CommonUtility calls,
 * the same session "Win" and "GameStatus", then the activity that displayGameOver starts.
 */
final class LevelWin {

    static LevelCompleteActivity win(Activity board, int level, int moves, int stars, int score) {
        SessionHelper.setAttribute(true, "Win");
        DBHelper.updateLevelMoves(level, moves, stars, score);
        DBHelper.updateLevelCompletion(level);
        // Only a win at or above the player's level advances it: winning level 2 while at level 3
        // leaves the level at 3.
        if (level >= SessionHelper.getMyLevel()) {
            DBHelper.moveToNextLevel();
        }
        CommonUtility.updateLeaderboardLevel(board, level);
        CommonUtility.updateLeaderboardScore(board, score);
        // The complete screen reads these keys from the session; episode is always 1 here.
        HashMap<String, Object> hm = new HashMap<>();
        hm.put("myLevel", level);
        hm.put("stars", stars);
        hm.put("result", true);
        hm.put("moves", moves);
        hm.put("score", score);
        hm.put("episode", 1);
        SessionHelper.setAttribute(hm, "GameStatus");
        // The intent carries no extras; the screen takes everything from the session values set
        // above.
        return Robolectric.buildActivity(LevelCompleteActivity.class,
                new Intent(board, LevelCompleteActivity.class)).setup().get();
    }

    /** The first view under root showing this text (the layouts' buttons without ids). */
    static View withText(View root, String text) {
        // contentEquals compares the text character by character, so styled text still matches a
        // plain string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        // The search is depth first over children in order, so the first match in layout order
        // wins; it gives null if nothing matches.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }

    private LevelWin() {
    }
}
