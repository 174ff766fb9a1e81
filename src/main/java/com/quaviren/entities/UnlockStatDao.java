/*
 * Maps UnlockStat objects to UNLOCK_STAT rows through greenDAO and back, with one addition: every
 * entity it inserts or loads passes through attachEntity, which gives it this DAO's session. That
 * session is what lets UnlockStat.getHelpers reach MemberMessageDao. The bind indexes in
 * bindValues are the Properties ordinals plus one, and the cursor offsets equal the ordinals. Both
 * must follow any change to the createTable column list.
 */
package com.quaviren.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "UNLOCK_STAT".
*/
public class UnlockStatDao extends AbstractDao<UnlockStat, Long> {

    public static final String TABLENAME = "UNLOCK_STAT";

    /**
     * Properties of entity UnlockStat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals follow the UnlockStat constructor; the bind index is ordinal + 1. DBHelper
         * queries TYPE, STATUS, ITEMID, MEMBERID and SYNC_STATUS by name.
         */
        public final static Property ObjectId = new Property(0, Long.class, "objectId", true, "_id");
        public final static Property Memberid = new Property(1, int.class, "memberid", false, "MEMBERID");
        public final static Property Euid = new Property(2, String.class, "euid", false, "EUID");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Itemid = new Property(4, int.class, "itemid", false, "ITEMID");
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property CreatedAt = new Property(6, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(7, Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property SyncStatus = new Property(8, int.class, "syncStatus", false, "SYNC_STATUS");
    };

    /** Handed to every entity this DAO inserts or loads, so getHelpers can query. */
    private DaoSession daoSession;

    /**
     * Keeps no session, so entities attached by a DAO built this way get a null session and their
     * getHelpers throws DaoException.
     */
    public UnlockStatDao(DaoConfig config) {
        super(config);
    }
    
    public UnlockStatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept here as well because attachEntity hands it to every entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The nullable columns are EUID and the two timestamps; the rest are NOT NULL and map to
        // int fields, which are always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"UNLOCK_STAT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: objectId
                "\"MEMBERID\" INTEGER NOT NULL ," + // 1: memberid
                "\"EUID\" TEXT," + // 2: euid
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"ITEMID\" INTEGER NOT NULL ," + // 4: itemid
                "\"STATUS\" INTEGER NOT NULL ," + // 5: status
                "\"CREATED_AT\" INTEGER," + // 6: createdAt
                "\"UPDATED_AT\" INTEGER," + // 7: updatedAt
                "\"SYNC_STATUS\" INTEGER NOT NULL );"); // 8: syncStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UNLOCK_STAT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UnlockStat entity) {
        // A reused statement keeps earlier bindings; clearing first makes a skipped null EUID,
        // date or id go in as NULL rather than as the last entity's value.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        // Without an id, index 1 stays NULL and SQLite picks the next key.
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
        stmt.bindLong(2, entity.getMemberid());
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(3, euid);
        }
        // TYPE, ITEMID and STATUS are bound as ints; an UnlockStat never given a status is stored
        // as 0, which the class treats as locked.
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getItemid());
        stmt.bindLong(6, entity.getStatus());
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Stored as milliseconds; a createdAt of new Date(2000) writes 2000.
            stmt.bindLong(7, createdAt.getTime());
        }
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(8, updatedAt.getTime());
        }
        // Last column: index 9 is ordinal 8 plus one.
        stmt.bindLong(9, entity.getSyncStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UnlockStat entity) {
        // Binds the same columns in the same order as the DatabaseStatement overload above.
        stmt.clearBindings();
 
        // Any column change made in the other overload must be repeated here, or statements of
        // this type would write values to the wrong columns.
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
        stmt.bindLong(2, entity.getMemberid());
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(3, euid);
        }
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getItemid());
        stmt.bindLong(6, entity.getStatus());
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(7, createdAt.getTime());
        }
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(8, updatedAt.getTime());
        }
        stmt.bindLong(9, entity.getSyncStatus());
    }

    @Override
    protected final void attachEntity(UnlockStat entity) {
        // Gives each entity the DAO's session after the base class hook, so an entity returned
        // from load or insert can call getHelpers right away.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the entity's first column; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UnlockStat readEntity(Cursor cursor, int offset) {
        // Builds an entity from nine columns starting at offset, in constructor order; with offset
        // 0, STATUS is column 5 and SYNC_STATUS is column 8. Only the id, EUID and the dates check
        // isNull, as the other columns are NOT NULL.
        UnlockStat entity = new UnlockStat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // objectId
            cursor.getInt(offset + 1), // memberid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // euid
            cursor.getInt(offset + 3), // type
            cursor.getInt(offset + 4), // itemid
            cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)), // createdAt
            cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)), // updatedAt
            cursor.getInt(offset + 8) // syncStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UnlockStat entity, int offset) {
        // Fills an existing object from the same columns but leaves its session and any cached
        // helpers list as they were, so a changed ITEMID is not reflected in a list already
        // loaded.
        entity.setObjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMemberid(cursor.getInt(offset + 1));
        entity.setEuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setItemid(cursor.getInt(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setCreatedAt(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
        entity.setUpdatedAt(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
        entity.setSyncStatus(cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UnlockStat entity, long rowId) {
        // Records the new row id so later updates and deletes find this row, and hasKey turns
        // true.
        entity.setObjectId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UnlockStat entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getObjectId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(UnlockStat entity) {
        // Needs a non-null entity; true once objectId has been set by insert, by load or by the
        // caller.
        return entity.getObjectId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
