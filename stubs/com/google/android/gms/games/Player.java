/*
 * Stand-in for the Play Games Services v2 client (play-services-games-v2; not served by any registry
 * here): a player.
 */
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getDisplayName();
}
