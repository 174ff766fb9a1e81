/*
 * Wraps Android SharedPreferences to store values under a file name and key given by the caller,
 * or under fixed names for a few flags. Objects and lists are turned into text by
 * ObjectSerializer.serialize before putString, and rebuilt by deserialize after getString.
 * Anything saved that way must be Java-serializable and read back through the matching fetch
 * method. Every write ends with commit(), which writes synchronously on the calling thread. Files
 * are opened with mode 0, which is Context.MODE_PRIVATE.
 */
package com.quaviren.utility;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;

public class PreferenceUtility {

    /**
     * Shared preference file for the login and locked-word flags; the other methods take the file
     * name from the caller.
     */
    private static final String PREFERENCE_NAME = "8secPlus";
    /**
     * This method is used to save list in preference.
     */
    public static void saveListInPreference(Activity activity,
                                            ArrayList<Object> list,String prefName,String key) {
        SharedPreferences pref = activity.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = pref.edit();
        try {
            // The static type ArrayList is Serializable, so this call resolves to
            // serialize(Serializable). Every element must also be serializable, otherwise the
            // resulting IOException is caught below.
            editor.putString(key,
                    ObjectSerializer.serialize(list));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // commit still runs after a failed serialize; because putString was skipped, the value
        // stored earlier under key is left unchanged.
        editor.commit();
    }
    /**
     * This method is used to fetch list from preference.
     */
    public static ArrayList<Object> fetchListFromPreference(
            Activity activity,String prefName,String key) {
        SharedPreferences pref = activity.getSharedPreferences(prefName, 0);
        // The null default marks a missing key, and in that case the method returns null.
        String objectList_str = pref.getString(key, null);
        ArrayList<Object> objectList = null ;
        if (objectList_str != null) {
            try {
                // The cast does not check element types, so the stored value should come from
                // saveListInPreference. A stored object that is not an ArrayList throws
                // ClassCastException here, and that exception is not caught.
                objectList = (ArrayList<Object>) ObjectSerializer
                        .deserialize(objectList_str);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return objectList;
    }

    public static void saveObjectInPreference(Activity activity,
                                            Object obj,String prefName,String key) {
        SharedPreferences pref = activity.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = pref.edit();
        try {
            // A null obj is stored as "", which the fetch methods read back as null.
            editor.putString(key,
                    ObjectSerializer.serialize(obj));
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.commit();
    }
    /**
     * This method is used to fetch an object from preference.
     */
    public static Object fetchObjectFromPreference(
            Activity activity,String prefName,String key) {
        SharedPreferences pref = activity.getSharedPreferences(prefName, 0);
        String objectList_str = pref.getString(key, null);
        Object objectList = null ;
        if (objectList_str != null) {
            try {
                // Returns null when the key is missing or when deserialization fails.
                objectList = ObjectSerializer
                        .deserialize(objectList_str);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return objectList;
    }

    /**
     * These overloads share one name but store different types, so readers must use the matching
     * getter. Calling getString on a key saved as an int throws ClassCastException.
     */
    public static void saveStringvalueInPreference(Activity activity,String prefName,String key,String value) {
        SharedPreferences pref = activity.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key,value);
        editor.commit();

    }

    public static void saveStringvalueInPreference(Activity activity,String prefName,String key,long value) {
        SharedPreferences pref = activity.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key,value);
        editor.commit();

    }

    public static void saveStringvalueInPreference(Activity activity,String prefName,String key,int value) {
        SharedPreferences pref = activity.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key,value);
        editor.commit();

    }

    public static void saveStringvalueInPreference(Activity activity,String prefName,String key,boolean value) {
        SharedPreferences pref = activity.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key,value);
        editor.commit();

    }

    public static String fetchStringvalueFromPreference(Activity activity,String prefName,String key) {
        SharedPreferences pref = activity.getSharedPreferences(prefName, 0);
        // Returns null when the key was never saved.
        String value = pref.getString(key, null);
        return value;
    }

    public static long fetchLongvalueFromPreference(Activity activity,String prefName,String key) {
        SharedPreferences pref = activity.getSharedPreferences(prefName, 0);
        // Returns 0 when the key is missing, which cannot be told apart from a stored 0.
        long value = pref.getLong(key, 0);
        return value;
    }


    /**
     * Store object in Preferences
     *
     * @param activity
     * 			 Current Activity
     * @param obj
     * 			 Object you want to store
     */
    public static void saveCountryAndCurrentLatLonInPreference(Activity activity,
                                              Object obj) {
        SharedPreferences pref = activity.getSharedPreferences("countryAndlatlonInfo", 0);
        SharedPreferences.Editor editor = pref.edit();
        try {
            // Uses a fixed file name and key, so each save replaces the previous object.
            editor.putString("coundry_and_latlon", ObjectSerializer.serialize(obj));
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.commit();
    }


    /**
     * Fetch Object from preference file
     *
     * @param activity
     * 			Current Activity
     * @return the stored object, or null
     */
    public static Object fetchCountryAndCurrentLatLonInPreference(Activity activity) {
        SharedPreferences pref = activity.getSharedPreferences("countryAndlatlonInfo", 0);
        Object objectList = null ;
        try {
            // No null check is needed: a missing key yields null, and deserialize returns null for
            // null.
            objectList = ObjectSerializer
                    .deserialize(pref.getString("coundry_and_latlon", null));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return objectList;
    }

    /** Save IsLogedIn value into Preference */

    public static void saveIsLogedIn(Activity act, boolean isLogedIn) {

        SharedPreferences pref = act.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("IsLogedIn", isLogedIn);
        editor.commit();
    }

    /**
     * Get saved value from Preferences file.
     *
     * @param object    Current Activity
     * @return value
     */

    public static boolean getIsLogedIn(Activity object) {
       boolean is_loged_in=false;
        SharedPreferences pref = object.getSharedPreferences(PREFERENCE_NAME,0);
        // Returns false when the flag was never saved.
        is_loged_in = pref.getBoolean("IsLogedIn", false);
        return is_loged_in;

    }

    /*****
     * Save IsLockedWordSelected value into Preference
     *
     * */
    public static void saveIsLockedWordSelected(Activity act, boolean isLockedWordSelected) {

        SharedPreferences pref = act.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("IsLockedWordSelected", isLockedWordSelected);
        editor.commit();
    }

    /** Get saved value from Preferences file.
     *
     * @param object    Current Activity
     * @return value
     */

    public static boolean getIsLockedWordSelected(Activity object) {

        boolean isLockedWordSelected=false;

        SharedPreferences pref = object.getSharedPreferences(PREFERENCE_NAME,0);
        // Returns false when the flag was never saved.
        isLockedWordSelected = pref.getBoolean("IsLockedWordSelected", false);

        return isLockedWordSelected;

    }

 }
