/*
 * Declares the contract for stored entities: a Long object id, column-name based get and set, and
 * conversion to and from a map. Two static helpers pick LevelStat or MemberStats by an exact,
 * case-sensitive type name and pass the DaoSession on to that class.
 */
package com.quaviren.entities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.WhereCondition;

public abstract class BaseEntity {

    public abstract Long getObjectId();
    public abstract void setValue(String columnName, Object valueObject);
    public abstract Object retrieveValue(String columnName);
    public abstract HashMap<String, Object> JSONToCreateObjectOnServer();
    public abstract void setWithDictionary(Map<String, Object> ob);

    public static void insert(DaoSession daoSession, Map values_to_insert, String entityType) {

        if(entityType.equals("LevelStat")) {
            LevelStat.insert(daoSession, values_to_insert);
        }
        if(entityType.equals("MemberStats")) {
            MemberStats.insert(daoSession, values_to_insert);
        }
    }

    /**
     * Returns null for any type name other than the two handled. entityType must be non-null,
     * because equals is called on it.
     */
    public static List fetch(DaoSession daoSession, WhereCondition.StringCondition condition, String entityType) {

        if(entityType.equals("LevelStat")) {
            return LevelStat.fetch(daoSession, condition);
        }
        if(entityType.equals("MemberStats")) {
            return MemberStats.fetch(daoSession, condition);
        }
        return null;
    }
}
