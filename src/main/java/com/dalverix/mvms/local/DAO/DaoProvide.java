/*
 * Gives every DAO helper one shared greenDAO DaoSession. Each getter throws RuntimeException until
 * init has stored the session. init then loads the in-memory caches of six MagDao classes, whose
 * init methods call back into these getters, so the session must be set before them.
 */
package com.dalverix.mvms.local.DAO;

import com.dalverix.mvms.local.table.AlarmInfoDao;
import com.dalverix.mvms.local.table.DaoSession;
import com.dalverix.mvms.local.table.DeviceDao;
import com.dalverix.mvms.local.table.FavoriteInfoDao;
import com.dalverix.mvms.local.table.FavoritePlayInfoDao;
import com.dalverix.mvms.local.table.GroupInfoDao;
import com.dalverix.mvms.local.table.IpCameraDao;
import com.dalverix.mvms.local.table.ShareDeviceInfoDao;
import com.dalverix.mvms.local.table.UserInfoDao;

public final class DaoProvide {

    private static DaoSession sDaoSession;

    /**
     * Throwing here stops even reflective instantiation of this static holder.
     */
    private DaoProvide() {
        throw new RuntimeException("DaoProvide cannot be initialized!");
    }

    /**
     * Every getter repeats this null check, so any DAO use before init throws a RuntimeException
     * with a clear message rather than a later NullPointerException.
     */
    public static AlarmInfoDao getAlarmInfoDao() {
        if (sDaoSession == null) {
            throw new RuntimeException("Please initialize!");
        }
        return sDaoSession.getAlarmInfoDao();
    }

    public static DeviceDao getDeviceDao() {
        if (sDaoSession == null) {
            throw new RuntimeException("Please initialize!");
        }
        return sDaoSession.getDeviceDao();
    }

    public static FavoriteInfoDao getFavoriteInfoDao() {
        if (sDaoSession == null) {
            throw new RuntimeException("Please initialize!");
        }
        return sDaoSession.getFavoriteInfoDao();
    }

    public static FavoritePlayInfoDao getFavoritePlayInfoDao() {
        if (sDaoSession == null) {
            throw new RuntimeException("Please initialize!");
        }
        return sDaoSession.getFavoritePlayInfoDao();
    }

    public static GroupInfoDao getGroupInfoDao() {
        if (sDaoSession == null) {
            throw new RuntimeException("Please initialize!");
        }
        return sDaoSession.getGroupInfoDao();
    }

    public static IpCameraDao getIpCameraDao() {
        if (sDaoSession == null) {
            throw new RuntimeException("Please initialize!");
        }
        return sDaoSession.getIpCameraDao();
    }

    public static ShareDeviceInfoDao getShareDeviceInfoDao() {
        if (sDaoSession == null) {
            throw new RuntimeException("Please initialize!");
        }
        return sDaoSession.getShareDeviceInfoDao();
    }

    public static UserInfoDao getUserInfoDao() {
        if (sDaoSession == null) {
            throw new RuntimeException("Please initialize!");
        }
        return sDaoSession.getUserInfoDao();
    }

    /**
     * Calling init again replaces the session and reloads every cache from the new one.
     */
    public static void init(DaoSession daoSession) {
        DaoProvide.sDaoSession = daoSession;
        // Each cache load runs a query through the session just stored; an exception in one stops
        // all the loads after it.
        DeviceMagDao.init();
        FavoriteMagDao.init();
        AlarmInfoMagDao.init();
        UserInfoMagDao.init();
        ShareDeviceInfoMagDao.init();
        GroupInfoMagDao.init();
    }

}
