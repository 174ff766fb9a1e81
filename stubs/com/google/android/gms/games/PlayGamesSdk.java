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
     * The stand-in keeps its state in memory in PlayGames, so there is nothing to set up.
     */
    public static void initialize(Context context) {
    }
}
