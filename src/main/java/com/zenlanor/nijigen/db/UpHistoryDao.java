/*
 * Maps UpHistory objects to the eleven-column UP_HISTORY table for greenDAO. bindValues turns an
 * entity into statement parameters for insert and update, readEntity turns a cursor row back into
 * an entity, and updateKeyAfterInsert stores the generated key in the entity. The table layout in
 * createTable, the Properties ordinals, the parameter indexes (ordinal plus one) and the cursor
 * offsets (offset plus ordinal) must stay in the same order, so adding or moving a column means
 * changing all four.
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
 * DAO for table "UP_HISTORY", written in the form greenDAO generates.
 */
public class UpHistoryDao extends AbstractDao<UpHistory, Long> {

    public static final String TABLENAME = "UP_HISTORY";

    public static class Properties {
        /**
         * Ordinal 0 is flagged as primary key; each ordinal below is the column's position in the
         * table and in query cursors.
         */
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property style = new Property(1, String.class, "style", false, "STYLE");
        public static final Property read = new Property(2, boolean.class, "read", false, "READ");
        public static final Property picpath = new Property(3, String.class, "picpath", false, "PICPATH");
        public static final Property time = new Property(4, String.class, "time", false, "TIME");
        public static final Property title = new Property(5, String.class, "title", false, "TITLE");
        public static final Property nickname = new Property(6, String.class, "nickname", false, "NICKNAME");
        public static final Property userId = new Property(7, String.class, "userId", false, "USER_ID");
        public static final Property titleImg = new Property(8, String.class, "titleImg", false, "TITLE_IMG");
        public static final Property contentId = new Property(9, String.class, "contentId", false, "CONTENT_ID");
        public static final Property channelId = new Property(10, String.class, "channelId", false, "CHANNEL_ID");
    }

    public UpHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * IF NOT EXISTS makes this a no-op on an existing table, so columns added here would not reach
     * an existing database through this call.
     */
    public static void createTable(Database db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"UP_HISTORY\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"STYLE\" TEXT,"
                + "\"READ\" INTEGER NOT NULL,"
                + "\"PICPATH\" TEXT,"
                + "\"TIME\" TEXT,"
                + "\"TITLE\" TEXT,"
                + "\"NICKNAME\" TEXT,"
                + "\"USER_ID\" TEXT,"
                + "\"TITLE_IMG\" TEXT,"
                + "\"CONTENT_ID\" TEXT,"
                + "\"CHANNEL_ID\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, UpHistory entity) {
        // Reused statements keep old bindings; clearing them makes every skipped null field go in
        // as NULL.
        stmt.clearBindings();
        if (entity.getId() != null) {
            // A null id is left unbound so that AUTOINCREMENT assigns the key.
            stmt.bindLong(1, entity.getId());
        }
        bindText(stmt, 2, entity.getStyle());
        // READ is NOT NULL, so it is always bound, as 1 or 0.
        stmt.bindLong(3, entity.getRead() ? 1L : 0L);
        bindText(stmt, 4, entity.getPicpath());
        // The parameter index is the ordinal plus one: time has ordinal 4, so its index is 5.
        bindText(stmt, 5, entity.getTime());
        bindText(stmt, 6, entity.getTitle());
        bindText(stmt, 7, entity.getNickname());
        bindText(stmt, 8, entity.getUserId());
        bindText(stmt, 9, entity.getTitleImg());
        bindText(stmt, 10, entity.getContentId());
        bindText(stmt, 11, entity.getChannelId());
    }

    /**
     * Binds only non-null text; a null left unbound after clearBindings is stored as NULL.
     */
    private static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UpHistory entity) {
        // Wraps the Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected UpHistory readEntity(Cursor cursor, int offset) {
        UpHistory entity = new UpHistory();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, UpHistory entity, int offset) {
        // The cursor column is offset plus ordinal: with offset 0, _id is column 0 and CHANNEL_ID
        // is column 10.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setStyle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Read without a null check because the column is NOT NULL; any non-zero value is true.
        entity.setRead(cursor.getShort(offset + 2) != 0);
        entity.setPicpath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNickname(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTitleImg(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContentId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setChannelId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(UpHistory entity, long rowId) {
        // Lets the same object be updated or deleted later by its new key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(UpHistory entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(UpHistory entity) {
        // greenDAO's save uses this to choose update when the id is set and insert when it is
        // null.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
