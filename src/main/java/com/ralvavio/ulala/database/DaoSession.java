package com.ralvavio.ulala.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds one DAO per entity, sharing one identity scope.
 */
public class DaoSession extends AbstractDaoSession {
    private final UserInfoDao userInfoDao;
    private final GiftDao giftDao;
    private final AdvertiseDao advertiseDao;
    private final GuardItemDao guardItemDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        userInfoDao = new UserInfoDao(config(daoConfigMap, UserInfoDao.class, type), this);
        giftDao = new GiftDao(config(daoConfigMap, GiftDao.class, type), this);
        advertiseDao = new AdvertiseDao(config(daoConfigMap, AdvertiseDao.class, type), this);
        guardItemDao = new GuardItemDao(config(daoConfigMap, GuardItemDao.class, type), this);
        registerDao(UserInfo.class, userInfoDao);
        registerDao(Gift.class, giftDao);
        registerDao(Advertise.class, advertiseDao);
        registerDao(GuardItem.class, guardItemDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        DaoConfig config = map.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public GiftDao getGiftDao() {
        return giftDao;
    }

    public AdvertiseDao getAdvertiseDao() {
        return advertiseDao;
    }

    public GuardItemDao getGuardItemDao() {
        return guardItemDao;
    }
}
