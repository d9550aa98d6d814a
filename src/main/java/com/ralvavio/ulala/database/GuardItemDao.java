package com.ralvavio.ulala.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GUARD_ITEM".
 */
public class GuardItemDao extends AbstractDao<GuardItem, Long> {

    public static final String TABLENAME = "GUARD_ITEM";

    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Value = new Property(2, long.class, "value", false, "VALUE");
    }

    public GuardItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GUARD_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL" + ", " +
                "\"NAME\" TEXT" + ", " +
                "\"VALUE\" INTEGER NOT NULL" + ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GUARD_ITEM\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuardItem entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getValue());
    }

    @Override
    public Long getKey(GuardItem entity) {
        return entity != null ? (Long) (long) entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public GuardItem readEntity(Cursor cursor, int offset) {
        return new GuardItem(
            cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.getLong(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, GuardItem entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Long updateKeyAfterInsert(GuardItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
}
