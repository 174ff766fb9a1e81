/*
 * Stand-in for the Play Games Services v2 client (play-services-games-v2; not served by any registry
 * here): the clients for sign-in, players,
 * achievements and leaderboards. One local player is signed in (unless signedIn is set false).
 * Unlocked achievements and submitted
 * scores are kept in memory for the life of the process; every call answers a completed Task.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PlayGames {

    private static final Player LOCAL_PLAYER = new LocalPlayer("local_player", "Player");

    /** Whether the local player is signed in; a run may set it false to play a player who is not. */
    public static boolean signedIn = true;

    /** Ids of the achievements unlocked so far, in unlock order. */
    private static final Set<String> unlockedAchievements = new LinkedHashSet<>();

    /** The local player's best submitted score on each leaderboard, by leaderboard id. */
    private static final Map<String, Long> bestScores = new HashMap<>();

    private PlayGames() {
    }

    /** A new process (PlayGamesSdk.initialize) starts signed in, with nothing unlocked or submitted. */
    static void reset() {
        signedIn = true;
        unlockedAchievements.clear();
        bestScores.clear();
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient() {
            @Override
            public Task<AuthenticationResult> isAuthenticated() {
                return Tasks.forResult(new AuthenticationResult(signedIn));
            }

            @Override
            public Task<AuthenticationResult> signIn() {
                // Shows no sign-in screen and never changes signedIn, so a player who is not
                // signed in stays so; the Play Games SDK starts a sign-in flow here.
                return Tasks.forResult(new AuthenticationResult(signedIn));
            }
        };
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient() {
            @Override
            public Task<Player> getCurrentPlayer() {
                return Tasks.forResult(LOCAL_PLAYER);
            }
        };
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient() {
            @Override
            public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
                // Lists only the unlocked ids, each reported unlocked, and ignores forceReload;
                // the real client lists every achievement of the game with its own state.
                return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(unlockedAchievements))));
            }

            @Override
            public Task<Intent> getAchievementsIntent() {
                return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
            }

            @Override
            public void unlock(String id) {
                unlockedAchievements.add(id);
            }
        };
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient() {
            @Override
            public Task<Intent> getLeaderboardIntent(String leaderboardId) {
                return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                        .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId));
            }

            @Override
            public void submitScore(String leaderboardId, long score) {
                Long best = bestScores.get(leaderboardId);
                // A higher score always counts as better here, whereas the real service keeps the
                // lowest score on a board set to lower-is-better.
                if (best == null || score > best)
                    bestScores.put(leaderboardId, score);
            }

            @Override
            public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
                // timeSpan, collection and forceReload are ignored: the same best score answers
                // every time span and collection.
                return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(rankedScores(leaderboardId, maxResults))));
            }

            @Override
            public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
                return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(rankedScores(leaderboardId, maxResults))));
            }
        };
    }

    /**
     * The board holds one entry per player, highest score first. With the one local player that is
     * its best score at rank 1, or nothing before it submits a score.
     */
    private static LeaderboardScoreBuffer rankedScores(String leaderboardId, int maxResults) {
        List<LeaderboardScore> scores = new ArrayList<>();
        Long best = bestScores.get(leaderboardId);
        if (best != null && maxResults > 0)
            scores.add(new Score(1, best, LOCAL_PLAYER));
        return new LeaderboardScoreBuffer(scores);
    }

    private static final class LocalPlayer implements Player {
        private final String playerId;
        private final String displayName;

        LocalPlayer(String playerId, String displayName) {
            this.playerId = playerId;
            this.displayName = displayName;
        }

        @Override
        public String getPlayerId() {
            return playerId;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }
    }

    private static final class Score implements LeaderboardScore {
        private final long rank;
        private final long rawScore;
        private final Player holder;

        Score(long rank, long rawScore, Player holder) {
            this.rank = rank;
            this.rawScore = rawScore;
            this.holder = holder;
        }

        @Override
        public long getRank() {
            return rank;
        }

        @Override
        public String getDisplayScore() {
            return String.valueOf(rawScore);
        }

        @Override
        public long getRawScore() {
            return rawScore;
        }

        @Override
        public String getScoreHolderDisplayName() {
            return holder.getDisplayName();
        }

        /** The local player has no icon. */
        @Override
        public String getScoreHolderIconImageUrl() {
            return null;
        }

        @Override
        public Player getScoreHolder() {
            return holder;
        }
    }
}
