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

    public int getCount() {
        return unlockedIds.size();
    }

    public Achievement get(int position) {
        final String id = unlockedIds.get(position);
        return new Achievement() {
            @Override
            public String getAchievementId() {
                return id;
            }

            @Override
            public int getState() {
                return STATE_UNLOCKED;
            }
        };
    }

    /** The achievements live in memory, so there is nothing to free. */
    public void release() {
    }
}
