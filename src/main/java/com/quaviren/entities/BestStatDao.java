/*
 * Maps BestStat objects to rows of the BEST_STAT table for greenDAO. createTable and dropTable
 * manage the schema. The two bindValues methods copy entity fields into insert or update statement
 * parameters 1 to 10, and the readEntity methods copy cursor columns offset+0 to offset+9 back
 * into objects. updateKeyAfterInsert writes the generated row id back into the entity. The
 * Properties ordinals, the column order in CREATE TABLE, the bind indices and the read offsets all
 * describe one column order and must change together.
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
 * DAO for table "BEST_STAT".
*/
public class BestStatDao extends AbstractDao<BestStat, Long> {

    /**
     * Must equal the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "BEST_STAT";

    /**
     * Properties of entity BestStat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first constructor argument is the column ordinal, and readEntity reads it at offset
         * plus that ordinal. The true flag marks "_id" as the primary key, which readKey and
         * getKey serve.
         */
        public final static Property ObjectId = new Property(0, Long.class, "objectId", true, "_id");
        /**
         * Primitive int properties map to NOT NULL columns, while the Date, String and byte[]
         * properties map to nullable columns.
         */
        public final static Property Butterfly = new Property(1, int.class, "butterfly", false, "BUTTERFLY");
        /**
         * Stored as an INTEGER holding milliseconds since the epoch, taken from Date.getTime().
         */
        public final static Property CreatedAt = new Property(2, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property Euid = new Property(3, String.class, "euid", false, "EUID");
        public final static Property Memberid = new Property(4, int.class, "memberid", false, "MEMBERID");
        public final static Property Moves = new Property(5, int.class, "moves", false, "MOVES");
        public final static Property Score = new Property(6, int.class, "score", false, "SCORE");
        public final static Property Level = new Property(7, int.class, "level", false, "LEVEL");
        public final static Property SyncStatus = new Property(8, int.class, "syncStatus", false, "SYNC_STATUS");
        public final static Property Foto = new Property(9, byte[].class, "foto", false, "FOTO");
    };


    public BestStatDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Used by DaoSession, which passes itself as the owning session.
     */
    public BestStatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false it
        // fails if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BEST_STAT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: objectId
                "\"BUTTERFLY\" INTEGER NOT NULL ," + // 1: butterfly
                "\"CREATED_AT\" INTEGER," + // 2: createdAt
                "\"EUID\" TEXT," + // 3: euid
                "\"MEMBERID\" INTEGER NOT NULL ," + // 4: memberid
                "\"MOVES\" INTEGER NOT NULL ," + // 5: moves
                "\"SCORE\" INTEGER NOT NULL ," + // 6: score
                "\"LEVEL\" INTEGER NOT NULL ," + // 7: level
                "\"SYNC_STATUS\" INTEGER NOT NULL ," + // 8: syncStatus
                "\"FOTO\" BLOB);"); // 9: foto
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BEST_STAT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BestStat entity) {
        // Clearing first sets every parameter to NULL, so a field skipped below because it is null
        // cannot keep a value bound for an earlier entity.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        // A null id leaves parameter 1 NULL, so SQLite's AUTOINCREMENT picks the row id.
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
        // SQL parameters are 1-based, so parameter n holds the column with ordinal n-1. For
        // example, butterfly has ordinal 1 and is bound at 2.
        stmt.bindLong(2, entity.getButterfly());
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // For example, a Date one second after the epoch binds 1000.
            stmt.bindLong(3, createdAt.getTime());
        }
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(4, euid);
        }
        stmt.bindLong(5, entity.getMemberid());
        stmt.bindLong(6, entity.getMoves());
        stmt.bindLong(7, entity.getScore());
        stmt.bindLong(8, entity.getLevel());
        stmt.bindLong(9, entity.getSyncStatus());
 
        byte[] foto = entity.getFoto();
        if (foto != null) {
            stmt.bindBlob(10, foto);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BestStat entity) {
        // Mirrors the DatabaseStatement overload for raw Android statements, so both must be
        // edited together.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
        stmt.bindLong(2, entity.getButterfly());
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(3, createdAt.getTime());
        }
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(4, euid);
        }
        stmt.bindLong(5, entity.getMemberid());
        stmt.bindLong(6, entity.getMoves());
        stmt.bindLong(7, entity.getScore());
        stmt.bindLong(8, entity.getLevel());
        stmt.bindLong(9, entity.getSyncStatus());
 
        byte[] foto = entity.getFoto();
        if (foto != null) {
            stmt.bindBlob(10, foto);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BestStat readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull before reading. The int columns are read
        // directly because the schema declares them NOT NULL.
        BestStat entity = new BestStat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // objectId
            cursor.getInt(offset + 1), // butterfly
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // createdAt
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // euid
            cursor.getInt(offset + 4), // memberid
            cursor.getInt(offset + 5), // moves
            cursor.getInt(offset + 6), // score
            cursor.getInt(offset + 7), // level
            cursor.getInt(offset + 8), // syncStatus
            cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9) // foto
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BestStat entity, int offset) {
        // Refreshes an existing instance in place, using the same column mapping as the
        // constructor-based read above.
        entity.setObjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setButterfly(cursor.getInt(offset + 1));
        entity.setCreatedAt(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setEuid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMemberid(cursor.getInt(offset + 4));
        entity.setMoves(cursor.getInt(offset + 5));
        entity.setScore(cursor.getInt(offset + 6));
        entity.setLevel(cursor.getInt(offset + 7));
        entity.setSyncStatus(cursor.getInt(offset + 8));
        entity.setFoto(cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BestStat entity, long rowId) {
        // Stores the id SQLite assigned. For example, rowId 42 sets objectId to 42 and returns 42
        // as the key.
        entity.setObjectId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BestStat entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getObjectId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BestStat entity) {
        // Unlike getKey, this dereferences entity, so it expects a non-null argument.
        return entity.getObjectId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Reports that entities of this table can be changed in place.
        return true;
    }
    
}
