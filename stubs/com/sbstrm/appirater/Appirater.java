/*
 * Stand-in for Appirater (com.sbstrm.appirater; not served by any registry here): opens this
 * package's store page, and counts significant events in its own preferences.
 */
package com.sbstrm.appirater;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class Appirater {

    private static final String PREFS = "appirater";
    private static final String SIGNIFICANT_EVENTS = "significant_events";

    private Appirater() {
    }

    /**
     * Throws ActivityNotFoundException when nothing can open the store page.
     */
    public static void rateApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void significantEvent(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt(SIGNIFICANT_EVENTS, prefs.getInt(SIGNIFICANT_EVENTS, 0) + 1).apply();
    }
}
