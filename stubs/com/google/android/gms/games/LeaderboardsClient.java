/*
 * Stand-in for the Play Games Services v2 client (play-services-games-v2; not served by any registry
 * here): the leaderboards client.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

public interface LeaderboardsClient {
    Task<Intent> getLeaderboardIntent(String leaderboardId);

    void submitScore(String leaderboardId, long score);

    Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload);

    Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload);

    class LeaderboardScores {

        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }

        /** The scores live in memory, so there is nothing to free. */
        public void release() {
        }
    }
}
