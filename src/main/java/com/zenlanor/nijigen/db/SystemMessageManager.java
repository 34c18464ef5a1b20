/*
 * Wraps the system-message DAO: the constructor initialises the shared DatabaseManager, and each
 * method fetches the DAO from its session.
 */
package com.zenlanor.nijigen.db;

import android.content.Context;

import java.util.List;

/**
 * Stored system messages on the shared greenDAO session.
 */
public class SystemMessageManager {

    private DatabaseManager dbManager;

    public SystemMessageManager(Context context) {
        dbManager = DatabaseManager.getInstance();
        dbManager.init(context);
    }

    private SystemMessageDao dao() {
        return dbManager.getDaoSession().getSystemMessageDao();
    }

    public long insert(SystemMessage message) {
        return dao().insert(message);
    }

    /**
     * All messages, newest first.
     */
    public List<SystemMessage> loadAll() {
        return dao().queryBuilder().orderDesc(SystemMessageDao.Properties.id).list();
    }

    public void deleteAll() {
        dao().deleteAll();
    }

    public void insertOrReplaceAll(List<SystemMessage> messages) {
        // Rows whose id already exists are replaced whole, and those with a null id get a new one,
        // all in one transaction.
        dao().insertOrReplaceInTx(messages);
    }

    public long countUnread() {
        return dao().queryBuilder().where(SystemMessageDao.Properties.read.eq(false)).count();
    }
}
