/*
 * Stand-in for the Play Games Services v2 client (play-services-games-v2; not served by any registry
 * here): the achievements client.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

public interface AchievementsClient {
    Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload);

    Task<Intent> getAchievementsIntent();

    void unlock(String id);
}
