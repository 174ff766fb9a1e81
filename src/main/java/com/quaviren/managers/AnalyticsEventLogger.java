/*
 * Eagerly created singleton that sends Firebase Analytics events. logIAP sends an event with no
 * parameters whose name is prefixed with "IAP_", so "restore" becomes "IAP_restore".
 * logAnalyticsEvent adds JSON of the stored member stats, when there are any, and of several Build
 * fields to the caller's map. It then sends the whole map as one serializable bundle entry named
 * "dictionary".
 */
package com.quaviren.managers;

import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.quaviren.MyApplication;
import com.quaviren.entities.MemberStats;
import com.quaviren.helpers.DBHelper;

import java.util.HashMap;

public class AnalyticsEventLogger {

    private static AnalyticsEventLogger ourInstance = new AnalyticsEventLogger();
    private FirebaseAnalytics mFirebaseAnalytics;



    public static AnalyticsEventLogger getInstance() {
        return ourInstance;
    }

    private AnalyticsEventLogger() {
        // This runs during class initialization, so the MyApplication instance must exist before
        // the first use of getInstance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.getInstance());
    }


    /***
     * IAP PURCHASE EVENT LOGGING
     * @param event
     */
    public void logIAP(String event)
    {
        String str = String.format("IAP_%s", event);


        mFirebaseAnalytics.logEvent(str, null);
    }

    public void logAnalyticsEvent(String event, HashMap eventData)
    {
        // A non-null map from the caller is changed in place: "userDet" is added or overwritten,
        // and so is "memerStat" when stats exist.
        if (eventData == null)
            eventData = new HashMap();

        Gson gson = new Gson();
        MemberStats meStatus = DBHelper.getMemberStats();
        if (meStatus != null) {
            eventData.put( "memerStat", gson.toJson(meStatus) );
        }

        eventData.put( "userDet", gson.toJson(deviceDetails()) );

        Bundle bundle = new Bundle();

        bundle.putSerializable("dictionary", eventData);

        mFirebaseAnalytics.logEvent(event, bundle);
    }

    private HashMap deviceDetails()
    {
        HashMap mapDeviceInfo = new HashMap();
        mapDeviceInfo.put("deviceSystemVersion",Build.VERSION.SDK);
        mapDeviceInfo.put("deviceModel",Build.MODEL);
        mapDeviceInfo.put("device",Build.DEVICE);
        mapDeviceInfo.put("deviceName",Build.USER);

        return mapDeviceInfo;
    }

}
