/*
 * Static helpers for screen measurement and dp/px conversion, which read the context's
 * DisplayMetrics, plus small collection helpers. It also has accessors for a chosen-user string
 * and paid-user flags stored in the application-wide SharedPreferences reached through
 * MyApplication.getInstance(). Each display method returns 0 when the context or its resources are
 * null. The preference methods catch exceptions from their reads and writes and return null or
 * false, or do nothing, instead of throwing.
 */
package com.quaviren.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.google.common.base.Predicate;
import com.quaviren.MyApplication;

import java.util.ArrayList;
import java.util.Collection;

public class Utils {

    /**
     * The result is the pixel length of the display diagonal, the square root of height squared
     * plus width squared, despite the local names; 1080 by 1920 gives about 2203.
     */
    public static double getScreenDiagonal(Context context)
    {
        if(context != null && context.getResources() != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            double xInches = metrics.heightPixels;
            double yInches = metrics.widthPixels;

            return Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));
        } else
            return 0;
    }

    public static int getScreenWidth(Context context)
    {
        if(context != null && context.getResources() != null)
            return context.getResources().getDisplayMetrics().widthPixels;
        else
            return 0;
    }

    public static int getScreenHeight(Context context)
    {
        if(context != null && context.getResources() != null)
            return context.getResources().getDisplayMetrics().heightPixels;
        else
            return 0;
    }

    public static int dpToPx(int dp, Context context)
    {
        if(context != null && context.getResources() != null) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // densityDpi divided by 160 is the dp-to-px scale, so 10 dp at 480 dpi becomes 30 px;
            // the int cast truncates any fraction.
            return (int) (dp * (displayMetrics.densityDpi / 160f));
        } else
            return 0;

    }

    public static int pxToDp(int px, Context context)
    {
        if(context != null && context.getResources() != null) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // This is the inverse of dpToPx and is also truncated: 45 px at 320 dpi is 22.5,
            // returned as 22.
            return (int) (px / (displayMetrics.densityDpi / 160f));
        } else
            return 0;


    }

    public static boolean isLollipop() {
        return true;
    }

    /**
     * An element matches when it contains substr anywhere, not only when equal, so {"alpha"} with
     * "lph" gives true; a null element throws.
     */
    public static boolean arrayContains(String[] array, String substr) {
        for (String str : array)
            if (str.contains(substr))
                return true;

        return false;
    }

    /**
     * Builds a new list of the elements the predicate accepts, in the collection's iteration
     * order, and leaves the input unchanged.
     */
    public static <T> ArrayList<T> filter(Collection<T> target, Predicate<T> predicate) {
        ArrayList<T> result = new ArrayList<T>();
        for (T element: target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    public static String getChosenUser() {
        String result = "";
        boolean contains = false;
        SharedPreferences preferences = MyApplication.getInstance().preferences;

        try {
            contains = preferences.contains("com.quaviren.tonydumdum.googleUser");
            result = preferences.getString("com.quaviren.tonydumdum.googleUser", "");
        } catch (Exception e) {
            return null;
        }

        // A missing key, an empty stored string and a failed read all give null, so callers need
        // only test for null.
        if (contains && !result.isEmpty()) {
            return result;
        } else {
            return null;
        }

    }

    public static void passedPaidUserVerified() {
        SharedPreferences preferences = MyApplication.getInstance().preferences;

        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("com.quaviren.tonydumdum.PaidVerified", true);
            // commit writes synchronously, and its boolean success result is discarded.
            editor.commit();
        } catch (Exception ignored) {}
    }

    /**
     * Reads the flag that setPersistPaidUser writes and is true only when the key exists and holds
     * true.
     */
    public static Boolean getPersistPaidUser() {
        SharedPreferences preferences = MyApplication.getInstance().preferences;
        Boolean result = false;
        boolean contains = false;

        try {
            contains = preferences.contains("com.quaviren.tonydumdum.VerifiedPaidUser");
            result = preferences.getBoolean("com.quaviren.tonydumdum.VerifiedPaidUser", false);
        } catch (Exception e) {
            return false;
        }

        if (contains && result) {
            return true;
        } else {
            return false;
        }
    }

    public static void setPersistPaidUser() {
        SharedPreferences preferences = MyApplication.getInstance().preferences;
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("com.quaviren.tonydumdum.VerifiedPaidUser", true);
            editor.commit();
        } catch (Exception ignored) {}
    }

}
