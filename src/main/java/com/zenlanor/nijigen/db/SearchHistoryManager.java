/*
 * Wraps the search-history DAO for screens: each instance makes sure the shared DatabaseManager is
 * initialised, and every call then fetches the DAO from its session.
 */
package com.zenlanor.nijigen.db;

import android.content.Context;

import java.util.List;

/**
 * Stored search keywords on the shared greenDAO session.
 */
public class SearchHistoryManager {

    private DatabaseManager dbManager;

    public SearchHistoryManager(Context context) {
        dbManager = DatabaseManager.getInstance();
        dbManager.init(context);
    }

    private SearchHistoryDao dao() {
        return dbManager.getDaoSession().getSearchHistoryDao();
    }

    public long insert(SearchHistory history) {
        return dao().insert(history);
    }

    /**
     * Deletes every row with the keyword of the given history; its id is not used.
     */
    public void deleteByKeyword(SearchHistory history) {
        // Loads the matching rows first, then deletes them in one transaction; if nothing matches,
        // nothing is deleted.
        dao().deleteInTx(dao().queryBuilder()
                .where(SearchHistoryDao.Properties.keyword.eq(history.getKeyword())).list());
    }

    /**
     * All rows, oldest first.
     */
    public List<SearchHistory> loadAll() {
        // Ascending ids are insertion order because AUTOINCREMENT never reuses or lowers a key.
        return dao().queryBuilder().orderAsc(SearchHistoryDao.Properties.id).list();
    }
}
