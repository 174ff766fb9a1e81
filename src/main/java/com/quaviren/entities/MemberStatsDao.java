/*
 * Maps MemberStats objects to the MEMBER_STATS SQLite table for greenDAO. Properties gives each
 * field a column index and name. createTable, both bindValues overloads and both readEntity
 * methods must keep that same order, because binds use index plus one and reads use offset plus
 * index. Nullable object fields are written as SQL NULL, dates as epoch milliseconds and the two
 * byte flags as integers. After an insert the generated row id is copied back into objectId, which
 * is the table key.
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

public class MemberStatsDao extends AbstractDao<MemberStats, Long> {

    /**
     * Must match the table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "MEMBER_STATS";

    /**
     * Each Property's ordinal is both the column position in the table and the cursor offset used
     * when reading. The true flag on ObjectId marks it as the primary key stored in "_id".
     */
    public static class Properties {
        public final static Property ObjectId = new Property(0, Long.class, "objectId", true, "_id");
        public final static Property Firstname = new Property(1, String.class, "firstname", false, "FIRSTNAME");
        public final static Property Lastname = new Property(2, String.class, "lastname", false, "LASTNAME");
        public final static Property Picurl = new Property(3, String.class, "picurl", false, "PICURL");
        public final static Property Level = new Property(4, int.class, "level", false, "LEVEL");
        public final static Property Episode = new Property(5, int.class, "episode", false, "EPISODE");
        public final static Property SyncStatus = new Property(6, int.class, "syncStatus", false, "SYNC_STATUS");
        public final static Property Memberid = new Property(7, int.class, "memberid", false, "MEMBERID");
        public final static Property Euid = new Property(8, String.class, "euid", false, "EUID");
        public final static Property Life = new Property(9, int.class, "life", false, "LIFE");
        /**
         * Declared as byte, stored as an INTEGER column and read back through getShort with a
         * cast.
         */
        public final static Property Isneo = new Property(10, byte.class, "isneo", false, "ISNEO");
        public final static Property Adfree = new Property(11, byte.class, "adfree", false, "ADFREE");
        /**
         * Date columns hold Date.getTime() milliseconds, not text.
         */
        public final static Property UpdatedAt = new Property(12, Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property CreatedAt = new Property(13, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property Currentplay = new Property(14, int.class, "currentplay", false, "CURRENTPLAY");
    }


    /**
     * Constructor without a session, for use outside a DaoSession.
     */
    public MemberStatsDao(DaoConfig config) {
        super(config);
    }
    
    public MemberStatsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table is a no-op instead of an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns for primitive fields are NOT NULL because those fields always carry a value;
        // object fields may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MEMBER_STATS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: objectId
                "\"FIRSTNAME\" TEXT," + // 1: firstname
                "\"LASTNAME\" TEXT," + // 2: lastname
                "\"PICURL\" TEXT," + // 3: picurl
                "\"LEVEL\" INTEGER NOT NULL ," + // 4: level
                "\"EPISODE\" INTEGER NOT NULL ," + // 5: episode
                "\"SYNC_STATUS\" INTEGER NOT NULL ," + // 6: syncStatus
                "\"MEMBERID\" INTEGER NOT NULL ," + // 7: memberid
                "\"EUID\" TEXT," + // 8: euid
                "\"LIFE\" INTEGER NOT NULL ," + // 9: life
                "\"ISNEO\" INTEGER NOT NULL ," + // 10: isneo
                "\"ADFREE\" INTEGER NOT NULL ," + // 11: adfree
                "\"UPDATED_AT\" INTEGER," + // 12: updatedAt
                "\"CREATED_AT\" INTEGER," + // 13: createdAt
                "\"CURRENTPLAY\" INTEGER NOT NULL );"); // 14: currentplay
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEMBER_STATS\"";
        db.execSQL(sql);
    }

    /**
     * Binds one entity into an insert or update statement, where parameter n holds the column with
     * Properties ordinal n-1.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MemberStats entity) {
        // Clears earlier bindings first, because a reused statement would otherwise keep old
        // values in the columns skipped below for null fields.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            // Left unbound when null, so the statement sends NULL and the AUTOINCREMENT key
            // assigns a new row id.
            stmt.bindLong(1, objectId);
        }
 
        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(2, firstname);
        }
 
        String lastname = entity.getLastname();
        if (lastname != null) {
            stmt.bindString(3, lastname);
        }
 
        String picurl = entity.getPicurl();
        if (picurl != null) {
            stmt.bindString(4, picurl);
        }
        stmt.bindLong(5, entity.getLevel());
        stmt.bindLong(6, entity.getEpisode());
        stmt.bindLong(7, entity.getSyncStatus());
        stmt.bindLong(8, entity.getMemberid());
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(9, euid);
        }
        stmt.bindLong(10, entity.getLife());
        // A byte widens to long unchanged, so stored values stay within -128..127.
        stmt.bindLong(11, entity.getIsneo());
        stmt.bindLong(12, entity.getAdfree());
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            // Stores milliseconds since the epoch, which readEntity turns back into a Date.
            stmt.bindLong(13, updatedAt.getTime());
        }
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(14, createdAt.getTime());
        }
        stmt.bindLong(15, entity.getCurrentplay());
    }

    /**
     * Same bindings as the DatabaseStatement overload, against a raw Android statement; both must
     * change together when a column is added or moved.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MemberStats entity) {
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
 
        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(2, firstname);
        }
 
        String lastname = entity.getLastname();
        if (lastname != null) {
            stmt.bindString(3, lastname);
        }
 
        String picurl = entity.getPicurl();
        if (picurl != null) {
            stmt.bindString(4, picurl);
        }
        stmt.bindLong(5, entity.getLevel());
        stmt.bindLong(6, entity.getEpisode());
        stmt.bindLong(7, entity.getSyncStatus());
        stmt.bindLong(8, entity.getMemberid());
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(9, euid);
        }
        stmt.bindLong(10, entity.getLife());
        stmt.bindLong(11, entity.getIsneo());
        stmt.bindLong(12, entity.getAdfree());
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(13, updatedAt.getTime());
        }
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(14, createdAt.getTime());
        }
        stmt.bindLong(15, entity.getCurrentplay());
    }

    /**
     * Copies the generated row id into the entity, so an object inserted without an id has one
     * afterwards.
     */
    @Override
    protected final Long updateKeyAfterInsert(MemberStats entity, long rowId) {
        entity.setObjectId(rowId);
        return rowId;
    }
    
    /**
     * Reads only the key column at the given offset, returning null when it is SQL NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MemberStats readEntity(Cursor cursor, int offset) {
        // Rebuilds an entity from the cursor columns starting at offset, using the positional
        // constructor in Properties order. Nullable columns are checked with isNull so they come
        // back as null rather than 0 or an empty value.
        MemberStats entity = new MemberStats( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // objectId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // firstname
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lastname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // picurl
            cursor.getInt(offset + 4), // level
            cursor.getInt(offset + 5), // episode
            cursor.getInt(offset + 6), // syncStatus
            cursor.getInt(offset + 7), // memberid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // euid
            cursor.getInt(offset + 9), // life
            (byte) cursor.getShort(offset + 10), // isneo
            (byte) cursor.getShort(offset + 11), // adfree
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // updatedAt
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // createdAt
            cursor.getInt(offset + 14) // currentplay
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MemberStats entity, int offset) {
        // Refills an existing entity in place from the cursor, with the same null handling and
        // column order as the constructing overload.
        entity.setObjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFirstname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPicurl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLevel(cursor.getInt(offset + 4));
        entity.setEpisode(cursor.getInt(offset + 5));
        entity.setSyncStatus(cursor.getInt(offset + 6));
        entity.setMemberid(cursor.getInt(offset + 7));
        entity.setEuid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLife(cursor.getInt(offset + 9));
        entity.setIsneo((byte) cursor.getShort(offset + 10));
        entity.setAdfree((byte) cursor.getShort(offset + 11));
        entity.setUpdatedAt(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setCreatedAt(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setCurrentplay(cursor.getInt(offset + 14));
     }

    /** @inheritdoc */
    @Override
    public Long getKey(MemberStats entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getObjectId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MemberStats entity) {
        // An entity with a null objectId counts as not yet stored; the entity itself must be
        // non-null.
        return entity.getObjectId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update existing rows in place rather than only insert and delete.
        return true;
    }
    
}
