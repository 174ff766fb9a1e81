/*
 * Keeps a single engine that syncs registered entity classes between the local greenDAO database
 * and a remote API in chained stages. startSyncWithTimeout checks reachability and, when no sync
 * is running, starts downloadDataForRegisteredObjects, which sends one POST per registered class
 * and stores each reply with a "data" entry as a serialized map in a cache file named after the
 * class. processJSONDataRecordsIntoCoreData, reached through finishedWriting, reads those files
 * back and inserts or updates rows, one transaction per class. After the last class it starts
 * postLocalObjectsToServer, which chains to deleteObjectsOnServer and then to
 * executeSyncCompletedOperations, where the initial-sync preference is set, a completion broadcast
 * goes out and _syncInProgress is cleared. Every stage loops over registeredClassesToSync, so
 * classes must be registered before startSync is called.
 */
package com.quaviren.syncengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.entities.BaseEntity;
import com.quaviren.entities.DaoSession;
import com.quaviren.entities.LevelStat;
import com.quaviren.entities.MemberStats;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.utility.JsonUtils;
import com.quaviren.utility.ListUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class SDSyncEngine {
    /**
     * Created eagerly when the class loads; the private constructor leaves this as the only
     * instance.
     */
    private static SDSyncEngine ourInstance = new SDSyncEngine();
    /**
     * Holds Class.getName() values, so entries are fully qualified names. The list is created on
     * the first registration and stays null until then, which makes every stage's loop throw if
     * nothing was registered.
     */
    List<String> registeredClassesToSync;
    String TAG = "SDSyncEngine";
    /**
     * Shared by dateUsingStringFromAPI and dateStringForAPIUsingDate; server timestamps must match
     * this pattern exactly, down to the seconds, with no time zone.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Read once when the singleton is built at class load, so MyApplication must already hold its
     * context before SDSyncEngine is first touched.
     */
    Context context = MyApplication.getInstance().getAppContext();

    public static SDSyncEngine getInstance() {
        return ourInstance;
    }

    private SDSyncEngine() {
    }

    // PUBLIC METHODS
    public void registerNSManagedObjectClassToSync(Class nsManagedObjectClass) {
        if (this.registeredClassesToSync == null) {
            this.registeredClassesToSync = new ArrayList<String>();
        }
        // Names are compared, not Class objects, so registering the same class twice only logs a
        // message and leaves the list unchanged.
        if (!this.registeredClassesToSync.contains(nsManagedObjectClass.getName())) {
            this.registeredClassesToSync.add(nsManagedObjectClass.getName());
        } else {
            Log.d(TAG, String.format("Unable to register %s as it is already registered", new Object[]{nsManagedObjectClass.getName()}));
        }
    }

    public void startSync() {
        // A timeout of 0 selects the plain reachability check instead of the timed one.
        startSyncWithTimeout(0);
    }

    public void startSyncWithTimeout(int a_timeout) {
        try {
            if (a_timeout == 0) {
                // When the network is unreachable a timeout broadcast is sent and no sync stage is
                // started.
                if (!MyApplication.getInstance().checkReachability()) {
                    MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.kInternetTimingOut");
                    return;
                }
            } else {
                if (!MyApplication.getInstance().checkReachabilityWithTimeout(a_timeout)) {
                    MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.kInternetTimingOut");
                    return;
                }
            }
            // Stops a second download chain from starting while one is running. In the shown code
            // the flag is cleared only by executeSyncCompletedOperations or by the catch below.
            if (!this._syncInProgress) {
                this._syncInProgress = true;
                // doInBackground reads only the first of these two flags.
                new downloadDataForRegisteredObjects().execute(true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
            // Resets the flag so that a failure while starting does not block every later sync.
            this._syncInProgress = false;
        }
    }

    /**
     * Synchronized on the engine, so replies for different classes arriving together are written
     * one at a time. Each class has one file and every new reply replaces it. Values in the map
     * must be Serializable; otherwise writeObject throws and the catch only prints the stack
     * trace.
     */
    protected synchronized void writeJSONResponse(Map jsonResponse, String classname) {
        File fileToWrite = JSONCacheFile(classname);
        FileOutputStream fout = null;
        ObjectOutputStream oos = null;
        try {
            fout = new FileOutputStream(fileToWrite);
            oos = new ObjectOutputStream(fout);
            oos.writeObject(jsonResponse);
            // Closing the ObjectOutputStream flushes the serialized data and closes the file
            // stream beneath it.
            oos.close();
            fout.flush();
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // INTERNAL METHODS
    protected File JSONCacheFile(String classname) {
        try {
            File folder = new File(context.getCacheDir(), "JSONRecords");
            if (!folder.exists()) {
                folder.mkdir();
            }
            File fileToWrite = new File(folder, classname);

            return fileToWrite;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Upload stage: every row whose status marks it as created is sent to the server, and each
     * reply writes the server's fields back into that row. onPostExecute runs as soon as
     * doInBackground returns, which is when the requests are queued, not when they are answered,
     * so the delete stage can start before any reply arrives.
     */
    private class postLocalObjectsToServer extends AsyncTask<Boolean, Integer, String> {
        DaoSession session;
        Database db;

        @Override
        protected void onPostExecute(String dumResult) {
            new deleteObjectsOnServer().execute();
        }

        @Override
        protected String doInBackground(Boolean... params) {

            session = MyApplication.getInstance().getDaoSession();
            db = session.getDatabase();
            db.beginTransaction();
            for (final String className : registeredClassesToSync) {
                // Selects rows with the created status whose MEMBERID is 0 or the current member's
                // id.
                List<BaseEntity> arrayToSaveToServer = managedObjectsForClass(session, className, Constants.SDOObjectSyncStatus.SDOObjectCreated);
                for (final BaseEntity objectToCreate : arrayToSaveToServer) {
                    final HashMap newObjectMap = objectToCreate.JSONToCreateObjectOnServer();

                    SDAFParseAPIClient.getInstance().CREATERequestForClass(className, newObjectMap, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String jsonReturned) {
                            try {
                                // Backslashes and percent signs are removed before parsing; for
                                // example an escaped slash written as \/ becomes a plain /.
                                jsonReturned = jsonReturned.replace("\\", "");
                                jsonReturned = jsonReturned.replace("%", "");

                                Map jsonDict = (Map) JsonUtils.dataFromJson(jsonReturned);
                                // A reply without "data" changes nothing and logs nothing.
                                if (jsonDict.containsKey("data")) {
                                    HashMap res = (HashMap) jsonDict.get("data");
                                    // A missing CreatedAt becomes the text "null", which fails to
                                    // parse, so createdAt is set to null.
                                    Date createdAtDate = dateUsingStringFromAPI(String.valueOf(res.get("CreatedAt")));
                                    objectToCreate.setValue("createdAt", createdAtDate);
                                    // Id is cast to String before parsing; a numeric Id in the
                                    // reply makes the cast throw, and the catch below logs the
                                    // failure for the class.
                                    objectToCreate.setValue("objectId", Long.parseLong((String) res.get("Id")));

                                    // MemberStats takes the server Id as its memberid. Play rows
                                    // receive only createdAt and objectId. Every other class also
                                    // receives memberid and, apart from MemberMessage and
                                    // UnlockStat, euid, and then goes through updateManagedObject,
                                    // which is the only branch here that writes to the database.
                                    if (className.equals("MemberStats")) {
                                        objectToCreate.setValue("memberid", res.get("Id"));
                                        objectToCreate.setValue("euid", res.get("Euid"));
                                    } else if (!className.equals("Play")) {
                                        objectToCreate.setValue("memberid", res.get("Memberid"));
                                        if (!(className.equals("MemberMessage")) && !(className.equals("UnlockStat"))) {
                                            objectToCreate.setValue("euid", res.get("Euid"));
                                        }
                                        updateManagedObject(session, objectToCreate, res);
                                    }
                                }
                            } catch (Exception e) {
                                Log.d(TAG, String.format("postLocalObjectsToServer Failed creation: %s %s", e.getMessage(), className));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request leaves the row's sync status unchanged, so the next
                            // sync selects the same row again.
                            Log.d(TAG, String.format("postLocalObjectsToServer Failed creation: %s %s", error.getMessage(), newObjectMap));
                        }
                    });
                }
            }
            // Committed once every request is queued. Responses can arrive after this runs.
            db.setTransactionSuccessful();
            db.endTransaction();
            return null;
        }
    }

    private void finishedWriting() {
        // Entry point of the import stage, which ends by starting the upload stage.
        processJSONDataRecordsIntoCoreData();
    }

    private boolean initialSyncComplete() {
        // Defaults to false, so a fresh install takes the full-import branch of the import code.
        return MyApplication.getInstance().preferences.getBoolean("SDSyncEngineInitialSyncCompleted", false);
    }

    /**
     * Reads back a map written by writeJSONResponse. It returns null when the file is missing or
     * cannot be deserialized, and callers that dereference the result then throw.
     */
    private Map JSONDictionaryForClassWithName(String classname) {
        Map jsonDict = null;
        File fileToWrite = JSONCacheFile(classname);
        FileInputStream fin = null;
        ObjectInputStream ois = null;
        try {
            fin = new FileInputStream(fileToWrite);
            ois = new ObjectInputStream(fin);
            jsonDict = (HashMap) ois.readObject();
            ois.close();
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonDict;
    }

    /**
     * MemberStats goes through DBHelper. For other classes, the row is inserted when the member
     * query finds no row. Otherwise only a LevelStat in first position is updated from the data.
     */
    private void newManagedObjectWithClassName(DaoSession session, String className, Map objectData) {
        try {
            if (className.equals("MemberStats")) {
                DBHelper.updateMemberStatsFromServer(session, (HashMap) objectData);

            } else {
                // Note that this query uses SessionHelper.getMyNumberId, while the sync-status
                // queries use getMyId.
                List pendingSyncObjects = managedObjectsForClassForMember(session, className);
                BaseEntity newManagedObject = null;
                // No row for this member, so the record is inserted as a new row.
                if (pendingSyncObjects == null || pendingSyncObjects.isEmpty()) {
                    BaseEntity.insert(session, objectData, className);
                } else {
                    if (pendingSyncObjects.size() > 0) {
                        newManagedObject = (BaseEntity) pendingSyncObjects.get(0);
                    }
                    // Rows of any type other than LevelStat are left unchanged when a match
                    // exists.
                    if (newManagedObject instanceof LevelStat) {
                        final LevelStat levelStats = (LevelStat) newManagedObject;
                        levelStats.setWithDictionary(objectData);
                        session.update(levelStats);
                    }
                }
            }
            // The put runs after the insert or update, and is skipped when either of them throws.
            objectData.put("syncStatus", Constants.SDOObjectSyncStatus.SDOObjectSynced);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cached records and sorts them in place, highest value first; for example Ids 3, 7
     * and 5 come back as 7, 5, 3. For Play the key is looked up under the "play." prefix, such as
     * "play.Id". Every sorted value must be an Integer, or the cast in the comparator throws.
     */
    private List JSONDataRecordsForClass(String className, final String key) {
        Map jsonDataFile = JSONDictionaryForClassWithName(className);
        Map classDict = (Map) jsonDataFile.get("class");
        List records = (List) classDict.get("data");
        final String sortKey = className.equals("Play") ? String.format("play.%s", key) : key;
        // Sorts records by the key in descending order
        Collections.sort(records, new Comparator<HashMap>() {
            @Override
            public int compare(HashMap left, HashMap right) {
                if ((Integer) left.get(sortKey) > (Integer) right.get(sortKey)) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        return records;
    }

    /**
     * Joins the values inside parentheses: [4, 9, 2] gives "(4,9,2)" and an empty list gives "()".
     */
    String argsArrayToString(List<Integer> array) {
        StringBuilder buffer = new StringBuilder("(");
        int length = array.size();
        for (int i = 0; i < length; i++) {
            buffer.append(array.get(i));
            if (i < length - 1) {
                buffer.append(",");
            }
        }
        buffer.append(")");
        return buffer.toString();
    }

    List managedObjectsForClassForMember(DaoSession session, String entityName) {
        // Matches rows with no member (0) as well as the current member's rows.
        String where = "MEMBERID = 0 or MEMBERID = ?";

        return BaseEntity.fetch(session, new WhereCondition.StringCondition(where, SessionHelper.getMyNumberId()), entityName);
    }

    List managedObjectsForClass(DaoSession session, String entityName, String key, List relatedKeys, boolean isInside) {
        List result = null;
        // The caller's list is changed: 0 is appended, so the IN list is never empty and _id 0 is
        // always part of the match. For example [12, 40] becomes [12, 40, 0] and the condition
        // becomes "_id IN (?,?,?)".
        relatedKeys.add(0);
        // One bind placeholder per related key
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < relatedKeys.size(); i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }
        String keyToSearch = (isInside) ? "_id IN (" + placeholders + ")" : "_id NOT IN (" + placeholders + ")";
        result = BaseEntity.fetch(session, new WhereCondition.StringCondition(keyToSearch, relatedKeys.toArray()), entityName);
        return result;
    }

    /**
     * Copies the dictionary into the entity in every case, but only MemberStats and LevelStat rows
     * are saved; entities of any other type change only in memory.
     */
    private void updateManagedObject(DaoSession sDaoSession, BaseEntity managedObjectToUpdate, Map withDict) {
        managedObjectToUpdate.setWithDictionary(withDict);
        if (managedObjectToUpdate instanceof MemberStats) {
            sDaoSession.getMemberStatsDao().update((MemberStats) managedObjectToUpdate);
        }
        if (managedObjectToUpdate instanceof LevelStat) {
            sDaoSession.getLevelStatDao().update((LevelStat) managedObjectToUpdate);
        }
    }

    /**
     * Each class runs in its own transaction, which the finally block always ends. An exception
     * rolls back only that class and the loop moves on.
     */
    private void processJSONDataRecordsIntoCoreData() {
        DaoSession sDaoSession = MyApplication.getInstance().getDaoSession();
        Database sDatabase = sDaoSession.getDatabase();
        for (int i = 0; i < this.registeredClassesToSync.size(); i++) {
            String className = this.registeredClassesToSync.get(i);
            try {
                sDatabase.beginTransaction();
                // Before the first completed sync every cached record goes through the insert
                // path; afterwards records are matched with stored rows and updated.
                if (!initialSyncComplete()) {
                    Map jsonDataFile = JSONDictionaryForClassWithName(className);
                    Map classDict = (Map) jsonDataFile.get("class");
                    List records = (List) classDict.get("data");

                    for (HashMap item : (List<HashMap>) records) {
                        newManagedObjectWithClassName(sDaoSession, className, item);
                    }
                } else {
                    String key = "Id";
                    // Sorted by Id, highest first; Play sorts by "play.Id".
                    List objectData = JSONDataRecordsForClass(className, key);
                    if (objectData.size() > 0) {
                        // Stored rows are then matched on Memberid ("play.Id" for Play), not on
                        // the Id used for sorting.
                        key = "Memberid";
                        if (className.equals("Play")) {
                            key = "play.Id";
                        }
                        List<BaseEntity> storedObjects = managedObjectsForClass(sDaoSession, className, "objectId", ListUtility.valueHashKeys(objectData, key), true);
                        for (Map dictionary : (List<Map>) objectData) {
                            // When several stored rows match, the last one is updated. PowerStat
                            // rows are never updated here and are only inserted when nothing
                            // matches.
                            List<BaseEntity> filteredArray = ListUtility.filterMatch(storedObjects, (Integer) dictionary.get(key));
                            if (filteredArray.size() > 0) {
                                BaseEntity managedObjectToUpdate = filteredArray.get(filteredArray.size() - 1);
                                if (!className.equals("PowerStat")) {
                                    updateManagedObject(sDaoSession, managedObjectToUpdate, dictionary);
                                }
                            } else {
                                newManagedObjectWithClassName(sDaoSession, className, dictionary);
                            }
                        }
                    }
                }
                sDatabase.setTransactionSuccessful();
                if (i == this.registeredClassesToSync.size() - 1) {
                    // The upload stage starts only from the last class and only if its try block
                    // completes. If the last class throws, or the list is empty, the chain stops
                    // and _syncInProgress stays set.
                    new postLocalObjectsToServer().execute();
                }
            } catch (Exception e) {
                Log.d(TAG, String.format("Unable to save context for class %s", className));
            } finally {
                sDatabase.endTransaction();
            }
        }

    }

    // API SYNC RELATED METHODS
    private boolean _syncInProgress;

    /**
     * Download stage: one POST per registered class. Each reply is written to the cache file for
     * its class. onPostExecute takes no action.
     */
    private class downloadDataForRegisteredObjects extends AsyncTask<Boolean, Void, Void> {
        @Override
        protected Void doInBackground(Boolean... params) {
            boolean isSynchronous = params[0];
            for (final String className : registeredClassesToSync) {
                // className is captured by the listener, so each reply is written to the file of
                // the class it was requested for.
                SDAFParseAPIClient.getInstance().POSTRequestForAllRecordsOfClass(className, null, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonReturned) {
                        try {
                            jsonReturned = jsonReturned.replace("\\", "");
                            jsonReturned = jsonReturned.replace("%", "");
                            Map jsonDict = (Map) JsonUtils.dataFromJson(jsonReturned);
                            if (jsonDict.containsKey("data")) {
                                writeJSONResponse(jsonDict, className);
                            }
                        } catch (Exception e) {
                            // Malformed responses are ignored
                        }
                    }
                }, new Response.ErrorListener() {
                    // Errors are ignored, so the class keeps whatever cache file an earlier
                    // successful reply wrote.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Delete stage: each row marked for deletion is sent as a DELETE, and the local row is removed
     * only when the server answers with success. onPostExecute starts the completion step once the
     * requests are queued.
     */
    private class deleteObjectsOnServer extends AsyncTask<Boolean, Integer, String> {
        DaoSession session;
        Database db;

        @Override
        protected void onPostExecute(String dumResult) {
            executeSyncCompletedOperations();
        }

        @Override
        protected String doInBackground(Boolean... params) {
            session = MyApplication.getInstance().getDaoSession();
            db = session.getDatabase();
            db.beginTransaction();
            for (String className : registeredClassesToSync) {
                final List arrayToDeleteOnServer = managedObjectsForClass(session, className, Constants.SDOObjectSyncStatus.SDOObjectDelete);
                // This local final hides the field and is the session captured by the listener.
                final DaoSession session = MyApplication.getInstance().getDaoSession();
                for (final BaseEntity objectToDelete : (List<BaseEntity>) arrayToDeleteOnServer) {
                    SDAFParseAPIClient.getInstance().DELETERequestForClass(className, String.valueOf(objectToDelete.getObjectId()), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String jsonReturned) {
                            // Runs when the reply arrives, not within this task's transaction.
                            session.delete(objectToDelete);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            return null;
        }
    }

    /**
     * The field is set when the engine is built, so this only recreates the formatter if the field
     * has been set to null.
     */
    private void initializeDateFormatter() {
        if (dateFormatter == null) {
            dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    }

    /**
     * Returns updatedAt from the current member's row with the newest UPDATED_AT (ORDER BY ...
     * DESC, LIMIT 1), or null when the member has no rows.
     */
    public Date mostRecentUpdatedAtDateForEntityWithName(DaoSession mcoDaoSession, Class<?> className) {
        List<?> records = null;
        QueryBuilder qb = mcoDaoSession.getDao(className).queryBuilder();
        qb.where(new WhereCondition.StringCondition("MEMBERID = ?", SessionHelper.getMyId()));
        qb.orderRaw("UPDATED_AT DESC").limit(1);
        Query query = qb.build();
        records = (List<?>) query.list();
        if (records.size() > 0) {
            BaseEntity sDTO = (BaseEntity) records.get(0);
            return (Date) sDTO.retrieveValue("updatedAt");
        }
        return null;
    }

    /**
     * Returns null on a parse failure; a missing value passed through String.valueOf arrives as
     * the text "null" and also gives null.
     */
    public Date dateUsingStringFromAPI(String aDateString) {
        initializeDateFormatter();
        try {
            return dateFormatter.parse(aDateString);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Formats with the shared pattern before shortening the result.
     */
    public String dateStringForAPIUsingDate(Date aDate) {
        initializeDateFormatter();
        String returnString = dateFormatter.format(aDate);
        return returnString.substring(0, returnString.length() - 1);
    }

    /**
     * Class-based version of the sync-status query: SYNC_STATUS must equal the given value and
     * MEMBERID must be 0 or the current member's id.
     */
    public List managedObjectsForClass(DaoSession mcoDaoSession, Class<?> className, int syncStatus) {
        List<?> records = null;
        QueryBuilder qb = mcoDaoSession.getDao(className).queryBuilder();
        String where = "(SYNC_STATUS = ?)" +
                "  and ((MEMBERID = 0) " +
                " or (MEMBERID = ?))";
        qb.where(new WhereCondition.StringCondition(where, syncStatus, SessionHelper.getMyId()));
        Query query = qb.build();
        records = (List<?>) query.list();
        return records;
    }

    /**
     * Applies a create reply to a local row: it switches the primary key to the server id, copies
     * the server fields and, for LevelStat, raises the counters only when the server value is
     * higher. For example, a local score of 120 stays with a server score of 90 and becomes 150
     * with a server score of 150.
     */
    public void updateObjectFromServer(DaoSession mcoDaoSession, Map jsonDict, String className, BaseEntity newObject) {
        HashMap responseDict = (HashMap) jsonDict.get("data");
        Date createdAt = dateUsingStringFromAPI(String.valueOf(responseDict.get("CreatedAt")));
        newObject.setValue("createdAt", createdAt);
        // The row takes the server's id as its key, so that updates by key still find it.
        Long serverId = Long.parseLong(String.valueOf(responseDict.get("Id")));
        mcoDaoSession.getDatabase().execSQL("UPDATE " + mcoDaoSession.getDao(newObject.getClass()).getTablename() + " SET _id = ? WHERE _id = ?", new Object[]{serverId, newObject.getObjectId()});
        // Set after the UPDATE because its WHERE clause needs the old id from getObjectId.
        newObject.setValue("objectId", serverId);
        if (className.equals("MemberStats")) {
            newObject.setValue("memberid", responseDict.get("Id"));
            newObject.setValue("euid", responseDict.get("Euid"));
        } else {
            if (!className.equals("Play")) {
                newObject.setValue("memberid", responseDict.get("Memberid"));

                Date updatedAt = dateUsingStringFromAPI(String.valueOf(responseDict.get("UpdatedAt")));
                newObject.setValue("updatedAt", updatedAt);

                if (!className.equals("MemberMessage") && !className.equals("UnlockStat")) {
                    newObject.setValue("euid", responseDict.get("Euid"));
                }
                if (className.equals("LevelStat")) {
                    if (responseDict.containsKey("Butterfly")) {
                        // The server value is parsed from its text form; a null local butterfly
                        // value throws when it is unboxed for the comparison.
                        int value = Integer.parseInt(String.valueOf(responseDict.get("Butterfly")));
                        if (value > (Integer) newObject.retrieveValue("butterfly")) {
                            newObject.setValue("butterfly", value);
                        }
                    }
                    if (responseDict.containsKey("Score")
                            && Integer.parseInt(String.valueOf(responseDict.get("Score"))) > (Integer) newObject.retrieveValue("score")) {
                        // The raw reply value is stored, not the parsed integer.
                        newObject.setValue("score", responseDict.get("Score"));
                    }
                    if (responseDict.containsKey("Attempts")
                            && Integer.parseInt(String.valueOf(responseDict.get("Attempts"))) > (Integer) newObject.retrieveValue("attempts")) {
                        newObject.setValue("attempts", responseDict.get("Attempts"));
                    }
                }
                // Copies the whole reply into the object and saves it when it is a MemberStats or
                // LevelStat.
                updateManagedObject(mcoDaoSession, newObject, responseDict);
            }
        }
    }


    /**
     * Same query as the Class-based overload, run through BaseEntity.fetch by entity name.
     */
    public List managedObjectsForClass(DaoSession mcoDaoSession, String className, int syncStatus) {
        List<?> records = null;
        String where = "(SYNC_STATUS = ?)" +
                "  and ((MEMBERID = 0) " +
                " or (MEMBERID = ?))";
        records = (List<?>) BaseEntity.fetch(mcoDaoSession, new WhereCondition.StringCondition(where, syncStatus, SessionHelper.getMyId()), className);
        return records;
    }

    /**
     * Last step of the chain: it sets the initial-sync preference once, broadcasts completion and
     * frees the guard for the next startSync.
     */
    private void executeSyncCompletedOperations() {
        if (!initialSyncComplete()) {
            setInitialSyncCompleted();
        }
        MyApplication.getInstance().sendBroadcast("SDSyncEngineSyncCompleted");
        this._syncInProgress = false;
    }

    /**
     * Takes a reply shaped as data -> class -> list of records, the reverse nesting of the cache
     * files, and follows the same insert-or-update rules as the import stage. After the first
     * sync, records are matched on "Id" for every class, Play included.
     */
    public void processIntoSQLite(DaoSession mcoDaoSession, String className, Map jsonDict) {
        Map responseDict = (HashMap) jsonDict.get("data");
        if (!initialSyncComplete()) {
            List records = (List) responseDict.get("class");
            for (Map item : (List<Map>) records) {
                newManagedObjectWithClassName(mcoDaoSession, className, item);
            }
        } else {
            List objectData = (List) responseDict.get("class");
            if (objectData.size() > 0) {
                String key = "Id";
                List<BaseEntity> storedObjects = managedObjectsForClass(mcoDaoSession, className,
                        "objectId", ListUtility.valueHashKeys(objectData, key), true);
                for ( Map item : (List<Map>)objectData) {
                    List<BaseEntity> filteredArray = ListUtility.filterMatch(storedObjects,
                            (Integer) item.get(key));
                    if (filteredArray.size() > 0) {
                        BaseEntity managedObjectToUpdate = filteredArray.get(filteredArray.size() - 1);
                        if (!className.equals("PowerStat")) {
                            updateManagedObject(mcoDaoSession, managedObjectToUpdate, item);
                        }
                    } else {
                        newManagedObjectWithClassName(mcoDaoSession, className, item);
                    }
                }
            }
        }
    }

    public void setInitialSyncCompleted() {
        SharedPreferences.Editor editor = MyApplication.getInstance().preferences.edit();
        editor.putBoolean("SDSyncEngineInitialSyncCompleted", true);
        // commit writes the preference synchronously, so initialSyncComplete sees true as soon as
        // this returns.
        editor.commit();
    }
}
