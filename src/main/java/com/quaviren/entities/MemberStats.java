/*
 * Holds one member's stats record and moves it between three forms: a map of API values, a row
 * stored through MemberStatsDao, and a string map built for the server. The map constructor and
 * setWithDictionary parse keyed values into fields. Numbers are converted through their string
 * form and dates through SDSyncEngine. The static insert and fetch helpers write and query rows
 * via a DaoSession. JSONToCreateObjectOnServer reads values back out by reflecting over the
 * getters, and setValue and retrieveValue reach fields by name, so getter and field names also
 * serve as external keys.
 */
package com.quaviren.entities;

import com.quaviren.MyApplication;
import com.quaviren.syncengine.SDSyncEngine;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.WhereCondition;

public class MemberStats extends BaseEntity {

    /**
     * Table key; null until the row is inserted or an "Id" is supplied, and the DAO copies the
     * generated row id back here after insert.
     */
    private Long objectId;
    private String firstname;
    private String lastname;
    private String picurl;
    private int level;
    private int episode;
    /**
     * Set to 1 by the map constructor; setWithDictionary leaves it unchanged.
     */
    private int syncStatus;
    private int memberid;
    /**
     * Filled from "Euid" or "Millionsuid"; when a map has both keys, "Millionsuid" wins because it
     * is assigned second.
     */
    private String euid;
    private int life;
    /**
     * Stored as a byte, so the incoming text must parse within -128..127 or Byte.parseByte throws.
     */
    private byte isneo;
    private byte adfree;
    private Date updatedAt;
    private Date createdAt;
    /**
     * Read by neither dictionary path, so it keeps its default 0 unless set directly or loaded
     * from a row.
     */
    private int currentplay;

    public void updateFromDict(HashMap<String, Object> objectDict)
    {
        MyApplication.getInstance().getDaoSession().getMemberStatsDao().getProperties();
    }
    /**
     * Fills only the fields whose keys are present, leaving the rest at their defaults. Each
     * numeric value passes through String.valueOf before parsing, so both 42 and "42" work. A null
     * value becomes "null" and the parse throws NumberFormatException.
     */
    public MemberStats(Map<String, Object> memDict) {
        if (memDict.containsKey("Id")) {
            // The same "Id" value feeds both objectId and memberid below, e.g. {"Id": 42} gives
            // objectId 42L and memberid 42. An Id outside int range parses here but throws in
            // Integer.parseInt at the memberid step.
            this.objectId = Long.parseLong((String.valueOf(memDict.get("Id"))));
        }
        else
        {
            objectId = null;
        }
        if (memDict.containsKey("Firstname")) {
            // A direct cast, so a non-String value under this key throws ClassCastException.
            this.firstname = (String)(memDict.get("Firstname"));
        }
        if (memDict.containsKey("Lastname")) {
            this.lastname = (String)(memDict.get("Lastname"));
        }
        if (memDict.containsKey("Picurl")) {
            this.picurl = (String)(memDict.get("Picurl"));
        }
        if (memDict.containsKey("Level")) {
            this.level = Integer.parseInt(String.valueOf(memDict.get("Level")));
        }
        if (memDict.containsKey("Id")) {
            this.memberid = Integer.parseInt(String.valueOf(memDict.get("Id")));
        }
        if (memDict.containsKey("Episode")) {
            this.episode = Integer.parseInt(String.valueOf(memDict.get("Episode")));
        }
        if (memDict.containsKey("Euid")) {
            this.euid = String.valueOf(memDict.get("Euid"));
        }
        if (memDict.containsKey("Millionsuid")) {
            this.euid = String.valueOf(memDict.get("Millionsuid"));
        }
        if (memDict.containsKey("Life")) {
            this.life = Integer.parseInt((String.valueOf(memDict.get("Life"))));
        }
        if (memDict.containsKey("Isneo")) {
            this.isneo = Byte.parseByte(String.valueOf(memDict.get("Isneo")));
        }
        if (memDict.containsKey("Adfree")) {
            this.adfree = Byte.parseByte((String.valueOf(memDict.get("Adfree"))));
        }
        if (memDict.containsKey("CreatedAt")) {
            // The text format is whatever SDSyncEngine.dateUsingStringFromAPI accepts.
            this.createdAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(String.valueOf(memDict.get("CreatedAt")));
        }
        if (memDict.containsKey("UpdatedAt")) {
            this.updatedAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(String.valueOf(memDict.get("UpdatedAt")));
        }
        // Set unconditionally, whatever the map holds.
        this.syncStatus = 1;
    }

    public MemberStats() {

    }

    /**
     * Builds the entity from the map and inserts it through the session. With an "Id" key the row
     * is stored under that id; without one the database assigns it.
     */
    public static void insert(DaoSession daoSession, Map<String, Object> memberDict)
    {
        DaoSession session = daoSession;
        session.getMemberStatsDao();
        MemberStats memberStats = new MemberStats(memberDict);
        session.insert(memberStats);
    }

    /**
     * Returns every row matching the given condition, sorted by objectId ascending; an empty list
     * when none match.
     */
    public static List<MemberStats> fetch(DaoSession daoSession, WhereCondition.StringCondition condition) {
        return daoSession.getMemberStatsDao().queryBuilder()
                .where(condition)
                .orderAsc(MemberStatsDao.Properties.ObjectId)
                .build()
                .list();
    }

    /**
     * Positional constructor in Properties column order, used by MemberStatsDao.readEntity to
     * rebuild a row.
     */
    public MemberStats(Long objectId, String firstname, String lastname, String picurl, int level, int episode, int syncStatus, int memberid, String euid, int life, byte isneo, byte adfree, Date updatedAt, Date createdAt, int currentplay) {
        this.objectId = objectId;
        this.firstname = firstname;
        this.lastname = lastname;
        this.picurl = picurl;
        this.level = level;
        this.episode = episode;
        this.syncStatus = syncStatus;
        this.memberid = memberid;
        this.euid = euid;
        this.life = life;
        this.isneo = isneo;
        this.adfree = adfree;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.currentplay = currentplay;
    }

    /**
     * Builds a map of every non-null getter result keyed by the field name derived from the
     * getter. Getters for primitive fields always yield a value, so zeros are included, e.g.
     * "level" maps to "0". Every value is stored as its String.valueOf form, so dates become
     * Date.toString text.
     */
    @Override
    public HashMap<String, Object> JSONToCreateObjectOnServer() {
        HashMap<String, Object> objectValues = new HashMap<String, Object>();
        Method[] methods;

        try {
            // Looks up the runtime class, so any getter declared on a subclass is picked up while
            // inherited getters are not.
            Class classObject = Class.forName(this.getClass().getName());
            methods = classObject.getDeclaredMethods();

            for (int i=0; i<methods.length; i++) {
                Method method = methods[i];
                // Selects methods by name prefix only, so getObjectId and getSyncStatus are
                // exported too. Any new method starting with "get" would be invoked as a
                // no-argument getter.
                if (method.getName().startsWith("get")) {
                    Object value;

                    try {
                        value = method.invoke(this);
                    } catch (Exception e) {
                        throw e;
                    }
                    // Skips null results, so unset strings and dates are absent from the map
                    // rather than mapped to "null".
                    if (value != null) {
                        String methodName = method.getName();
                        // Derives the key by dropping "get" and lowercasing the next letter, e.g.
                        // getUpdatedAt gives "updatedAt" and getMemberid gives "memberid".
                        String varName = methodName.substring(3);
                        String firstLetter = varName.substring(0,1);
                        firstLetter = firstLetter.toLowerCase();
                        varName = firstLetter + varName.substring(1);
                        objectValues.put(varName, String.valueOf(value));
                    }
                }
            }

        } catch (Exception e) {
            // Any failure ends the loop and returns the map built so far, with no error reaching
            // the caller.
            e.printStackTrace();
        }

        return objectValues;
    }

    /**
     * Updates only the keys present and leaves objectId and syncStatus untouched. The key set
     * differs from the map constructor in three ways: the picture comes from "MemberPhoto",
     * memberid from "Memberid", and "Id" is not read.
     */
    @Override
    public void setWithDictionary(Map<String, Object> objectDict) {
        if (objectDict.containsKey("Firstname")) {
            this.firstname = (String)(objectDict.get("Firstname"));
        }
        if (objectDict.containsKey("Lastname")) {
            this.lastname = (String)(objectDict.get("Lastname"));
        }
        if (objectDict.containsKey("MemberPhoto")) {
            this.picurl = (String)(objectDict.get("MemberPhoto"));
        }
        if (objectDict.containsKey("Level")) {
            this.level = Integer.parseInt(String.valueOf(objectDict.get("Level")));
        }
        if (objectDict.containsKey("Memberid")) {
            this.memberid = Integer.parseInt(String.valueOf(objectDict.get("Memberid")));
        }
        if (objectDict.containsKey("Episode")) {
            this.episode = Integer.parseInt(String.valueOf(objectDict.get("Episode")));
        }
        if (objectDict.containsKey("Euid")) {
            this.euid = String.valueOf(objectDict.get("Euid"));
        }
        // As in the constructor, "Millionsuid" overrides "Euid" when both are present.
        if (objectDict.containsKey("Millionsuid")) {
            this.euid = String.valueOf(objectDict.get("Millionsuid"));
        }
        if (objectDict.containsKey("Life")) {
            this.life = Integer.parseInt((String.valueOf(objectDict.get("Life"))));
        }
        if (objectDict.containsKey("Isneo")) {
            this.isneo = Byte.parseByte((String.valueOf(objectDict.get("Isneo"))));
        }
        if (objectDict.containsKey("Adfree")) {
            this.adfree = Byte.parseByte((String.valueOf(objectDict.get("Adfree"))));
        }
        if (objectDict.containsKey("CreatedAt")) {
            this.createdAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(String.valueOf(objectDict.get("CreatedAt")));
        }
        if (objectDict.containsKey("UpdatedAt")) {
            this.updatedAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(String.valueOf(objectDict.get("UpdatedAt")));
        }

    }

    @Override
    public Long getObjectId() {
        return this.objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public int getMemberid() {
        return memberid;
    }

    public void setMemberid(int memberid) {
        this.memberid = memberid;
    }

    public String getEuid() {
        return euid;
    }

    public void setEuid(String euid) {
        this.euid = euid;
    }

    public int getLife() {
        return life;
    }

    public void setLife(int life) {
        this.life = life;
    }

    public byte getIsneo() {
        return isneo;
    }

    public void setIsneo(byte isneo) {
        this.isneo = isneo;
    }

    public byte getAdfree() {
        return adfree;
    }

    public void setAdfree(byte adfree) {
        this.adfree = adfree;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getCurrentplay() {
        return currentplay;
    }

    public void setCurrentplay(int currentplay) {
        this.currentplay = currentplay;
    }

    /**
     * Assigns a field by its exact Java name, e.g. "level" with an Integer, which is unboxed. An
     * unknown name or a type mismatch is caught and printed, and the field keeps its value.
     */
    @Override
    public void setValue(String propertyName, Object value) {
        try {
            Field field = this.getClass().getDeclaredField(propertyName);
            field.set(this, value);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the named field's current value boxed, e.g. an Integer for "life". It also returns
     * null when the name is unknown, so a null result does not tell an unset field from a failed
     * lookup.
     */
    @Override
    public Object retrieveValue(String propertyName) {
        Object result = null;
        try {
            Field field = this.getClass().getDeclaredField(propertyName);
            result = field.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
