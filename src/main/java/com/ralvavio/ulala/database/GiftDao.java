package com.ralvavio.ulala.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GIFT".
 */
public class GiftDao extends AbstractDao<Gift, Long> {

    public static final String TABLENAME = "GIFT";

    public static class Properties {
        public final static Property ItemId = new Property(0, long.class, "itemId", true, "ITEM_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property ImageUrl = new Property(2, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Value = new Property(3, long.class, "value", false, "VALUE");
    }

    public GiftDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GIFT\" (" +
                "\"ITEM_ID\" INTEGER PRIMARY KEY NOT NULL" + ", " +
                "\"NAME\" TEXT" + ", " +
                "\"IMAGE_URL\" TEXT" + ", " +
                "\"VALUE\" INTEGER NOT NULL" + ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GIFT\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Gift entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getItemId());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }
        stmt.bindLong(4, entity.getValue());
    }

    @Override
    public Long getKey(Gift entity) {
        return entity != null ? (Long) (long) entity.getItemId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Gift readEntity(Cursor cursor, int offset) {
        return new Gift(
            cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.getLong(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, Gift entity, int offset) {
        entity.setItemId(cursor.getLong(offset + 0));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Long updateKeyAfterInsert(Gift entity, long rowId) {
        entity.setItemId(rowId);
        return rowId;
    }
}
