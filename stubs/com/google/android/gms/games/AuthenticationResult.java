/*
 * Stand-in for the Play Games Services v2 client (play-services-games-v2; not served by any registry
 * here): the answer of a sign-in check.
 */
package com.google.android.gms.games;

public class AuthenticationResult {

    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
