/*
 * Maps AchievementStats to the ACHIEVEMENT_STATS SQLite table for greenDAO's AbstractDao.
 * Properties gives each field a column ordinal, and the same ordinal drives the DDL in
 * createTable, the 1-based statement indices in bindValues (ordinal plus one) and the cursor
 * positions in readEntity (offset plus ordinal). On insert the generated row id flows back into
 * the entity through updateKeyAfterInsert. The two bindValues overloads and the two readEntity
 * methods repeat the same mapping, so any column change must be made in all four, in createTable
 * and in the entity constructor.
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
 * The Long key type matches AchievementStats.objectId, which is mapped to the _id column.
 */
public class AchievementStatsDao extends AbstractDao<AchievementStats, Long> {

    /**
     * The same name is also spelled out literally inside the createTable and dropTable SQL, so
     * renaming the table means editing all three.
     */
    public static final String TABLENAME = "ACHIEVEMENT_STATS";


    /**
     * Each Property records its ordinal, Java type, field name, whether it is the primary key and
     * its column name. Only ObjectId is flagged as the primary key.
     */
    public static class Properties {

        public final static Property ObjectId = new Property(0, Long.class, "objectId", true, "_id");
        public final static Property MDiamondAchivement = new Property(1, boolean.class, "mDiamondAchivement", false, "M_DIAMOND_ACHIVEMENT");
        public final static Property MRubyAchivement = new Property(2, boolean.class, "mRubyAchivement", false, "M_RUBY_ACHIVEMENT");
        public final static Property MFireAchievement = new Property(3, boolean.class, "mFireAchievement", false, "M_FIRE_ACHIEVEMENT");
        /**
         * The column names here, such as M_LORACHIEVEMENT and M10_KACHIEVEMENT, must match the
         * createTable string character for character, because queries built from these Properties
         * use them.
         */
        public final static Property MLORAchievement = new Property(4, boolean.class, "mLORAchievement", false, "M_LORACHIEVEMENT");
        public final static Property MCastleAchievement = new Property(5, boolean.class, "mCastleAchievement", false, "M_CASTLE_ACHIEVEMENT");
        public final static Property MCannonAchievement = new Property(6, boolean.class, "mCannonAchievement", false, "M_CANNON_ACHIEVEMENT");
        public final static Property MStarsAchievement = new Property(7, boolean.class, "mStarsAchievement", false, "M_STARS_ACHIEVEMENT");
        public final static Property M10KAchievement = new Property(8, boolean.class, "m10KAchievement", false, "M10_KACHIEVEMENT");
        public final static Property MSilverAchievement = new Property(9, boolean.class, "mSilverAchievement", false, "M_SILVER_ACHIEVEMENT");
        public final static Property MGoldAchievement = new Property(10, boolean.class, "mGoldAchievement", false, "M_GOLD_ACHIEVEMENT");
        public final static Property UpdatedAt = new Property(11, Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property CreatedAt = new Property(12, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property SyncStatus = new Property(13, int.class, "syncStatus", false, "SYNC_STATUS");
        public final static Property Memberid = new Property(14, int.class, "memberid", false, "MEMBERID");
        public final static Property Euid = new Property(15, String.class, "euid", false, "EUID");

    }


    public AchievementStatsDao(DaoConfig config) {
        super(config);
    }

    /**
     * Also passes the session on to AbstractDao. The one-argument constructor above passes only
     * the config.
     */
    public AchievementStatsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, repeated calls on a database that already has the table do not
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Booleans are stored as INTEGER NOT NULL, dates as nullable INTEGER milliseconds and euid
        // as nullable TEXT. The _id column is INTEGER PRIMARY KEY AUTOINCREMENT, so an unbound id
        // gets a fresh value.
        db.execSQL("CREATE TABLE " + constraint + "\"ACHIEVEMENT_STATS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: objectId
                "\"M_DIAMOND_ACHIVEMENT\" INTEGER NOT NULL ," + // 1: mDiamondAchivement
                "\"M_RUBY_ACHIVEMENT\" INTEGER NOT NULL ," + // 2: mRubyAchivement
                "\"M_FIRE_ACHIEVEMENT\" INTEGER NOT NULL ," + // 3: mFireAchievement
                "\"M_LORACHIEVEMENT\" INTEGER NOT NULL ," + // 4: mLORAchievement
                "\"M_CASTLE_ACHIEVEMENT\" INTEGER NOT NULL ," + // 5: mCastleAchievement
                "\"M_CANNON_ACHIEVEMENT\" INTEGER NOT NULL ," + // 6: mCannonAchievement
                "\"M_STARS_ACHIEVEMENT\" INTEGER NOT NULL ," + // 7: mStarsAchievement
                "\"M10_KACHIEVEMENT\" INTEGER NOT NULL ," + // 8: m10KAchievement
                "\"M_SILVER_ACHIEVEMENT\" INTEGER NOT NULL ," + // 9: mSilverAchievement
                "\"M_GOLD_ACHIEVEMENT\" INTEGER NOT NULL ," + // 10: mGoldAchievement
                "\"UPDATED_AT\" INTEGER," + // 11: updatedAt
                "\"CREATED_AT\" INTEGER," + // 12: createdAt
                "\"SYNC_STATUS\" INTEGER NOT NULL ," + // 13: syncStatus
                "\"MEMBERID\" INTEGER NOT NULL ," + // 14: memberid
                "\"EUID\" TEXT);"); // 15: euid

    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACHIEVEMENT_STATS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AchievementStats entity) {
        // A statement may be reused across entities. Clearing first ensures that a field skipped
        // because it is null is written as NULL, rather than keeping the previous entity's value
        // (for example an old euid at index 16).
        stmt.clearBindings();

        Long objectId = entity.getObjectId();
        // A null objectId leaves parameter 1 as NULL, so SQLite generates the id, which
        // updateKeyAfterInsert later copies back into the entity.
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
        // Statement indices are the Property ordinal plus one. Here mDiamondAchivement is ordinal
        // 1 and binds at index 2, as 1 for true or 0 for false.
        stmt.bindLong(2, entity.getMDiamondAchivement() ? 1L: 0L);
        stmt.bindLong(3, entity.getMRubyAchivement() ? 1L: 0L);
        stmt.bindLong(4, entity.getMFireAchievement() ? 1L: 0L);
        stmt.bindLong(5, entity.getMLORAchievement() ? 1L: 0L);
        stmt.bindLong(6, entity.getMCastleAchievement() ? 1L: 0L);
        stmt.bindLong(7, entity.getMCannonAchievement() ? 1L: 0L);
        stmt.bindLong(8, entity.getMStarsAchievement() ? 1L: 0L);
        stmt.bindLong(9, entity.getM10KAchievement() ? 1L: 0L);
        stmt.bindLong(10, entity.getMSilverAchievement()? 1L: 0L);
        stmt.bindLong(11, entity.getMGoldAchievement()? 1L: 0L);

        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            // Stores milliseconds since the epoch. readEntity rebuilds the Date from the same
            // long.
            stmt.bindLong(12, updatedAt.getTime());
        }

        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(13, createdAt.getTime());
        }
        // These two ints are bound unconditionally, matching their NOT NULL columns.
        stmt.bindLong(14, entity.getSyncStatus());
        stmt.bindLong(15, entity.getMemberid());

        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(16, euid);
        }
    }

    /**
     * Does the same work as the DatabaseStatement overload, but on a raw Android SQLiteStatement.
     * The two bodies must stay identical, or rows written through different paths would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AchievementStats entity) {
        stmt.clearBindings();

        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
        stmt.bindLong(2, entity.getMDiamondAchivement() ? 1L: 0L);
        stmt.bindLong(3, entity.getMRubyAchivement() ? 1L: 0L);
        stmt.bindLong(4, entity.getMFireAchievement() ? 1L: 0L);
        stmt.bindLong(5, entity.getMLORAchievement() ? 1L: 0L);
        stmt.bindLong(6, entity.getMCastleAchievement() ? 1L: 0L);
        stmt.bindLong(7, entity.getMCannonAchievement() ? 1L: 0L);
        stmt.bindLong(8, entity.getMStarsAchievement() ? 1L: 0L);
        stmt.bindLong(9, entity.getM10KAchievement() ? 1L: 0L);
        stmt.bindLong(10, entity.getMSilverAchievement()? 1L: 0L);
        stmt.bindLong(11, entity.getMGoldAchievement()? 1L: 0L);

        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(12, updatedAt.getTime());
        }

        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(13, createdAt.getTime());
        }
        stmt.bindLong(14, entity.getSyncStatus());
        stmt.bindLong(15, entity.getMemberid());

        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(16, euid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, returning null when it is NULL in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public AchievementStats readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so each field reads at
        // offset plus its ordinal. With offset 3, for example, euid is read from column 18. The
        // argument order must match the AchievementStats constructor.
        AchievementStats entity = new AchievementStats( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // objectId
                cursor.getShort(offset + 1) != 0, // mDiamondAchivement
                cursor.getShort(offset + 2) != 0, // mRubyAchivement
                cursor.getShort(offset + 3) != 0, // mFireAchievement
                cursor.getShort(offset + 4) != 0, // mLORAchievement
                cursor.getShort(offset + 5) != 0, // mCastleAchievement
                cursor.getShort(offset + 6) != 0, // mCannonAchievement
                cursor.getShort(offset + 7) != 0, // mStarsAchievement
                cursor.getShort(offset + 8) != 0, // m10KAchievement
                cursor.getShort(offset + 9) != 0, // mSilverAchievement
                cursor.getShort(offset + 10) != 0, // mGoldAchievement
                cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)), // updatedAt
                cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)), // createdAt
                cursor.getInt(offset + 13), // syncStatus
                cursor.getInt(offset + 14), // memberid
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // euid
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AchievementStats entity, int offset) {
        // Fills an existing instance in place, using the same column positions as the constructor
        // path above, and overwrites every field, including the key.
        entity.setObjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMDiamondAchivement(cursor.getShort(offset + 1) != 0);
        entity.setMRubyAchivement(cursor.getShort(offset + 2) != 0);
        entity.setMFireAchievement(cursor.getShort(offset + 3) != 0);
        entity.setMLORAchievement(cursor.getShort(offset + 4) != 0);
        entity.setMCastleAchievement(cursor.getShort(offset + 5) != 0);
        entity.setMCannonAchievement(cursor.getShort(offset + 6) != 0);
        entity.setMStarsAchievement(cursor.getShort(offset + 7) != 0);
        entity.setM10KAchievement(cursor.getShort(offset + 8) != 0);
        entity.setMSilverAchievement(cursor.getShort(offset + 9) != 0);
        entity.setMGoldAchievement(cursor.getShort(offset + 10) != 0);
        entity.setUpdatedAt(cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)));
        entity.setCreatedAt(cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)));
        entity.setSyncStatus(cursor.getInt(offset + 13));
        entity.setMemberid(cursor.getInt(offset + 14));
        entity.setEuid(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AchievementStats entity, long rowId) {
        // Writes the row id produced by the insert into the entity, so hasKey and getKey now see
        // it.
        entity.setObjectId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(AchievementStats entity) {
        // Accepts a null entity and returns null instead of failing.
        if (entity != null) {
            return entity.getObjectId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(AchievementStats entity) {
        // Unlike getKey, this dereferences entity directly, so the caller must pass a non-null
        // entity.
        return entity.getObjectId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao apply its update paths to this entity type.
        return true;
    }

}
