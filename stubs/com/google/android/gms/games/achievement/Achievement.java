/*
 * Stand-in for the Play Games Services v2 client (play-services-games-v2; not served by any registry
 * here): one achievement of a load, with its id and state.
 */
package com.google.android.gms.games.achievement;

public interface Achievement {
    int STATE_UNLOCKED = 0;

    String getAchievementId();

    int getState();
}
