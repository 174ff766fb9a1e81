/*
 * Nothing is cached in memory: getCurrentUser decodes the stored JSON on each call, and
 * setGoogleUser and logout change it through commit, which has written the change before it
 * returns. Because of that, a read right after a set or a logout already sees the new state.
 */
package com.quaviren.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.gson.Gson;
import com.quaviren.models.SmartGoogleUser;
import com.quaviren.models.SmartUser;

/**
 * Keeps the signed-in user across launches, as JSON in the app's preferences (the file
 * MyApplication opens) under "com.quaviren.tonydumdum.currentUser". The only sign-in the app
 * stores is a Google one, so the current user is the stored SmartGoogleUser.
 */
public class UserSessionManager {

    private static final String CURRENT_USER = "com.quaviren.tonydumdum.currentUser";

    /**
     * Every method opens the file through here, so reads and writes always meet under one file
     * name.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The stored user, or null when nobody is signed in.
     */
    public static SmartUser getCurrentUser(Context context) {
        String json = preferences(context).getString(CURRENT_USER, null);
        if (json == null) {
            return null;
        }
        // The JSON is always read back as SmartGoogleUser, which is why the cast in
        // setGoogleUser(Context) holds for any stored value.
        return new Gson().fromJson(json, SmartGoogleUser.class);
    }

    /**
     * Stores the Google user as the current user.
     */
    public void setGoogleUser(Context context, SmartGoogleUser user) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString(CURRENT_USER, new Gson().toJson(user));
        editor.commit();
    }

    /**
     * Returns the stored Google user, or null when there is none.
     */
    public SmartGoogleUser setGoogleUser(Context context) {
        return (SmartGoogleUser) getCurrentUser(context);
    }

    /**
     * Forgets the stored user. The user objects the caller holds may be null; they are not needed
     * to forget the stored one. A Google sign-in client, when given, is signed out as well.
     */
    public void logout(Context context, SmartUser user, SmartGoogleUser googleUser, GoogleSignInClient googleSignInClient) {
        SharedPreferences.Editor editor = preferences(context).edit();
        // Removing the key is all getCurrentUser checks, so afterwards it returns null.
        editor.remove(CURRENT_USER);
        editor.commit();
        if (googleSignInClient != null) {
            googleSignInClient.signOut();
        }
    }
}
