/*
 * Sends the app's sync and service calls to the backend and hands back the parsed replies.
 * downloadAllObjectFromServer and postAllObjectToServer each open one database transaction and
 * send one postObjectToServer call per entity type. They count the replies in a shared one-element
 * array, so only the last reply closes the transaction. The queued Volley posts run asynchronously
 * and report through VCompletionHandler, while postDataWithServicesNA, myTickleRequest and
 * tickleServerRequest block the calling thread until a reply or a timeout.
 */
package com.quaviren.helpers;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.entities.BaseEntity;
import com.quaviren.entities.DaoSession;
import com.quaviren.entities.LevelStat;
import com.quaviren.entities.MemberStats;
import com.quaviren.syncengine.SDSyncEngine;
import com.quaviren.utility.JsonUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.database.Database;
import org.json.JSONObject;

public class ServerRequestHelper {

    /**
     * Callback pair for the queued posts. In postObjectToServer exactly one of the two runs per
     * reply; in postDataWithServices a reply with neither a data nor an error key runs neither.
     */
    public interface VCompletionHandler<T> {
        void error(Error error);

        void success(Object result);
    }

    /**
     * Pulls MemberStats and LevelStat records from the server into SQLite inside one transaction.
     * When fromLastSync is true and the sync engine knows a latest update date for a type, that
     * date is sent as "after"; otherwise no "after" is sent. Does nothing when the session number
     * id is 0.
     */
    public static void downloadAllObjectFromServer(final boolean fromLastSync) {
        if (SessionHelper.getMyNumberId() != 0) {
            final Class classes[] = {MemberStats.class, LevelStat.class};
            final DaoSession daoSession = MyApplication.getInstance().getDaoSession();
            final Database db = daoSession.getDatabase();
            db.beginTransaction();
            // One-element array so the anonymous callbacks can share and bump one count. With two
            // classes it goes 0 to 1 to 2, and only the callback that reaches 2 ends the
            // transaction, so the reply that arrives last decides whether it is marked successful.
            final int[] totalRequestsMade = {0};
            for (final Class clazz : classes) {
                final String className = clazz.getSimpleName();
                final HashMap completeAction = new HashMap<String, Object>();
                Date lastUpdateDate = null;
                if (fromLastSync) {
                    Date mostRecentUpdated = SDSyncEngine.getInstance().mostRecentUpdatedAtDateForEntityWithName(daoSession, clazz);
                    if (mostRecentUpdated != null) {
                        lastUpdateDate = mostRecentUpdated;
                    }
                }
                if (lastUpdateDate != null) {
                    completeAction.put("after", lastUpdateDate);
                }
                completeAction.put(Constants.MYACTION, "classes");
                completeAction.put("class", clazz.getSimpleName());
                postObjectToServer(className, completeAction, new VCompletionHandler() {
                    @Override
                    public void error(Error error) {
                        // An error still counts toward the total so the transaction gets closed.
                        // If this is the last reply, the transaction ends without being marked
                        // successful, yet the completion broadcast is still sent.
                        Log.d("downloadFromServer", error.getMessage());
                        totalRequestsMade[0]++;
                        if (totalRequestsMade[0] == classes.length) {
                            db.endTransaction();
                            MyApplication.getInstance().sendBroadcast("SDSyncEngineSyncCompleted");
                        }

                    }

                    @Override
                    public void success(Object response) {

                        // Writes this type's parsed reply into SQLite inside the open transaction
                        // before the count is bumped.
                        SDSyncEngine.getInstance().processIntoSQLite(daoSession, className, (Map) response);
                        totalRequestsMade[0]++;
                        if (totalRequestsMade[0] == classes.length) {
                            db.setTransactionSuccessful();
                            db.endTransaction();
                            // The initial-sync flag is set only on the success path that finishes
                            // the count.
                            SDSyncEngine.getInstance().setInitialSyncCompleted();
                            MyApplication.getInstance().sendBroadcast("SDSyncEngineSyncCompleted");
                        }
                    }
                });
            }
        }
    }

    /**
     * Uploads locally created MemberStats and LevelStat rows in one transaction. Only the first
     * pending object of each type is sent per call; the rest wait for later calls. Does nothing
     * when the session number id is 0.
     */
    public static void postAllObjectToServer() {
        if (SessionHelper.getMyNumberId() != 0) {
            final Class classes[] = {MemberStats.class, LevelStat.class};
            final DaoSession daoSession = MyApplication.getInstance().getDaoSession();
            final Database db = daoSession.getDatabase();
            db.beginTransaction();
            final int[] totalRequestsMade = {0};
            for (final Class clazz : classes) {
                // Objects of this type whose sync status is the created state.
                final List pendingActionObjs = SDSyncEngine.getInstance().managedObjectsForClass(daoSession, clazz, Constants.SDOObjectSyncStatus.SDOObjectCreated);
                if (pendingActionObjs.size() > 0) {
                    final BaseEntity objectToCreate = (BaseEntity) pendingActionObjs.get(0);
                    final HashMap completeAction = objectToCreate.JSONToCreateObjectOnServer();
                    completeAction.put("class", clazz.getSimpleName());
                    completeAction.put(Constants.MYACTION, "create");
                    postObjectToServer(clazz.getSimpleName(), completeAction,

                            new VCompletionHandler() {
                                @Override
                                public void error(Error error) {
                                    Log.d("postAllObjectToServer", error.getMessage());
                                    totalRequestsMade[0]++;
                                    if (totalRequestsMade[0] == classes.length) {
                                        db.endTransaction();
                                    }
                                }

                                @Override
                                public void success(Object response) {

                                    // Applies the server's reply to the same object that was sent.
                                    SDSyncEngine.getInstance().updateObjectFromServer(daoSession, (Map) response, clazz.getSimpleName(), objectToCreate);
                                    totalRequestsMade[0]++;
                                    if (totalRequestsMade[0] == classes.length) {
                                        db.setTransactionSuccessful();
                                        db.endTransaction();
                                    }
                                }
                            });
                } else {
                    // A type with nothing pending still counts as finished. If neither type has
                    // pending objects, the transaction commits at once and no request is sent.
                    totalRequestsMade[0]++;
                    if (totalRequestsMade[0] == classes.length) {
                        db.setTransactionSuccessful();
                        db.endTransaction();
                    }
                }
            }
        }
    }

    /**
     * Queues an asynchronous POST to the plain host. It adds the app name and the current member
     * id to postDict itself, so the caller's map is changed. Success receives the whole parsed
     * map, not just its data entry.
     */
    public static void postObjectToServer(final String className, HashMap<String, String> postDict, final VCompletionHandler completion) {

        final StringJSONBodyReqest request;
        String url = String.format("%s%s", Constants.HOST, Constants.SERVICE_PATH);
        postDict.put("appname", "tonydumdumpaid");
        postDict.put("memberid", SessionHelper.getMyId());

        request = new StringJSONBodyReqest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // Backslashes and percent signs are stripped before parsing, so {\"data\":1}
                    // becomes {"data":1}. Any such characters inside values are lost as well.
                    String str = response.replace("\\", "");
                    str = str.replace("%", "");
                    Map responseValue = JsonUtils.dataFromJson(str);

                    // A parsed reply without a data key is reported as an error.
                    if (!responseValue.containsKey("data")) {
                        if (completion != null) {
                            completion.error(new Error("No data"));
                        }
                        return;
                    }
                    if (completion != null) {
                        completion.success(responseValue);
                    }

                } catch (Exception e) {
                    // This also catches exceptions thrown by completion.success, so a failing
                    // success callback is followed by an error callback.
                    e.printStackTrace();
                    if (completion != null) {
                        completion.error(new Error("Schedule Maintenance(M010)"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley failures such as timeouts, network faults and error statuses all map to
                // the same maintenance message.
                if (completion != null) {
                    completion.error(new Error("Schedule Maintenance(M010)"));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley asks for the parameters when building the request; a HashMap copy of
                // postDict is returned.
                Map<String, String> params = new HashMap<String, String>(postDict);
                return params;
            }
        };

        // The shared tag lets stopAll cancel this request.
        request.setTag("com.quaviren.tonydumdum.MYREQUEST");
        MyRequestQueue.getInstance().getRequestQueue().add(request);

    }


    /**
     * Queues a POST to the secure or plain host chosen by isSecure. Unlike postObjectToServer, it
     * adds no member id, and success receives only the value under data. completion is called
     * without a null check.
     */
    public static void postDataWithServices(HashMap<String, String> postDict, String action, boolean isSecure, String taskName, final VCompletionHandler completion) throws Exception {
        final StringJSONBodyReqest request;

        String url = (isSecure) ? String.format("%s%s", Constants.SECURE_HOST, Constants.SERVICE_PATH) : String.format("%s%s", Constants.HOST, Constants.SERVICE_PATH);
        postDict.put("appname", "tonydumdumpaid");
        request = new StringJSONBodyReqest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // An empty body is reported as an error before any parsing.
                    if (response.equals("")) {
                        completion.error(new Error("Blank Response"));
                        return;
                    }
                    String str = response.replace("\\", "");
                    str = str.replace("%", "");
                    Map responseValue = JsonUtils.dataFromJson(str);

                    // data is checked first, so a reply holding both keys counts as success. A
                    // reply with neither key returns without calling completion.
                    if (responseValue.containsKey("data")) {
                        completion.success(responseValue.get("data"));
                        return;
                    }
                    if (responseValue.containsKey("error")) {
                        completion.error(new Error("No data"));
                        return;
                    }
                } catch (Exception e) {
                    completion.error(new Error("Schedule Maintenance(M010)"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                completion.error(new Error("Schedule Maintenance(M010)"));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>(postDict);
                return params;
            }
        };

        // A custom taskName lets the caller cancel this request by that tag. stopAll does not
        // reach it, because stopAll cancels only the shared tag.
        if (taskName != null) {
            request.setTag(taskName);
        } else {
            request.setTag("com.quaviren.tonydumdum.MYREQUEST");
        }
        MyRequestQueue.getInstance().getRequestQueue().add(request);
    }

    /**
     * Cancels requests carrying the shared tag. It is skipped when MyRequestQueue.getInstance()
     * returns null.
     */
    public static void stopAll() {
        if (MyRequestQueue.getInstance() != null) {
            MyRequestQueue.getInstance().getRequestQueue().cancelAll("com.quaviren.tonydumdum.MYREQUEST");
        }
    }

    /**
     * Synchronous POST over HttpURLConnection that blocks the calling thread. Returns the parsed
     * map when it has data, null for an empty body or an error-only reply, and the parsed map
     * otherwise. Any status other than 200 throws the maintenance exception. It adds no app name
     * and strips no characters.
     */
    public static Map postDataWithServicesNA(HashMap<String, String> postDict, String action, boolean isSecure) throws Exception {

        String url = (isSecure) ? String.format("%s%s", Constants.SECURE_HOST, Constants.SERVICE_PATH) : String.format("%s%s", Constants.HOST, Constants.SERVICE_PATH);
        URL serviceUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) serviceUrl.openConnection();
        // Read timeout is 15 s and connect timeout is 12 s; exceeding either surfaces as an
        // exception from the stream calls below.
        conn.setReadTimeout(15000);
        conn.setConnectTimeout(12000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        // The body is URL-encoded key=value pairs joined by &.
        writer.write(getPostDataString(postDict));
        writer.flush();
        writer.close();
        os.close();

        int responseCode = conn.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            String line;
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String response = "";

            while ((line = br.readLine()) != null) {
                // readLine drops line breaks, so a multi-line body is joined into one string
                // before parsing.
                response += line;
            }
            if (response.equals("")) {
                return null;
            }
            Map responseValue = JsonUtils.dataFromJson(response);
            if (responseValue.containsKey("data")) {
                return responseValue;
            }
            if (responseValue.containsKey("error")) {

                return null;
            }
            return responseValue;

        } else {
            throw new Exception("Schedule Maintenance(M010)", new Throwable("Give Me break!!"));
        }
    }

    /**
     * Builds a form body: {a="x y", b="1"} gives a=x+y&b=1. The pair order follows HashMap
     * iteration, which is unspecified.
     */
    private static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Posts tickleMap as a JSON object body to url and blocks up to 10 s for the reply; a null map
     * sends {}. A timeout throws TimeoutException, which is not caught here. A Volley failure
     * arrives as ExecutionException, which is printed and rethrown.
     */
    public static JSONObject myTickleRequest(String url, HashMap<String, String> tickleMap) throws Exception {

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        RequestQueue requestQueue = MyRequestQueue.getInstance().getRequestQueue();
        JSONObject tickleObject = new JSONObject();
        if (tickleMap != null) {
            tickleObject = new JSONObject(tickleMap);
        }
        // future serves as both the response and the error listener, so get either returns the
        // reply or throws.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, tickleObject, future, future);
        requestQueue.add(request);

        try {
            JSONObject response = future.get(10, TimeUnit.SECONDS); // Blocks for at most 10 seconds.

            return response;

        } catch (ExecutionException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same blocking JSON POST as myTickleRequest, but the url is built from the secure or plain
     * host according to the secure flag.
     */
    public static JSONObject tickleServerRequest(HashMap<String, String> dict, boolean secure) throws Exception {
        String urlNow = (secure) ? String.format("%s%s", Constants.SECURE_HOST, Constants.SERVICE_PATH) : String.format("%s%s", Constants.HOST, Constants.SERVICE_PATH);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        RequestQueue requestQueue = MyRequestQueue.getInstance().getRequestQueue();
        JSONObject tickleObject = new JSONObject();
        if (dict != null) {
            tickleObject = new JSONObject(dict);
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, urlNow, tickleObject, future, future);
        requestQueue.add(request);

        try {
            JSONObject response = future.get(10, TimeUnit.SECONDS); // Blocks for at most 10 seconds.
            return response;

        } catch (ExecutionException e) {
            e.printStackTrace();
            throw e;
        }
    }

}
