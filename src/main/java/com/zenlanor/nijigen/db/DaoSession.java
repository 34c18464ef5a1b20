/*
 * Builds one DAO for each entity from the configs that DaoMaster registered, giving each its own
 * cloned config and identity scope. It then maps each entity class to its DAO, so the base class's
 * generic insert, load and delete calls can find the right one. Several sessions built from the
 * same map do not share caches.
 */
package com.zenlanor.nijigen.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity and registers them for the session's generic methods.
 */
public class DaoSession extends AbstractDaoSession {

    private final UpHistoryDao upHistoryDao;
    private final SystemMessageDao systemMessageDao;
    private final SearchHistoryDao searchHistoryDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        upHistoryDao = new UpHistoryDao(config(daoConfigMap, UpHistoryDao.class, type), this);
        systemMessageDao = new SystemMessageDao(config(daoConfigMap, SystemMessageDao.class, type), this);
        searchHistoryDao = new SearchHistoryDao(config(daoConfigMap, SearchHistoryDao.class, type), this);
        // Registration stores the DAO instances, so it must follow their construction.
        registerDao(UpHistory.class, upHistoryDao);
        registerDao(SystemMessage.class, systemMessageDao);
        registerDao(SearchHistory.class, searchHistoryDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning leaves the master's shared config untouched, so each session gets its own
        // identity scope. A DAO class that DaoMaster never registered makes get return null, and
        // this line then fails.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public UpHistoryDao getUpHistoryDao() {
        return upHistoryDao;
    }

    public SystemMessageDao getSystemMessageDao() {
        return systemMessageDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }
}
