/*
 * Builds Volley POST requests that all go to one endpoint made from Constants.HOST and
 * Constants.POST_PATH, held by a single eagerly created instance. Each public method fills a
 * parameter map with an action and the class name. POSTRequestForClass then adds the current
 * member id and wraps the map in a request whose params are the map's entries as strings. The
 * requests are only built and returned; the caller must add them to a queue to send them.
 */
package com.quaviren.syncengine;

import com.android.volley.Request;
import com.android.volley.Response;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.helpers.StringJSONBodyReqest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SDAFParseAPIClient {

	private static SDAFParseAPIClient ourInstance = new SDAFParseAPIClient();

	String myPostPath;

	public static SDAFParseAPIClient getInstance() {
		return ourInstance;
	}

	private SDAFParseAPIClient() {
		myPostPath = String.format("%s%s", Constants.HOST, Constants.POST_PATH);
	}

	public StringJSONBodyReqest POSTRequestForClass(String className,
			HashMap params,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		// These puts change the caller's map, and the request keeps that same map, so entries
		// added to it before Volley reads the params are sent too. An existing memberid or class
		// entry is overwritten.
		params.put("memberid", SessionHelper.getMyId());
		params.put("class", className);

		final HashMap<Object, Object> fields = params;
		StringJSONBodyReqest request = new StringJSONBodyReqest(
				Request.Method.POST, myPostPath, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> form = new HashMap<String, String>();
				for (Map.Entry<Object, Object> entry : fields.entrySet()) {
					// String.valueOf turns a null value into "null" and a Date into its toString
					// text.
					form.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
				}
				return form;
			}
		};

		return request;
	}

	/*
	 * after - get records created after this date
	 */
	public StringJSONBodyReqest POSTRequestForAllRecordsOfClass(
			String className, Date after, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		if (after != null) {
			params.put("after", after);
		}
		params.put(Constants.MYACTION, "classes");

		return POSTRequestForClass(className, params, listener, errorListener);
	}

	public StringJSONBodyReqest CREATERequestForClass(String className,
			HashMap params,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("memberid", SessionHelper.getMyId());
		params.put("class", className);
		params.put(Constants.MYACTION, "create");

		return POSTRequestForClass(className, params, listener, errorListener);
	}

	public StringJSONBodyReqest DELETERequestForClass(String className,
			String objectId, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("memberid", SessionHelper.getMyId());
		params.put("class", className);
		params.put(Constants.MYACTION, "delete");

		return POSTRequestForClass(className, params, listener, errorListener);
	}

}
