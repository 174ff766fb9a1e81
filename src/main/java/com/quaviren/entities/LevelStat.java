/*
 * Holds one member's statistics for one level as a greenDAO-persisted row, and converts it to and
 * from the key/value maps used for server sync. Incoming maps use capitalized keys such as
 * "Memberid" and "Score". The map constructor parses them into a fresh row, while
 * setWithDictionary merges them into an existing one and keeps counters at their maximum. Outgoing
 * maps are built reflectively from the getters and use lower-camel keys. LevelStatDao reads and
 * writes the fields in the column order its Properties define, and insert and fetch reach the
 * database through a DaoSession.
 */
package com.quaviren.entities;

import com.quaviren.syncengine.SDSyncEngine;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Entity mapped to table "LEVEL_STAT".
 */
public class LevelStat extends BaseEntity{

    /**
     * Primary key mapped to the _id column; it stays null until LevelStatDao copies the SQLite row
     * id back after an insert.
     */
    private Long objectId;
    private int memberid;
    private int level;
    private java.util.Date enteredAt;
    private java.util.Date completedAt;
    private java.util.Date lastAttemptAt;
    private int attempts;
    private int moves;
    private int butterfly;
    private int score;
    private int stars;
    private java.util.Date createdAt;
    private java.util.Date updatedAt;
    private String euid;

    /**
     * Set to 1 by setWithDictionary after a merge; no incoming map key sets it, and the map
     * constructor leaves it at 0.
     */
    private int syncStatus;

    /**
     * Full constructor used by LevelStatDao.readEntity; its argument order must match the column
     * order declared in LevelStatDao.Properties.
     */
    public LevelStat(Long objectId, int memberid, int level, java.util.Date enteredAt, java.util.Date completedAt, java.util.Date lastAttemptAt, int attempts, int moves, int butterfly, int score, int stars, java.util.Date createdAt, java.util.Date updatedAt, String euid, int syncStatus) {
        this.objectId = objectId;
        this.memberid = memberid;
        this.level = level;
        this.enteredAt = enteredAt;
        this.completedAt = completedAt;
        this.lastAttemptAt = lastAttemptAt;
        this.attempts = attempts;
        this.moves = moves;
        this.butterfly = butterfly;
        this.score = score;
        this.stars = stars;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.euid = euid;
        this.syncStatus = syncStatus;
    }

    /**
     * Leaves every int at 0 and every reference field at null.
     */
    public LevelStat() {
    }

    /**
     * Builds an entity from a server dictionary; keys that are absent leave the field at its default.
     */
    public LevelStat(Map<String, Object> objects) {
        // A present objectId is parsed from its string form, so a Number or a numeric String both
        // work; a null value becomes the text "null", which Long.parseLong rejects with
        // NumberFormatException. An absent key keeps objectId null so that an insert lets SQLite
        // assign the id.
        if (objects.containsKey("objectId")) {
            this.objectId = Long.parseLong(String.valueOf(objects.get("objectId")));
        } else {
            this.objectId = null;
        }
       // Each numeric key goes through String.valueOf and then Integer.parseInt, so a value such
       // as "3.0" throws NumberFormatException and aborts construction. Unlike setWithDictionary,
       // date strings are passed to the sync engine even when empty, and counters are taken as
       // given rather than compared.
       if(objects.containsKey("Memberid")){ 
		this.memberid = Integer.parseInt(String.valueOf(objects.get("Memberid")));
	}
       if(objects.containsKey("Euid")){
		this.euid = String.valueOf(objects.get("Euid"));
	}
	if(objects.containsKey("Level")){
		this.level = Integer.parseInt(String.valueOf(objects.get("Level")));
	}
	if(objects.containsKey("EnteredAt")){
		this.enteredAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(String.valueOf(objects.get("EnteredAt")));
	}
	if(objects.containsKey("CompletedAt")){
		this.completedAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(String.valueOf(objects.get("CompletedAt")));
	}
	if(objects.containsKey("LastAttemptAt")){
		this.lastAttemptAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(String.valueOf(objects.get("LastAttemptAt")));
	}
	if(objects.containsKey("Attempts")){
		this.attempts = Integer.parseInt(String.valueOf(objects.get("Attempts")));
	}
	if(objects.containsKey("Moves")){
		this.moves = Integer.parseInt(String.valueOf(objects.get("Moves")));
	}
	if(objects.containsKey("Butterfly")){
		this.butterfly = Integer.parseInt(String.valueOf(objects.get("Butterfly")));
	}
	if(objects.containsKey("Score")){
		this.score = Integer.parseInt(String.valueOf(objects.get("Score")));
	}
	if(objects.containsKey("Stars")){
		this.stars = Integer.parseInt(String.valueOf(objects.get("Stars")));
	}
	if(objects.containsKey("CreatedAt")){
		this.createdAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(String.valueOf(objects.get("CreatedAt")));
	}
	if(objects.containsKey("UpdatedAt")){
		this.updatedAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(String.valueOf(objects.get("UpdatedAt")));
	}
    }

    /**
     * Builds the entity from the map and inserts it through the session, which routes it to
     * LevelStatDao; with no objectId in the map, the generated row id is written back into the
     * entity.
     */
    public static void insert(DaoSession daoSession, Map<String, Object> objects) {
        LevelStatDao levelStatDao = daoSession.getLevelStatDao();
        LevelStat levelStat = new LevelStat(objects);
        daoSession.insert(levelStat);

    }

    /**
     * Runs the raw SQL condition against LEVEL_STAT and loads every matching row into memory in
     * ascending objectId order; when nothing matches, the list is empty.
     */
    public static List<LevelStat> fetch(DaoSession daoSession, WhereCondition.StringCondition condition) {
        LevelStatDao levelStatDao = daoSession.getLevelStatDao();
        QueryBuilder<LevelStat> builder = levelStatDao.queryBuilder().where(condition);
        builder.orderAsc(LevelStatDao.Properties.ObjectId);
        Query<LevelStat> query = builder.build();
        List<LevelStat> levelStatList = query.list();
        return levelStatList;
    }

    /**
     * Walks only the methods declared on the runtime class, not inherited ones, and invokes each
     * one whose name starts with "get" without arguments. Each non-null result is stored as its
     * String.valueOf text, so an int becomes decimal text and a Date its toString form. Null
     * dates, a null euid and an unsaved objectId are omitted, and entry order is undefined because
     * a HashMap is used.
     */
    @Override
    public HashMap<String, Object> JSONToCreateObjectOnServer() {
        HashMap<String,Object> objects = new HashMap<String,Object>();
        // collect the values of all getters of this class
        try {
            Class<?> cls = Class.forName(this.getClass().getName());
            Method[] methods = cls.getDeclaredMethods();
            for(int i=0; i<methods.length; i++) {
                String methodName = methods[i].getName();
                if(methodName.startsWith("get")) {
                    Object value = methods[i].invoke(this);
                    // put value with field name
                    if(value!=null) {
                        StringBuilder builder = new StringBuilder(methodName);
                        builder.delete(0, 3);
                        // Dropping the "get" prefix and lowering the first letter turns
                        // getLastAttemptAt into lastAttemptAt, which differs in case from the
                        // capitalized keys the constructor reads.
                        String key = builder.toString();

                        //lowercase first character to match the field name
                        StringBuilder keyBuilder = new StringBuilder();
                        keyBuilder.append(key.substring(0,1).toLowerCase());
                        keyBuilder.append(key.substring(1));
                        key = keyBuilder.toString();

                        String stringValue = String.valueOf(value);
                        objects.put(key, stringValue);
                    }
                }
            }
        }
        catch (Exception e) {
            // Any reflection failure ends the loop, so the caller receives only the entries
            // collected before it.
            e.printStackTrace();
        }
        return objects;
    }

    /**
     * Merges a server map into an existing row without touching objectId. Butterfly, Attempts,
     * Moves and Score replace the stored value only when larger: with a stored score of 120, an
     * incoming 90 keeps 120 and an incoming 150 sets 150. Memberid, Euid, Level and Stars are
     * overwritten unconditionally, and dates are replaced only when their text is non-empty.
     */
    @Override
    public void setWithDictionary(Map<String, Object> objects) {
       if(objects.containsKey("Memberid")){ 
		this.memberid = Integer.parseInt(String.valueOf(objects.get("Memberid")));
	}
       if(objects.containsKey("Euid")){ 
		this.euid = String.valueOf(objects.get("Euid"));
	}
	if(objects.containsKey("Level")){
		this.level = Integer.parseInt(String.valueOf(objects.get("Level")));
	}
     
	// counters only ever grow
	if(objects.containsKey("Butterfly")){
		int updatedapp=Integer.parseInt(String.valueOf(objects.get("Butterfly")));
	      if (updatedapp>this.butterfly){
		    		   this.butterfly=updatedapp;
		    	   }
		
	}
	if(objects.containsKey("CompletedAt")){
        	String completedAt = String.valueOf(objects.get("CompletedAt"));
        	// An empty string skips the date so that a blank server value leaves the stored one in
        	// place; a null value arrives as "null" and is still passed to the parser.
        	if(!completedAt.equals("")) {
			this.completedAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(completedAt);
		}
	}
	if(objects.containsKey("UpdatedAt")){
        	String updatedAt = String.valueOf(objects.get("UpdatedAt"));
        	if(!updatedAt.equals("")) {
			this.updatedAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(updatedAt);
		}
	}
	if(objects.containsKey("EnteredAt")){
        	String enteredAt = String.valueOf(objects.get("EnteredAt"));
        	if(!enteredAt.equals("")) {
			this.enteredAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(enteredAt);
		}
	}
	if(objects.containsKey("LastAttemptAt")){
        	String lastattemptat = String.valueOf(objects.get("LastAttemptAt"));
        	if(!lastattemptat.equals("")) {
			this.lastAttemptAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(lastattemptat);
		}
	}
	if(objects.containsKey("Attempts")){
	      int updatedapp=Integer.parseInt(String.valueOf(objects.get("Attempts")));
	      if (updatedapp>this.attempts){
		    		   this.attempts=updatedapp;
		    	   }
	}
	if(objects.containsKey("Moves")){
	      int updatedapp=Integer.parseInt(String.valueOf(objects.get("Moves")));
	      if (updatedapp>this.moves){
		    		   this.moves=updatedapp;
		    	   }
	}
	if(objects.containsKey("Score")){
	      int updatedapp=Integer.parseInt(String.valueOf(objects.get("Score")));
	      if (updatedapp>this.score){
		    		   this.score=updatedapp;
		    	   }
	}
	if(objects.containsKey("Stars")){
		// Stars is assigned directly, so a lower incoming value replaces a higher stored one,
		// unlike the compared counters above.
		this.stars = Integer.parseInt(String.valueOf(objects.get("Stars")));
	}
	if(objects.containsKey("CreatedAt")){
        	String createdAt = String.valueOf(objects.get("CreatedAt"));
        	if(!createdAt.equals("")) {
			this.createdAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(createdAt);
		}
	}
	// Marks the row with status 1 after every merge, whichever keys were present.
	this.syncStatus = 1;
    }

    @Override
    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public int getMemberid() {
        return memberid;
    }

    public void setMemberid(int memberid) {
        this.memberid = memberid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public java.util.Date getEnteredAt() {
        return enteredAt;
    }

    public void setEnteredAt(java.util.Date enteredAt) {
        this.enteredAt = enteredAt;
    }

    public java.util.Date getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(java.util.Date completedAt) {
        this.completedAt = completedAt;
    }

    public java.util.Date getLastAttemptAt() {
        return lastAttemptAt;
    }

    public void setLastAttemptAt(java.util.Date lastAttemptAt) {
        this.lastAttemptAt = lastAttemptAt;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public int getMoves() {
        return moves;
    }

    public void setMoves(int moves) {
        this.moves = moves;
    }

    public int getButterfly() {
        return butterfly;
    }

    public void setButterfly(int butterfly) {
        this.butterfly = butterfly;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public java.util.Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(java.util.Date createdAt) {
        this.createdAt = createdAt;
    }

    public java.util.Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(java.util.Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getEuid() {
        return euid;
    }

    public void setEuid(String euid) {
        this.euid = euid;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    /**
     * Assigns a field by its Java name, such as "score" rather than "Score". The value must match
     * the field's type, so an int field needs an Integer and rejects null. An unknown name or a
     * mismatched type is printed, and the field stays unchanged.
     */
    @Override
    public void setValue(String fieldName, Object newValue) {
        try {
            getClass().getDeclaredField(fieldName).set(this, newValue);
        }
        catch (Exception e) {
            e.printStackTrace();
        } }

    /**
     * Returns the named field's value boxed, so an int comes back as an Integer; null is returned
     * both for an unknown name and for a field that is itself null.
     */
    @Override
    public Object retrieveValue(String fieldName) {
        try {
            Object retrievedObject = getClass().
                    getDeclaredField(fieldName).get(this);
            return retrievedObject;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

}
