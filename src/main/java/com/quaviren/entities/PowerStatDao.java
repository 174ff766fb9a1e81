/*
 * Maps PowerStat objects to rows of the POWER_STAT table through greenDAO and back. createTable
 * and dropTable manage the table, the two bindValues overloads fill a prepared statement from an
 * entity, and readKey and the two readEntity methods rebuild entities from a cursor. After an
 * insert, updateKeyAfterInsert stores the row id SQLite assigned into the entity. Four things must
 * stay in step: the column order in createTable, the Properties ordinals, the bind indexes and the
 * cursor offsets. Moving one column means changing all four.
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
 * DAO for table "POWER_STAT".
*/
public class PowerStatDao extends AbstractDao<PowerStat, Long> {

    public static final String TABLENAME = "POWER_STAT";

    /**
     * Properties of entity PowerStat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals follow the field order of PowerStat and its all-fields constructor; the bind
         * index is ordinal + 1. One row holds the balances of one power name.
         */
        public final static Property ObjectId = new Property(0, Long.class, "objectId", true, "_id");
        public final static Property SyncStatus = new Property(1, int.class, "syncStatus", false, "SYNC_STATUS");
        public final static Property Memberid = new Property(2, int.class, "memberid", false, "MEMBERID");
        public final static Property Euid = new Property(3, String.class, "euid", false, "EUID");
        /**
         * Dates are kept as INTEGER milliseconds since the epoch: bindValues writes getTime() and
         * readEntity wraps the number in a new Date, so new Date(1500) is stored as 1500 and read
         * back as new Date(1500).
         */
        public final static Property UpdatedAt = new Property(4, Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property CreatedAt = new Property(5, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property Power = new Property(6, String.class, "power", false, "POWER");
        public final static Property Purchasebalance = new Property(7, int.class, "purchasebalance", false, "PURCHASEBALANCE");
        public final static Property Helpbalance = new Property(8, int.class, "helpbalance", false, "HELPBALANCE");
    };

    public PowerStatDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is only passed to AbstractDao; this DAO does not keep it and attaches none to
     * its entities.
     */
    public PowerStatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // POWER may be NULL: DBHelper inserts an empty row first and names its power in the
        // update that follows.
        db.execSQL("CREATE TABLE " + constraint + "\"POWER_STAT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: objectId
                "\"SYNC_STATUS\" INTEGER NOT NULL ," + // 1: syncStatus
                "\"MEMBERID\" INTEGER NOT NULL ," + // 2: memberid
                "\"EUID\" TEXT," + // 3: euid
                "\"UPDATED_AT\" INTEGER," + // 4: updatedAt
                "\"CREATED_AT\" INTEGER," + // 5: createdAt
                "\"POWER\" TEXT," + // 6: power
                "\"PURCHASEBALANCE\" INTEGER NOT NULL ," + // 7: purchasebalance
                "\"HELPBALANCE\" INTEGER NOT NULL );"); // 8: helpbalance
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POWER_STAT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PowerStat entity) {
        // Statements are reused from one entity to the next, and null fields below are skipped
        // rather than bound. Clearing first makes each skipped index NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        // A null objectId leaves index 1 NULL, and SQLite then assigns the next row id for this
        // INTEGER PRIMARY KEY AUTOINCREMENT column.
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
        // int fields cannot be null, so these NOT NULL columns are always bound; a field never set
        // is stored as 0.
        stmt.bindLong(2, entity.getSyncStatus());
        stmt.bindLong(3, entity.getMemberid());
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(4, euid);
        }
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(5, updatedAt.getTime());
        }
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(6, createdAt.getTime());
        }
 
        String power = entity.getPower();
        // A PowerStat with no power name yet is stored with POWER NULL, which createTable allows.
        if (power != null) {
            stmt.bindString(7, power);
        }
        stmt.bindLong(8, entity.getPurchasebalance());
        stmt.bindLong(9, entity.getHelpbalance());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PowerStat entity) {
        // Binds the same columns in the same order as the DatabaseStatement overload above.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
        stmt.bindLong(2, entity.getSyncStatus());
        stmt.bindLong(3, entity.getMemberid());
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(4, euid);
        }
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(5, updatedAt.getTime());
        }
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(6, createdAt.getTime());
        }
 
        String power = entity.getPower();
        if (power != null) {
            stmt.bindString(7, power);
        }
        stmt.bindLong(8, entity.getPurchasebalance());
        stmt.bindLong(9, entity.getHelpbalance());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, so it sits at offset itself; a NULL _id
        // gives null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PowerStat readEntity(Cursor cursor, int offset) {
        // Builds a new entity from nine consecutive columns starting at offset. The offset is 0
        // for a plain query, or later when this table's columns follow others in the cursor; for
        // example, offset 9 puts helpbalance at column 17. NOT NULL columns are read with getInt
        // directly; nullable ones check isNull first so an absent value comes back as null.
        PowerStat entity = new PowerStat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // objectId
            cursor.getInt(offset + 1), // syncStatus
            cursor.getInt(offset + 2), // memberid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // euid
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // updatedAt
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // createdAt
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // power
            cursor.getInt(offset + 7), // purchasebalance
            cursor.getInt(offset + 8) // helpbalance
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PowerStat entity, int offset) {
        // Overwrites every field of an existing entity from the same columns in the same order, so
        // a caller holding the object sees the stored values without a new instance being made.
        entity.setObjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSyncStatus(cursor.getInt(offset + 1));
        entity.setMemberid(cursor.getInt(offset + 2));
        entity.setEuid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdatedAt(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setCreatedAt(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setPower(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPurchasebalance(cursor.getInt(offset + 7));
        entity.setHelpbalance(cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PowerStat entity, long rowId) {
        // Writes the row id SQLite gave the new row into objectId; after this hasKey is true and
        // later updates target that row.
        entity.setObjectId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PowerStat entity) {
        // A null entity gives a null key instead of failing.
        if(entity != null) {
            return entity.getObjectId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(PowerStat entity) {
        // False until the entity has been inserted or loaded, or given an id by hand; unlike
        // getKey it needs a non-null entity.
        return entity.getObjectId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
