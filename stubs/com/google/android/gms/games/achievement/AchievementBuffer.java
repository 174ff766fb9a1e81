/*
 * Stand-in for the Play Games Services v2 client (play-services-games-v2; not served by any registry
 * here): the achievements a load answers: here
 * the ids of those unlocked so far.
 */
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer {

    private final List<String> unlockedIds;

    public AchievementBuffer(List<String> unlockedIds) {
        this.unlockedIds = unlockedIds;
    }
}
