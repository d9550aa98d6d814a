/*
 * Maps UserInfo objects to the USER_INFO SQLite table through greenDAO's AbstractDao, with userId
 * as the Long key. The static createTable and dropTable manage the schema, and bindValues writes
 * an entity's 31 column values into a prepared statement. The two readEntity methods turn a cursor
 * row back into either a new object or an existing instance. All of these share one column order,
 * fixed by the ordinals in Properties: the column with ordinal n is bound at parameter n+1 and
 * read at cursor offset+n. Adding or moving a column therefore means changing Properties, the
 * CREATE statement, bindValues and both readEntity methods together.
 */
package com.ralvavio.ulala.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_INFO".
*/
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    /**
     * The CREATE and DROP statements spell the same name out in quotes rather than using this
     * constant, so a rename must touch all three places.
     */
    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only this property has the primary-key flag set. In each property the first argument is
         * the column ordinal that bindValues and readEntity rely on.
         */
        public final static Property UserId = new Property(0, long.class, "userId", true, "USER_ID");
        public final static Property DiamondTotal = new Property(1, long.class, "diamondTotal", false, "DIAMOND_TOTAL");
        public final static Property DiamondUseTotal = new Property(2, long.class, "diamondUseTotal", false, "DIAMOND_USE_TOTAL");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property HeadImgUrl = new Property(4, String.class, "headImgUrl", false, "HEAD_IMG_URL");
        public final static Property WorkStr = new Property(5, String.class, "workStr", false, "WORK_STR");
        public final static Property AddressStr = new Property(6, String.class, "addressStr", false, "ADDRESS_STR");
        public final static Property Sex = new Property(7, int.class, "sex", false, "SEX");
        public final static Property Age = new Property(8, int.class, "age", false, "AGE");
        public final static Property Marry = new Property(9, int.class, "marry", false, "MARRY");
        public final static Property Level = new Property(10, int.class, "level", false, "LEVEL");
        public final static Property Birthday = new Property(11, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Signature = new Property(12, String.class, "signature", false, "SIGNATURE");
        public final static Property InfoComplete = new Property(13, int.class, "infoComplete", false, "INFO_COMPLETE");
        public final static Property Type = new Property(14, int.class, "type", false, "TYPE");
        /**
         * Boolean properties map to INTEGER columns that hold 1 or 0.
         */
        public final static Property IsStar = new Property(15, boolean.class, "isStar", false, "IS_STAR");
        public final static Property CountryCode = new Property(16, int.class, "countryCode", false, "COUNTRY_CODE");
        public final static Property IsPhoneBind = new Property(17, boolean.class, "isPhoneBind", false, "IS_PHONE_BIND");
        public final static Property IsFacebookBind = new Property(18, boolean.class, "isFacebookBind", false, "IS_FACEBOOK_BIND");
        public final static Property Password = new Property(19, String.class, "password", false, "PASSWORD");
        public final static Property BNo = new Property(20, long.class, "bNo", false, "B_NO");
        public final static Property Phone = new Property(21, String.class, "phone", false, "PHONE");
        public final static Property LiveTotal = new Property(22, int.class, "liveTotal", false, "LIVE_TOTAL");
        /**
         * Declared int here although UserInfo keeps goldTotal as a long, and readEntity reads it
         * with getInt to match.
         */
        public final static Property GoldTotal = new Property(23, int.class, "goldTotal", false, "GOLD_TOTAL");
        public final static Property FollowerTotal = new Property(24, int.class, "followerTotal", false, "FOLLOWER_TOTAL");
        public final static Property BefollowerTotal = new Property(25, int.class, "befollowerTotal", false, "BEFOLLOWER_TOTAL");
        public final static Property GiftTotal = new Property(26, int.class, "giftTotal", false, "GIFT_TOTAL");
        public final static Property IsNeedReview = new Property(27, boolean.class, "isNeedReview", false, "IS_NEED_REVIEW");
        public final static Property ReviewStatus = new Property(28, int.class, "reviewStatus", false, "REVIEW_STATUS");
        public final static Property UnfilledTotal = new Property(29, int.class, "unfilledTotal", false, "UNFILLED_TOTAL");
        public final static Property Role = new Property(30, int.class, "role", false, "ROLE");
    };


    /**
     * Both constructors only pass their arguments to AbstractDao; the second one also hands it a
     * DaoSession.
     */
    public UserInfoDao(DaoConfig config) {
        super(config);
    }
    
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes USER_ID SQLite's rowid. Every column is NOT NULL except the
        // seven plain TEXT ones, and PASSWORD is the one TEXT column that must have a value.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" +
                "\"USER_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: userId
                "\"DIAMOND_TOTAL\" INTEGER NOT NULL ," + // 1: diamondTotal
                "\"DIAMOND_USE_TOTAL\" INTEGER NOT NULL ," + // 2: diamondUseTotal
                "\"NICK_NAME\" TEXT," + // 3: nickName
                "\"HEAD_IMG_URL\" TEXT," + // 4: headImgUrl
                "\"WORK_STR\" TEXT," + // 5: workStr
                "\"ADDRESS_STR\" TEXT," + // 6: addressStr
                "\"SEX\" INTEGER NOT NULL ," + // 7: sex
                "\"AGE\" INTEGER NOT NULL ," + // 8: age
                "\"MARRY\" INTEGER NOT NULL ," + // 9: marry
                "\"LEVEL\" INTEGER NOT NULL ," + // 10: level
                "\"BIRTHDAY\" TEXT," + // 11: birthday
                "\"SIGNATURE\" TEXT," + // 12: signature
                "\"INFO_COMPLETE\" INTEGER NOT NULL ," + // 13: infoComplete
                "\"TYPE\" INTEGER NOT NULL ," + // 14: type
                "\"IS_STAR\" INTEGER NOT NULL ," + // 15: isStar
                "\"COUNTRY_CODE\" INTEGER NOT NULL ," + // 16: countryCode
                "\"IS_PHONE_BIND\" INTEGER NOT NULL ," + // 17: isPhoneBind
                "\"IS_FACEBOOK_BIND\" INTEGER NOT NULL ," + // 18: isFacebookBind
                "\"PASSWORD\" TEXT NOT NULL ," + // 19: password
                "\"B_NO\" INTEGER NOT NULL ," + // 20: bNo
                "\"PHONE\" TEXT," + // 21: phone
                "\"LIVE_TOTAL\" INTEGER NOT NULL ," + // 22: liveTotal
                "\"GOLD_TOTAL\" INTEGER NOT NULL ," + // 23: goldTotal
                "\"FOLLOWER_TOTAL\" INTEGER NOT NULL ," + // 24: followerTotal
                "\"BEFOLLOWER_TOTAL\" INTEGER NOT NULL ," + // 25: befollowerTotal
                "\"GIFT_TOTAL\" INTEGER NOT NULL ," + // 26: giftTotal
                "\"IS_NEED_REVIEW\" INTEGER NOT NULL ," + // 27: isNeedReview
                "\"REVIEW_STATUS\" INTEGER NOT NULL ," + // 28: reviewStatus
                "\"UNFILLED_TOTAL\" INTEGER NOT NULL ," + // 29: unfilledTotal
                "\"ROLE\" INTEGER NOT NULL );"); // 30: role
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists set, IF EXISTS is added, so dropping a table that is not there is not an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Fills the statement that AbstractDao prepares for inserts and updates, reading each value
     * through the entity's getters.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // Clearing first matters because the nullable strings below are bound only when non-null.
        // An unbound parameter is NULL, so a null nickname does not inherit the value bound for
        // the previous entity.
        stmt.clearBindings();
        // Parameter indices are 1-based, so the column with ordinal n goes to index n+1.
        stmt.bindLong(1, entity.getUserId());
        stmt.bindLong(2, entity.getDiamondTotal());
        stmt.bindLong(3, entity.getDiamondUseTotal());
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
 
        String headImgUrl = entity.getHeadImgUrl();
        if (headImgUrl != null) {
            stmt.bindString(5, headImgUrl);
        }
 
        String workStr = entity.getWorkStr();
        if (workStr != null) {
            stmt.bindString(6, workStr);
        }
 
        String addressStr = entity.getAddressStr();
        if (addressStr != null) {
            stmt.bindString(7, addressStr);
        }
        stmt.bindLong(8, entity.getSex());
        stmt.bindLong(9, entity.getAge());
        stmt.bindLong(10, entity.getMarry());
        // Binds the capped value from getLevel, so a level of 75 is saved as 59.
        stmt.bindLong(11, entity.getLevel());
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(12, birthday);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(13, signature);
        }
        stmt.bindLong(14, entity.getInfoComplete());
        stmt.bindLong(15, entity.getType());
        // Booleans are written as 1 or 0, and readEntity turns any non-zero value back into true.
        stmt.bindLong(16, entity.getIsStar() ? 1L: 0L);
        stmt.bindLong(17, entity.getCountryCode());
        stmt.bindLong(18, entity.getIsPhoneBind() ? 1L: 0L);
        stmt.bindLong(19, entity.getIsFacebookBind() ? 1L: 0L);
        // Bound without a null check. Android's bindString throws IllegalArgumentException on
        // null, so the password must be set before an insert or update.
        stmt.bindString(20, entity.getPassword());
        stmt.bindLong(21, entity.getBNo());
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(22, phone);
        }
        stmt.bindLong(23, entity.getLiveTotal());
        // getGoldTotal returns a long, so the whole field is written even though the property is
        // declared int.
        stmt.bindLong(24, entity.getGoldTotal());
        stmt.bindLong(25, entity.getFollowerTotal());
        stmt.bindLong(26, entity.getBefollowerTotal());
        stmt.bindLong(27, entity.getGiftTotal());
        stmt.bindLong(28, entity.getIsNeedReview() ? 1L: 0L);
        stmt.bindLong(29, entity.getReviewStatus());
        stmt.bindLong(30, entity.getUnfilledTotal());
        stmt.bindLong(31, entity.getRole());
    }

    /**
     * Returns null for a null entity and otherwise the boxed userId. That id is 0 for an entity
     * whose id was never set.
     */
    @Override
    public Long getKey(UserInfo entity) {
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    /**
     * Marks UserInfo as modifiable by the base class, which lets it write back into an instance as
     * updateKeyAfterInsert does.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Builds the object through the 31-argument constructor in column order. The offset is where
     * this entity's columns start in the row, so with offset 0 the password is at column 19.
     * Nullable TEXT columns are checked with isNull so that SQL NULL becomes Java null. PASSWORD
     * is read without a check because its column is NOT NULL.
     */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        UserInfo entity = new UserInfo(
            cursor.getLong(offset + 0), // userId
            cursor.getLong(offset + 1), // diamondTotal
            cursor.getLong(offset + 2), // diamondUseTotal
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // headImgUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // workStr
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // addressStr
            cursor.getInt(offset + 7), // sex
            cursor.getInt(offset + 8), // age
            cursor.getInt(offset + 9), // marry
            cursor.getInt(offset + 10), // level
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // birthday
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // signature
            cursor.getInt(offset + 13), // infoComplete
            cursor.getInt(offset + 14), // type
            cursor.getShort(offset + 15) != 0, // isStar
            cursor.getInt(offset + 16), // countryCode
            cursor.getShort(offset + 17) != 0, // isPhoneBind
            cursor.getShort(offset + 18) != 0, // isFacebookBind
            cursor.getString(offset + 19), // password
            cursor.getLong(offset + 20), // bNo
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // phone
            cursor.getInt(offset + 22), // liveTotal
            cursor.getInt(offset + 23), // goldTotal
            cursor.getInt(offset + 24), // followerTotal
            cursor.getInt(offset + 25), // befollowerTotal
            cursor.getInt(offset + 26), // giftTotal
            cursor.getShort(offset + 27) != 0, // isNeedReview
            cursor.getInt(offset + 28), // reviewStatus
            cursor.getInt(offset + 29), // unfilledTotal
            cursor.getInt(offset + 30) // role
        );
        return entity;
    }
     
    /**
     * Overwrites every column-backed field of an existing instance from the row. Fields that live
     * only in memory, such as guardian or isBlack, are left as they were.
     */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        entity.setUserId(cursor.getLong(offset + 0));
        entity.setDiamondTotal(cursor.getLong(offset + 1));
        entity.setDiamondUseTotal(cursor.getLong(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHeadImgUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWorkStr(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAddressStr(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSex(cursor.getInt(offset + 7));
        entity.setAge(cursor.getInt(offset + 8));
        entity.setMarry(cursor.getInt(offset + 9));
        // setLevel stores the raw value, but a row written by bindValues already holds at most 59.
        entity.setLevel(cursor.getInt(offset + 10));
        entity.setBirthday(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSignature(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setInfoComplete(cursor.getInt(offset + 13));
        entity.setType(cursor.getInt(offset + 14));
        entity.setIsStar(cursor.getShort(offset + 15) != 0);
        entity.setCountryCode(cursor.getInt(offset + 16));
        entity.setIsPhoneBind(cursor.getShort(offset + 17) != 0);
        entity.setIsFacebookBind(cursor.getShort(offset + 18) != 0);
        entity.setPassword(cursor.getString(offset + 19));
        entity.setBNo(cursor.getLong(offset + 20));
        entity.setPhone(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setLiveTotal(cursor.getInt(offset + 22));
        // Read with getInt to match setGoldTotal's int parameter, and widened into the long field.
        entity.setGoldTotal(cursor.getInt(offset + 23));
        entity.setFollowerTotal(cursor.getInt(offset + 24));
        entity.setBefollowerTotal(cursor.getInt(offset + 25));
        entity.setGiftTotal(cursor.getInt(offset + 26));
        entity.setIsNeedReview(cursor.getShort(offset + 27) != 0);
        entity.setReviewStatus(cursor.getInt(offset + 28));
        entity.setUnfilledTotal(cursor.getInt(offset + 29));
        entity.setRole(cursor.getInt(offset + 30));
     }

    /**
     * The key is the first column of the entity's block of columns, so it can be read without
     * building the object.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }
    
    /**
     * USER_ID is the rowid, and bindValues always binds userId, so rowId here equals the inserted
     * id; for example, inserting userId 1001 yields rowId 1001. The value is still copied into the
     * entity and returned as the new key.
     */
    @Override
    protected Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        entity.setUserId(rowId);
        return rowId;
    }
}
