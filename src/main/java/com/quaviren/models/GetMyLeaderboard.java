/*
 * A subclass whose only handling of loaded scores is to log the list under the tag leader; the
 * leaderboard name is unused.
 */
package com.quaviren.models;

import android.util.Log;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.util.List;

public class GetMyLeaderboard extends GetLeaderboard {
    @Override
    public void notifyScoresLoaded(List<LeaderboardScore> scores, final String leaderboardName) {
        Log.d("leader",scores.toString());
    }
}
