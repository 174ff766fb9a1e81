/*
 * A plain data holder filled through setters and written whole to JSON by UserSessionManager; Gson
 * reads the private fields directly, the inherited SmartUser and Member fields included.
 */
package com.quaviren.models;

import android.net.Uri;

/**
 * A user signed in with a Google account (UserUtil.populateGoogleUser); the e-mail is kept by
 * SmartUser.
 */
public class SmartGoogleUser extends SmartUser {

    private String displayName;
    private String idToken;
    /** Kept as text so the user can be stored as JSON. */
    private String photoUrl;
    private String serverAuthCode;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    /** An account without a photo gives null. */
    public void setPhotoUrl(Uri photoUrl) {
        this.photoUrl = photoUrl == null ? null : photoUrl.toString();
    }

    public void setServerAuthCode(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }
}
