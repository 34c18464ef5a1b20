/*
 * Maps SystemMessage objects to the SYSTEM_MESSAGE table for greenDAO. Inserts and updates go
 * through bindValues, query results come back through the two readEntity forms, and inserts end in
 * updateKeyAfterInsert so the object carries its new id. Every column but READ may be NULL; READ
 * is a non-null 0 or 1 that stands for the boolean.
 */
package com.zenlanor.nijigen.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SYSTEM_MESSAGE", written in the form greenDAO generates.
 */
public class SystemMessageDao extends AbstractDao<SystemMessage, Long> {

    public static final String TABLENAME = "SYSTEM_MESSAGE";

    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property title = new Property(1, String.class, "title", false, "TITLE");
        public static final Property content = new Property(2, String.class, "content", false, "CONTENT");
        public static final Property time = new Property(3, Long.class, "time", false, "TIME");
        /**
         * Stored as INTEGER NOT NULL; queries on true or false match the 1 and 0 written in
         * bindValues.
         */
        public static final Property read = new Property(4, boolean.class, "read", false, "READ");
    }

    public SystemMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"SYSTEM_MESSAGE\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"TITLE\" TEXT,"
                + "\"CONTENT\" TEXT,"
                + "\"TIME\" INTEGER,"
                + "\"READ\" INTEGER NOT NULL);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, SystemMessage entity) {
        // Clears leftover values from a reused statement, so any null field skipped below is
        // stored as NULL.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getTitle() != null) {
            stmt.bindString(2, entity.getTitle());
        }
        if (entity.getContent() != null) {
            stmt.bindString(3, entity.getContent());
        }
        if (entity.getTime() != null) {
            stmt.bindLong(4, entity.getTime());
        }
        // Always bound, since the column rejects NULL: true becomes 1 and false becomes 0.
        stmt.bindLong(5, entity.getRead() ? 1L : 0L);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SystemMessage entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected SystemMessage readEntity(Cursor cursor, int offset) {
        SystemMessage entity = new SystemMessage();
        // Delegates, so the column-reading logic exists once for both new and reused entities.
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * offset is the cursor column of _id, and the other columns follow in table order; with offset
     * 0, TIME is column 3 and READ is column 4.
     */
    @Override
    protected void readEntity(Cursor cursor, SystemMessage entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        // Any non-zero value reads as true.
        entity.setRead(cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(SystemMessage entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(SystemMessage entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(SystemMessage entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True lets greenDAO's bulk insertInTx also write the new keys back into the entities.
        return true;
    }
}
