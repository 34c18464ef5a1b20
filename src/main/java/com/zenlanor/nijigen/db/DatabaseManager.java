/*
 * Lazily created singleton that opens the database file through DaoMaster.OpenHelper and keeps one
 * session for callers. getDaoSession returns null until init has run at least once.
 */
package com.zenlanor.nijigen.db;

import android.content.Context;

/**
 * Holds the one greenDAO session of the app. init may be called any number of times; it opens
 * the database only for a new application context.
 */
public class DatabaseManager {

    private static final String DB_NAME = "nijigen.db";
    private static DatabaseManager instance;

    private Context appContext;
    private DaoMaster.OpenHelper helper;
    private DaoSession daoSession;

    private DatabaseManager() {
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // Resolving to the application context means calls from any activity reach the same
        // object, and so hit the early return.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == appContext) {
            return;
        }
        if (helper != null) {
            // A different context replaces the helper, so the old helper's connection is closed
            // before a new one opens.
            helper.close();
        }
        appContext = app;
        helper = new DaoMaster.OpenHelper(app, DB_NAME);
        // getWritableDb opens or creates the file, which runs OpenHelper.onCreate the first time.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
