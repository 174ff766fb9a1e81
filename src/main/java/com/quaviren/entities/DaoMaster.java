/*
 * Ties schema version 2 to nine DAO classes and builds sessions over one database. The static
 * helpers create or drop every table through each DAO's own method. The constructor registers each
 * DAO class, which fills daoConfigMap, and newSession hands that map to a DaoSession. OpenHelper
 * creates all tables when a database is first made. DevOpenHelper handles a version change by
 * dropping and recreating every table, so stored rows are lost. The usual order is: open helper,
 * writable database, DaoMaster, then newSession.
 */
package com.quaviren.entities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helpers; raising it makes existing databases go through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each table is created with the same ifNotExists flag.
        AchievementStatsDao.createTable(db, ifNotExists);
        BestStatDao.createTable(db, ifNotExists);
        EpisodeStatDao.createTable(db, ifNotExists);
        HelpRequestDao.createTable(db, ifNotExists);
        LevelStatDao.createTable(db, ifNotExists);
        MemberMessageDao.createTable(db, ifNotExists);
        MemberStatsDao.createTable(db, ifNotExists);
        PowerStatDao.createTable(db, ifNotExists);
        UnlockStatDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // ifExists true lets a partly created schema be dropped without errors.
        AchievementStatsDao.dropTable(db, ifExists);
        BestStatDao.dropTable(db, ifExists);
        EpisodeStatDao.dropTable(db, ifExists);
        HelpRequestDao.dropTable(db, ifExists);
        LevelStatDao.dropTable(db, ifExists);
        MemberMessageDao.dropTable(db, ifExists);
        MemberStatsDao.dropTable(db, ifExists);
        PowerStatDao.dropTable(db, ifExists);
        UnlockStatDao.dropTable(db, ifExists);
    }
    
    /**
     * WARNING: Drops all tables on upgrade!
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Opens through DevOpenHelper, so a schema version change wipes all data.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each call adds a DaoConfig keyed by DAO class to daoConfigMap. DaoSession looks up all
        // nine classes there, so a DAO used by sessions must be registered here.
        registerDaoClass(AchievementStatsDao.class);
        registerDaoClass(BestStatDao.class);
        registerDaoClass(EpisodeStatDao.class);
        registerDaoClass(HelpRequestDao.class);
        registerDaoClass(LevelStatDao.class);
        registerDaoClass(MemberMessageDao.class);
        registerDaoClass(MemberStatsDao.class);
        registerDaoClass(PowerStatDao.class);
        registerDaoClass(UnlockStatDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The Session identity scope lets loads of the same key within one session return the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because a freshly created database has no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping with ifExists true and then calling onCreate rebuilds the schema at the new
            // version with empty tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
