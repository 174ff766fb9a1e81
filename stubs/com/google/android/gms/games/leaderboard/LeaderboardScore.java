/*
 * Stand-in for the Play Games Services v2 client (play-services-games-v2; not served by any registry
 * here): one entry of a leaderboard.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public interface LeaderboardScore {
    long getRank();

    String getDisplayScore();

    long getRawScore();

    String getScoreHolderDisplayName();

    String getScoreHolderIconImageUrl();

    Player getScoreHolder();
}
