/*
 * Maps HelpRequest objects to rows of HELP_REQUEST for greenDAO in the same way as the other DAOs
 * in this package, but with six columns: the id, memberid, euid, two timestamps and syncStatus.
 * bindValues writes them to parameters 1 to 6, readEntity reads them back from a cursor at offset
 * plus ordinal, and updateKeyAfterInsert puts a new row id into the entity. The ordinal order in
 * Properties, the CREATE TABLE text, bindValues and readEntity must stay the same.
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
 * DAO for table "HELP_REQUEST".
*/
public class HelpRequestDao extends AbstractDao<HelpRequest, Long> {

    /**
     * Must match the table name in the CREATE and DROP statements.
     */
    public static final String TABLENAME = "HELP_REQUEST";

    /**
     * Properties of entity HelpRequest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the position in a cursor block and one less than the bind index; ObjectId
         * is the primary key.
         */
        public final static Property ObjectId = new Property(0, Long.class, "objectId", true, "_id");
        public final static Property Memberid = new Property(1, int.class, "memberid", false, "MEMBERID");
        public final static Property Euid = new Property(2, String.class, "euid", false, "EUID");
        public final static Property CreatedAt = new Property(3, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(4, Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property SyncStatus = new Property(5, int.class, "syncStatus", false, "SYNC_STATUS");
    };

    public HelpRequestDao(DaoConfig config) {
        super(config);
    }
    
    public HelpRequestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes repeated creation harmless; with an empty constraint, an existing
        // table is an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HELP_REQUEST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: objectId
                "\"MEMBERID\" INTEGER NOT NULL ," + // 1: memberid
                "\"EUID\" TEXT," + // 2: euid
                "\"CREATED_AT\" INTEGER," + // 3: createdAt
                "\"UPDATED_AT\" INTEGER," + // 4: updatedAt
                "\"SYNC_STATUS\" INTEGER NOT NULL );"); // 5: syncStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HELP_REQUEST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HelpRequest entity) {
        // Clearing first matters because null fields are skipped below, so they would otherwise
        // keep values bound for an earlier entity.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            // Unbound means NULL, so SQLite assigns the next AUTOINCREMENT id.
            stmt.bindLong(1, objectId);
        }
        stmt.bindLong(2, entity.getMemberid());
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(3, euid);
        }
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Millisecond time from getTime; readEntity rebuilds the Date from the same number.
            stmt.bindLong(4, createdAt.getTime());
        }
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(5, updatedAt.getTime());
        }
        // Last parameter, ordinal 5 plus one.
        stmt.bindLong(6, entity.getSyncStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HelpRequest entity) {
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
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(4, createdAt.getTime());
        }
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(5, updatedAt.getTime());
        }
        stmt.bindLong(6, entity.getSyncStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at the start of the block; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HelpRequest readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, so a NULL time gives null rather than a
        // Date at 0; the NOT NULL memberid and syncStatus are read directly.
        HelpRequest entity = new HelpRequest( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // objectId
            cursor.getInt(offset + 1), // memberid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // euid
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // createdAt
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // updatedAt
            cursor.getInt(offset + 5) // syncStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HelpRequest entity, int offset) {
        // Replaces every field, so the entity ends up matching the row exactly.
        entity.setObjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMemberid(cursor.getInt(offset + 1));
        entity.setEuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedAt(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setUpdatedAt(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setSyncStatus(cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(HelpRequest entity, long rowId) {
        // Returns the same row id, which greenDAO then uses as the entity's key.
        entity.setObjectId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HelpRequest entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getObjectId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(HelpRequest entity) {
        // False for an entity that has not been inserted or read from a row.
        return entity.getObjectId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO write the new row id back through updateKeyAfterInsert.
        return true;
    }
    
}
