/*
 * Maps MemberMessage objects to rows of MEMBER_MESSAGE for greenDAO and answers one relation
 * query. bindValues copies the eleven fields to parameters 1 to 11, readEntity rebuilds them from
 * a cursor at offset plus ordinal, and updateKeyAfterInsert writes a new row id into the entity.
 * _queryUnlockStat_Helpers builds one query on first use and keeps it in a field; on each call it
 * gives the calling thread its own copy with the item id set. The column order in Properties, the
 * CREATE TABLE text, both bindValues and both readEntity methods must stay the same.
 */
package com.quaviren.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "MEMBER_MESSAGE".
*/
public class MemberMessageDao extends AbstractDao<MemberMessage, Long> {

    /**
     * Must match the table name in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "MEMBER_MESSAGE";

    /**
     * Properties of entity MemberMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals follow the MemberMessage constructor; the bind index is ordinal + 1. DBHelper
         * queries MTYPE, SUBTYPE, ARCHIVED, MEMBERID and SYNC_STATUS by name and orders by
         * UpdatedAt.
         */
        public final static Property ObjectId = new Property(0, Long.class, "objectId", true, "_id");
        public final static Property Memberid = new Property(1, int.class, "memberid", false, "MEMBERID");
        public final static Property Euid = new Property(2, String.class, "euid", false, "EUID");
        /**
         * The only nullable columns are the id, the two text ids and the two timestamps; the rest
         * are NOT NULL and always bound.
         */
        public final static Property Fromeuid = new Property(3, String.class, "fromeuid", false, "FROMEUID");
        public final static Property Mtype = new Property(4, int.class, "mtype", false, "MTYPE");
        public final static Property Subtype = new Property(5, int.class, "subtype", false, "SUBTYPE");
        public final static Property Itemid = new Property(6, int.class, "itemid", false, "ITEMID");
        public final static Property Archived = new Property(7, boolean.class, "archived", false, "ARCHIVED");
        /**
         * Stored as INTEGER milliseconds, so ordering by UpdatedAt orders by time.
         */
        public final static Property CreatedAt = new Property(8, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(9, Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property SyncStatus = new Property(10, int.class, "syncStatus", false, "SYNC_STATUS");
    };

    /** Built once, then reused with a new parameter, for UnlockStat.getHelpers. */
    private Query<MemberMessage> unlockStat_HelpersQuery;

    public MemberMessageDao(DaoConfig config) {
        super(config);
    }
    
    public MemberMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is, so the call can be repeated.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MEMBER_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: objectId
                "\"MEMBERID\" INTEGER NOT NULL ," + // 1: memberid
                "\"EUID\" TEXT," + // 2: euid
                "\"FROMEUID\" TEXT," + // 3: fromeuid
                "\"MTYPE\" INTEGER NOT NULL ," + // 4: mtype
                "\"SUBTYPE\" INTEGER NOT NULL ," + // 5: subtype
                "\"ITEMID\" INTEGER NOT NULL ," + // 6: itemid
                "\"ARCHIVED\" INTEGER NOT NULL ," + // 7: archived
                "\"CREATED_AT\" INTEGER," + // 8: createdAt
                "\"UPDATED_AT\" INTEGER," + // 9: updatedAt
                "\"SYNC_STATUS\" INTEGER NOT NULL );"); // 10: syncStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEMBER_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MemberMessage entity) {
        // Null fields are skipped below, so without clearing they would keep values bound for an
        // earlier entity on this reused statement.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            // Left unbound, that is NULL, for a new entity, so SQLite assigns the next
            // AUTOINCREMENT id.
            stmt.bindLong(1, objectId);
        }
        stmt.bindLong(2, entity.getMemberid());
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(3, euid);
        }
 
        String fromeuid = entity.getFromeuid();
        if (fromeuid != null) {
            stmt.bindString(4, fromeuid);
        }
        stmt.bindLong(5, entity.getMtype());
        stmt.bindLong(6, entity.getSubtype());
        stmt.bindLong(7, entity.getItemid());
        // The boolean is bound as 1 or 0; readEntity maps any nonzero value back to true.
        stmt.bindLong(8, entity.getArchived() ? 1L: 0L);
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(9, createdAt.getTime());
        }
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(10, updatedAt.getTime());
        }
        // Parameter 11, ordinal 10 plus one, is the last column.
        stmt.bindLong(11, entity.getSyncStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MemberMessage entity) {
        // Binds the same columns in the same order as the DatabaseStatement overload above.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
        stmt.bindLong(2, entity.getMemberid());
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(3, euid);
        }
 
        String fromeuid = entity.getFromeuid();
        if (fromeuid != null) {
            stmt.bindString(4, fromeuid);
        }
        stmt.bindLong(5, entity.getMtype());
        stmt.bindLong(6, entity.getSubtype());
        stmt.bindLong(7, entity.getItemid());
        stmt.bindLong(8, entity.getArchived() ? 1L: 0L);
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(9, createdAt.getTime());
        }
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(10, updatedAt.getTime());
        }
        stmt.bindLong(11, entity.getSyncStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Id from the first column of this entity's block, or null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MemberMessage readEntity(Cursor cursor, int offset) {
        // offset is the first of this entity's columns, nonzero when they follow other columns in
        // a joined cursor. Each value comes from offset plus its ordinal, and nullable ones go
        // through isNull so NULL stays null.
        MemberMessage entity = new MemberMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // objectId
            cursor.getInt(offset + 1), // memberid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // euid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fromeuid
            cursor.getInt(offset + 4), // mtype
            cursor.getInt(offset + 5), // subtype
            cursor.getInt(offset + 6), // itemid
            cursor.getShort(offset + 7) != 0, // archived
            cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)), // createdAt
            cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)), // updatedAt
            cursor.getInt(offset + 10) // syncStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MemberMessage entity, int offset) {
        // Sets every field, nulls included, so the entity keeps nothing from a row it held before.
        entity.setObjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMemberid(cursor.getInt(offset + 1));
        entity.setEuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFromeuid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMtype(cursor.getInt(offset + 4));
        entity.setSubtype(cursor.getInt(offset + 5));
        entity.setItemid(cursor.getInt(offset + 6));
        entity.setArchived(cursor.getShort(offset + 7) != 0);
        entity.setCreatedAt(cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)));
        entity.setUpdatedAt(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
        entity.setSyncStatus(cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MemberMessage entity, long rowId) {
        // The row id returned by the insert becomes the key, so the entity can be updated or
        // deleted by key later.
        entity.setObjectId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MemberMessage entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getObjectId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MemberMessage entity) {
        // False for an entity that has been neither inserted nor read from a row.
        return entity.getObjectId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // True makes greenDAO call updateKeyAfterInsert after an insert.
        return true;
    }
    
    /** Internal query to resolve the "helpers" to-many relationship of UnlockStat. */
    public List<MemberMessage> _queryUnlockStat_Helpers(int itemid) {
        // The lock keeps two threads from both building the shared query the first time; later
        // calls only check the field.
        synchronized (this) {
            if (unlockStat_HelpersQuery == null) {
                QueryBuilder<MemberMessage> queryBuilder = queryBuilder();
                // The condition is built with no value; parameter 0, the only condition, is set
                // from itemid on each call below.
                queryBuilder.where(Properties.Itemid.eq(null));
                unlockStat_HelpersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setting the parameter does not
        // disturb a call running on another thread.
        Query<MemberMessage> query = unlockStat_HelpersQuery.forCurrentThread();
        query.setParameter(0, itemid);
        // Returns every message whose ITEMID equals itemid, whatever its type, archived flag or
        // sync status, and an empty list when none match.
        return query.list();
    }

}
