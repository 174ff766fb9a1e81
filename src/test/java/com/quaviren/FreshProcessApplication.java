/*
 * Clears JVM-wide state that would otherwise leak from one test into the next, then runs the
 * application's normal start-up.
 */
package com.quaviren;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaviren.helpers.SessionHelper;

import java.lang.reflect.Field;

/**
 * The application of the tests (robolectric.properties): MyApplication itself, started as a new
 * process would start it. Robolectric gives each test a fresh application, but statics of
 * non-framework classes outlive it in the JVM: the local broadcast registry, which would still
 * deliver to receivers of an earlier test's screens, and the in-memory session. Both are emptied
 * before MyApplication.onCreate runs.
 */
public class FreshProcessApplication extends MyApplication {

    @Override
    public void onCreate() {
        try {
            // LocalBroadcastManager keeps its single instance in a private static field; setting
            // it to null drops every receiver registered by an earlier test.
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If the field is missing or cannot be written, start-up fails instead of running
            // tests against stale receivers.
            throw new IllegalStateException(e);
        }
        SessionHelper.deleteSession();
        // Called last, so MyApplication starts with no session and an empty broadcast registry.
        super.onCreate();
    }
}
