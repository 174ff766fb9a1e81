/*
 * Static email lookup for an activity; it always returns null.
 */
package com.quaviren.helpers;

import android.app.Activity;

public class DeviceUserDetail {


    public static String getEmail(Activity activity) {
        return  null;
    }
}
