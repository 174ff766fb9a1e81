/*
 * Stand-in for the Play Games Services v2 client (play-services-games-v2; not served by any registry
 * here): SDK initialization.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {

    private PlayGamesSdk() {
    }

    /**
     * The stand-in keeps its state in memory in PlayGames, for the life of the process, which
     * starts here.
     */
    public static void initialize(Context context) {
        // Clears all unlocks and scores, which the real service keeps from one launch to the next.
        PlayGames.reset();
    }
}
