/*
 * Maps EpisodeStat objects to rows of the EPISODE_STAT table for greenDAO. Properties describes
 * the eleven columns for queries, createTable and dropTable manage the schema, bindValues copies
 * an entity into statement parameters 1 to 11, and readEntity rebuilds an entity from a cursor.
 * After an insert, updateKeyAfterInsert writes the new row id into the entity, so it can later be
 * updated by key. The column order must be the same in Properties, the CREATE TABLE text, both
 * bindValues and both readEntity methods; changing it in one place only shifts every later column.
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
 * DAO for table "EPISODE_STAT".
*/
public class EpisodeStatDao extends AbstractDao<EpisodeStat, Long> {

    /**
     * Must match the table name written into the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "EPISODE_STAT";

    /**
     * Properties of entity EpisodeStat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals follow the EpisodeStat constructor, which readEntity calls with the columns in
         * this order; the bind index is ordinal + 1. DBHelper queries the columns by name
         * (EPISODE, LOCKED, MEMBERID, SYNC_STATUS).
         */
        public final static Property ObjectId = new Property(0, Long.class, "objectId", true, "_id");
        /**
         * Date columns are stored as INTEGER milliseconds from Date.getTime and read back with new
         * Date(long); a null Date stays NULL.
         */
        public final static Property CompletedAt = new Property(1, Date.class, "completedAt", false, "COMPLETED_AT");
        public final static Property EnteredAt = new Property(2, Date.class, "enteredAt", false, "ENTERED_AT");
        /**
         * int and boolean properties map to NOT NULL columns and are always bound; Long, String
         * and Date properties may be NULL.
         */
        public final static Property Episode = new Property(3, int.class, "episode", false, "EPISODE");
        public final static Property Locked = new Property(4, boolean.class, "locked", false, "LOCKED");
        public final static Property Rating = new Property(5, int.class, "rating", false, "RATING");
        public final static Property Memberid = new Property(6, int.class, "memberid", false, "MEMBERID");
        public final static Property Euid = new Property(7, String.class, "euid", false, "EUID");
        public final static Property UpdatedAt = new Property(8, Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property CreatedAt = new Property(9, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property SyncStatus = new Property(10, int.class, "syncStatus", false, "SYNC_STATUS");
    };

    public EpisodeStatDao(DaoConfig config) {
        super(config);
    }
    
    public EpisodeStatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists, so it
        // can run on every open; the trailing space keeps the SQL words apart.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // locked is stored as 0 or 1, so "locked = 0" selects the unlocked episodes.
        db.execSQL("CREATE TABLE " + constraint + "\"EPISODE_STAT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: objectId
                "\"COMPLETED_AT\" INTEGER," + // 1: completedAt
                "\"ENTERED_AT\" INTEGER," + // 2: enteredAt
                "\"EPISODE\" INTEGER NOT NULL ," + // 3: episode
                "\"LOCKED\" INTEGER NOT NULL ," + // 4: locked
                "\"RATING\" INTEGER NOT NULL ," + // 5: rating
                "\"MEMBERID\" INTEGER NOT NULL ," + // 6: memberid
                "\"EUID\" TEXT," + // 7: euid
                "\"UPDATED_AT\" INTEGER," + // 8: updatedAt
                "\"CREATED_AT\" INTEGER," + // 9: createdAt
                "\"SYNC_STATUS\" INTEGER NOT NULL );"); // 10: syncStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EPISODE_STAT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EpisodeStat entity) {
        // The statement is reused for many entities and null fields are skipped below, so without
        // this clear a null field would keep the previous entity's value.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            // A null objectId leaves parameter 1 unbound, that is NULL, so SQLite gives the new
            // row the next id of the AUTOINCREMENT key.
            stmt.bindLong(1, objectId);
        }
 
        Date completedAt = entity.getCompletedAt();
        if (completedAt != null) {
            stmt.bindLong(2, completedAt.getTime());
        }
 
        Date enteredAt = entity.getEnteredAt();
        if (enteredAt != null) {
            stmt.bindLong(3, enteredAt.getTime());
        }
        stmt.bindLong(4, entity.getEpisode());
        // Stored as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(5, entity.getLocked() ? 1L: 0L);
        stmt.bindLong(6, entity.getRating());
        stmt.bindLong(7, entity.getMemberid());
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(8, euid);
        }
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(9, updatedAt.getTime());
        }
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(10, createdAt.getTime());
        }
        // Parameter 11 is ordinal 10 plus one, the last column.
        stmt.bindLong(11, entity.getSyncStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EpisodeStat entity) {
        // Binds the same columns in the same order as the DatabaseStatement overload above.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
 
        Date completedAt = entity.getCompletedAt();
        if (completedAt != null) {
            stmt.bindLong(2, completedAt.getTime());
        }
 
        Date enteredAt = entity.getEnteredAt();
        if (enteredAt != null) {
            stmt.bindLong(3, enteredAt.getTime());
        }
        stmt.bindLong(4, entity.getEpisode());
        stmt.bindLong(5, entity.getLocked() ? 1L: 0L);
        stmt.bindLong(6, entity.getRating());
        stmt.bindLong(7, entity.getMemberid());
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(8, euid);
        }
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(9, updatedAt.getTime());
        }
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(10, createdAt.getTime());
        }
        stmt.bindLong(11, entity.getSyncStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block; a NULL id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EpisodeStat readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, nonzero when they follow
        // other columns. Each value is read at offset plus its ordinal, nullable columns are
        // checked with isNull first, and locked is true for any nonzero short.
        EpisodeStat entity = new EpisodeStat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // objectId
            cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // completedAt
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // enteredAt
            cursor.getInt(offset + 3), // episode
            cursor.getShort(offset + 4) != 0, // locked
            cursor.getInt(offset + 5), // rating
            cursor.getInt(offset + 6), // memberid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // euid
            cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)), // updatedAt
            cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)), // createdAt
            cursor.getInt(offset + 10) // syncStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EpisodeStat entity, int offset) {
        // Overwrites every field of an existing entity, setting nullable ones to null when the
        // column is NULL, so no value from its previous row is left.
        entity.setObjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCompletedAt(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setEnteredAt(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setEpisode(cursor.getInt(offset + 3));
        entity.setLocked(cursor.getShort(offset + 4) != 0);
        entity.setRating(cursor.getInt(offset + 5));
        entity.setMemberid(cursor.getInt(offset + 6));
        entity.setEuid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUpdatedAt(cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)));
        entity.setCreatedAt(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
        entity.setSyncStatus(cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(EpisodeStat entity, long rowId) {
        // The new row id becomes the entity's key, so DBHelper can update the row it just added.
        entity.setObjectId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EpisodeStat entity) {
        // A null entity gives a null key instead of failing.
        if(entity != null) {
            return entity.getObjectId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(EpisodeStat entity) {
        // True once an insert has set the row id or the entity was read from a row.
        return entity.getObjectId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // True makes greenDAO call updateKeyAfterInsert after each insert, which is what puts the
        // new row id into the entity.
        return true;
    }
    
}
