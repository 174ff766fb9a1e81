/*
 * Sends a plain Volley StringRequest; the constructor only passes the method, URL and listeners
 * on, so the listener receives the response as raw text.
 */
package com.quaviren.helpers;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A request to the game server that answers with JSON text, delivered as a String. A POST sends
 * the fields returned by getParams(), which callers override, as form fields
 * (application/x-www-form-urlencoded, Volley's default body).
 */
public class StringJSONBodyReqest extends StringRequest {

    public StringJSONBodyReqest(int method, String url, Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
