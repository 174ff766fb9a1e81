/*
 * Maps LevelStat to the SQLite table LEVEL_STAT for greenDAO: it creates and drops the table,
 * binds an entity's fields into insert and update statements, and rebuilds entities from cursor
 * rows. The Properties ordinals fix one column order shared by createTable, both bindValues
 * overloads (which bind at ordinal plus 1) and the readEntity cursor offsets, so a column change
 * must be made in all of them. Dates are stored as epoch milliseconds in INTEGER columns, and the
 * _id key is generated by SQLite and copied back into the entity after an insert.
 */
package com.quaviren.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "LEVEL_STAT".
*/
public class LevelStatDao extends AbstractDao<LevelStat, Long> {

    public static final String TABLENAME = "LEVEL_STAT";

    /**
     * Properties of entity LevelStat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag), mapped to _id; the other ordinals follow
         * the table's column order.
         */
        public final static Property ObjectId = new Property(0, Long.class, "objectId", true, "_id");
        public final static Property Memberid = new Property(1, int.class, "memberid", false, "MEMBERID");
        public final static Property Level = new Property(2, int.class, "level", false, "LEVEL");
        public final static Property EnteredAt = new Property(3, java.util.Date.class, "enteredAt", false, "ENTERED_AT");
        public final static Property CompletedAt = new Property(4, java.util.Date.class, "completedAt", false, "COMPLETED_AT");
        public final static Property LastAttemptAt = new Property(5, java.util.Date.class, "lastAttemptAt", false, "LAST_ATTEMPT_AT");
        public final static Property Attempts = new Property(6, int.class, "attempts", false, "ATTEMPTS");
        public final static Property Moves = new Property(7, int.class, "moves", false, "MOVES");
        public final static Property Butterfly = new Property(8, int.class, "butterfly", false, "BUTTERFLY");
        public final static Property Score = new Property(9, int.class, "score", false, "SCORE");
        public final static Property Stars = new Property(10, int.class, "stars", false, "STARS");
        public final static Property CreatedAt = new Property(11, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(12, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property Euid = new Property(13, String.class, "euid", false, "EUID");
        public final static Property SyncStatus = new Property(14, int.class, "syncStatus", false, "SYNC_STATUS");
    };

    public LevelStatDao(DaoConfig config) {
        super(config);
    }
    
    public LevelStatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Primitive fields map to NOT NULL columns, while the id, dates and EUID may be null,
        // matching the values bindValues may leave unbound. AUTOINCREMENT keeps SQLite from
        // reusing the ids of deleted rows.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LEVEL_STAT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: objectId
                "\"MEMBERID\" INTEGER NOT NULL ," + // 1: memberid
                "\"LEVEL\" INTEGER NOT NULL ," + // 2: level
                "\"ENTERED_AT\" INTEGER," + // 3: enteredAt
                "\"COMPLETED_AT\" INTEGER," + // 4: completedAt
                "\"LAST_ATTEMPT_AT\" INTEGER," + // 5: lastAttemptAt
                "\"ATTEMPTS\" INTEGER NOT NULL ," + // 6: attempts
                "\"MOVES\" INTEGER NOT NULL ," + // 7: moves
                "\"BUTTERFLY\" INTEGER NOT NULL ," + // 8: butterfly
                "\"SCORE\" INTEGER NOT NULL ," + // 9: score
                "\"STARS\" INTEGER NOT NULL ," + // 10: stars
                "\"CREATED_AT\" INTEGER," + // 11: createdAt
                "\"UPDATED_AT\" INTEGER," + // 12: updatedAt
                "\"EUID\" TEXT," + // 13: euid
                "\"SYNC_STATUS\" INTEGER NOT NULL );"); // 14: syncStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LEVEL_STAT\"";
        db.execSQL(sql);
    }

    /**
     * Binds with 1-based indexes, one above each Property ordinal. clearBindings runs first
     * because greenDAO reuses statements; without it, a null date or euid would keep the previous
     * entity's bound value instead of becoming NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LevelStat entity) {
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            // Leaving index 1 unbound on insert sends NULL for _id, so SQLite picks the next row
            // id, for example 42 after a last id of 41.
            stmt.bindLong(1, objectId);
        }
        stmt.bindLong(2, entity.getMemberid());
        stmt.bindLong(3, entity.getLevel());
 
        java.util.Date enteredAt = entity.getEnteredAt();
        if (enteredAt != null) {
            // Stored as milliseconds since the epoch, so a Date whose getTime() is 1000 is written
            // as 1000.
            stmt.bindLong(4, enteredAt.getTime());
        }
 
        java.util.Date completedAt = entity.getCompletedAt();
        if (completedAt != null) {
            stmt.bindLong(5, completedAt.getTime());
        }
 
        java.util.Date lastAttemptAt = entity.getLastAttemptAt();
        if (lastAttemptAt != null) {
            stmt.bindLong(6, lastAttemptAt.getTime());
        }
        // Primitive fields are always bound because their columns are NOT NULL.
        stmt.bindLong(7, entity.getAttempts());
        stmt.bindLong(8, entity.getMoves());
        stmt.bindLong(9, entity.getButterfly());
        stmt.bindLong(10, entity.getScore());
        stmt.bindLong(11, entity.getStars());
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(12, createdAt.getTime());
        }
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(13, updatedAt.getTime());
        }
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(14, euid);
        }
        stmt.bindLong(15, entity.getSyncStatus());
    }

    /**
     * Performs the same binding as the DatabaseStatement overload, but for a raw Android
     * SQLiteStatement; the two must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LevelStat entity) {
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
        stmt.bindLong(2, entity.getMemberid());
        stmt.bindLong(3, entity.getLevel());
 
        java.util.Date enteredAt = entity.getEnteredAt();
        if (enteredAt != null) {
            stmt.bindLong(4, enteredAt.getTime());
        }
 
        java.util.Date completedAt = entity.getCompletedAt();
        if (completedAt != null) {
            stmt.bindLong(5, completedAt.getTime());
        }
 
        java.util.Date lastAttemptAt = entity.getLastAttemptAt();
        if (lastAttemptAt != null) {
            stmt.bindLong(6, lastAttemptAt.getTime());
        }
        stmt.bindLong(7, entity.getAttempts());
        stmt.bindLong(8, entity.getMoves());
        stmt.bindLong(9, entity.getButterfly());
        stmt.bindLong(10, entity.getScore());
        stmt.bindLong(11, entity.getStars());
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(12, createdAt.getTime());
        }
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(13, updatedAt.getTime());
        }
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(14, euid);
        }
        stmt.bindLong(15, entity.getSyncStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, and the key sits at offset +
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LevelStat readEntity(Cursor cursor, int offset) {
        // Only nullable columns are checked with isNull; NOT NULL int columns are read with getInt
        // directly. new Date(millis) reverses the epoch-millisecond storage used in bindValues, so
        // a stored 1000 comes back as a Date with getTime() 1000.
        LevelStat entity = new LevelStat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // objectId
            cursor.getInt(offset + 1), // memberid
            cursor.getInt(offset + 2), // level
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // enteredAt
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // completedAt
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // lastAttemptAt
            cursor.getInt(offset + 6), // attempts
            cursor.getInt(offset + 7), // moves
            cursor.getInt(offset + 8), // butterfly
            cursor.getInt(offset + 9), // score
            cursor.getInt(offset + 10), // stars
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // createdAt
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // updatedAt
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // euid
            cursor.getInt(offset + 14) // syncStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LevelStat entity, int offset) {
        // Overwrites every field of an existing instance from the row, including objectId and
        // syncStatus, so in-memory changes not yet stored are replaced.
        entity.setObjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMemberid(cursor.getInt(offset + 1));
        entity.setLevel(cursor.getInt(offset + 2));
        entity.setEnteredAt(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setCompletedAt(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setLastAttemptAt(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setAttempts(cursor.getInt(offset + 6));
        entity.setMoves(cursor.getInt(offset + 7));
        entity.setButterfly(cursor.getInt(offset + 8));
        entity.setScore(cursor.getInt(offset + 9));
        entity.setStars(cursor.getInt(offset + 10));
        entity.setCreatedAt(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setUpdatedAt(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setEuid(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSyncStatus(cursor.getInt(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(LevelStat entity, long rowId) {
        // Receives SQLite's row id after an insert and stores it as objectId, so later updates and
        // deletes address the same row.
        entity.setObjectId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LevelStat entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getObjectId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(LevelStat entity) {
        // An entity counts as stored only once objectId is set, as happens in
        // updateKeyAfterInsert.
        return entity.getObjectId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true permits greenDAO update operations on this entity.
        return true;
    }

}
