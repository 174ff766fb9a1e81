/*
 * Keeps one Volley RequestQueue for the whole app. getInstance is synchronized and makes the
 * holder once, and getRequestQueue creates the queue on its first call from the application
 * context, so the queue holds no Activity.
 */
package com.quaviren.helpers;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quaviren.MyApplication;

/**
 * The app's one Volley queue, created on first use with the application context.
 */
public class MyRequestQueue {

    private static MyRequestQueue ourInstance;

    private RequestQueue requestQueue;

    public static synchronized MyRequestQueue getInstance() {
        if (ourInstance == null) {
            ourInstance = new MyRequestQueue();
        }
        return ourInstance;
    }

    private MyRequestQueue() {
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MyApplication.getInstance().getAppContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Goes through getRequestQueue, so the first request made anywhere also creates the queue.
        getRequestQueue().add(request);
    }

    /**
     * Cancels every queued or running request carrying this tag.
     */
    public void cancelMyRequest(Object tag) {
        getRequestQueue().cancelAll(tag);
    }
}
