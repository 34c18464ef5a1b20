/*
 * Ties the three DAO classes to one schema version. The constructor registers them so that
 * newSession can hand their configs to a DaoSession, and OpenHelper creates their tables the first
 * time the database file is made.
 */
package com.zenlanor.nijigen.db;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Schema of the app database: registers the DAO classes and creates their tables.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Given to both the master and the helper. Raising it makes the helper treat an existing file
     * as an older version.
     */
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UpHistoryDao.class);
        registerDaoClass(SystemMessageDao.class);
        registerDaoClass(SearchHistoryDao.class);
    }

    public static void createAllTables(Database db) {
        UpHistoryDao.createTable(db);
        SystemMessageDao.createTable(db);
        SearchHistoryDao.createTable(db);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches entities per session, so loading the same row twice in one session
        // yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Runs only when the database file does not exist yet; an existing file keeps its
            // tables.
            createAllTables(db);
        }
    }
}
