/*
 * Stores and reads UpHistory rows through the DAO session of the shared DatabaseManager singleton.
 * The constructor's init call must finish before any method runs, since each method fetches the
 * session from dbManager. Write methods other than insertUpHistory catch every exception and
 * report it as false. The read methods return the session's results as they are and let exceptions
 * through.
 */
package com.zenlanor.nijigen.db;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class UpHistoryManager {

    private static final String TAG = UpHistoryManager.class.getSimpleName();
    private DatabaseManager dbManager;

    public UpHistoryManager(Context context) {
        dbManager = DatabaseManager.getInstance();
        dbManager.init(context);
    }

    public boolean insertUpHistory(UpHistory history){
        // The flag is false only when insert returns -1; an exception thrown by insert is not
        // caught here and reaches the caller.
        boolean flag = dbManager.getDaoSession().getUpHistoryDao().insert(history) != -1;
        Log.i(TAG, "insert UpHistory :" + flag + "-->" + history.toString());
        return flag;
    }

    public boolean saveUpHistoryList(final List<UpHistory> upHistories) {
        boolean flag = true;
        try {
            // All rows are written in one runInTx call. insertOrReplace overwrites a row with the
            // same key, so when two list entries share an id, the later one wins. An empty list
            // writes nothing and still returns true.
            dbManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (UpHistory upHistory : upHistories) {
                        dbManager.getDaoSession().insertOrReplace(upHistory);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    public boolean updateUpHistory(UpHistory upHistory){
        boolean flag = false;
        try{
            dbManager.getDaoSession().update(upHistory);
            flag = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return flag;
    }

    public boolean deleteUpHistory(UpHistory upHistory){
        boolean flag = false;
        try {
            dbManager.getDaoSession().delete(upHistory);
            flag = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return flag;
    }

    public boolean deleteAllUpHistory() {
        boolean flag = false;
        try {
            dbManager.getDaoSession().deleteAll(UpHistory.class);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public List<UpHistory> loadAllUpHistory(){
        return dbManager.getDaoSession().loadAll(UpHistory.class);
    }

    /**
     * Ordered by id with the largest first, so ids 1, 2, 3 come back as 3, 2, 1.
     */
    public List<UpHistory> queryUpHistoryDesc() {
        return dbManager.getDaoSession().getUpHistoryDao().queryBuilder()
                .orderDesc(UpHistoryDao.Properties.id)
                .list();
    }

    /**
     * Gives null when no row has this key, whereas queryUpHistoryByKey gives an empty list for the
     * same case.
     */
    public UpHistory loadUpHistory(long key){
        return dbManager.getDaoSession().load(UpHistory.class, key);
    }

    public List<UpHistory> queryUpHistoryRaw(String where, String[] selectionArg) {
        return dbManager.getDaoSession().queryRaw(UpHistory.class, where, selectionArg);
    }

    public List<UpHistory> queryUpHistoryByKey(long key) {
        return dbManager.getDaoSession().queryBuilder(UpHistory.class).where(UpHistoryDao.Properties.id.eq(key)).list();
    }
}
