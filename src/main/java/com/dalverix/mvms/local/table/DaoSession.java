/*
 * Builds one data-access object for each of eight tables over a single Database and keeps them for
 * the session's lifetime. The constructor takes a shared map of per-DAO configs and gives this
 * session its own copy of each, with an identity scope of the requested type. It then builds each
 * DAO from its copy and this session, and registers each DAO under its entity class. Callers reach
 * the tables through the getters. clear() empties the identity scope of every config, so later
 * loads go back to the database instead of returning cached entities.
 */
package com.dalverix.mvms.local.table;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {

    /**
     * This session's own copy of each table's config holds the identity scope, so the DAO built
     * from it and clear() act on the same scope.
     */
    private final DaoConfig alarmInfoDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig favoriteInfoDaoConfig;
    private final DaoConfig favoritePlayInfoDaoConfig;
    private final DaoConfig groupInfoDaoConfig;
    private final DaoConfig ipCameraDaoConfig;
    private final DaoConfig shareDeviceInfoDaoConfig;
    private final DaoConfig userInfoDaoConfig;

    /**
     * Each DAO is created once in the constructor, and its getter returns that same instance for
     * the whole session.
     */
    private final AlarmInfoDao alarmInfoDao;
    private final DeviceDao deviceDao;
    private final FavoriteInfoDao favoriteInfoDao;
    private final FavoritePlayInfoDao favoritePlayInfoDao;
    private final GroupInfoDao groupInfoDao;
    private final IpCameraDao ipCameraDao;
    private final ShareDeviceInfoDao shareDeviceInfoDao;
    private final UserInfoDao userInfoDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
                    daoConfigMap) {
        // Java requires the super call first, so the base session holds db before any DAO is built
        // with this session.
        super(db);

        // Cloned before initIdentityScope(type) is applied, so the instance held in daoConfigMap, which other
        // sessions may share, is left as it was.
        alarmInfoDaoConfig = daoConfigMap.get(AlarmInfoDao.class).clone();
        alarmInfoDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        favoriteInfoDaoConfig = daoConfigMap.get(FavoriteInfoDao.class).clone();
        favoriteInfoDaoConfig.initIdentityScope(type);

        favoritePlayInfoDaoConfig = daoConfigMap.get(FavoritePlayInfoDao.class).clone();
        favoritePlayInfoDaoConfig.initIdentityScope(type);

        groupInfoDaoConfig = daoConfigMap.get(GroupInfoDao.class).clone();
        groupInfoDaoConfig.initIdentityScope(type);

        ipCameraDaoConfig = daoConfigMap.get(IpCameraDao.class).clone();
        ipCameraDaoConfig.initIdentityScope(type);

        shareDeviceInfoDaoConfig = daoConfigMap.get(ShareDeviceInfoDao.class).clone();
        shareDeviceInfoDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has been cloned and scoped, so each DAO gets
        // the per-session config and not the shared one.
        alarmInfoDao = new AlarmInfoDao(alarmInfoDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        favoriteInfoDao = new FavoriteInfoDao(favoriteInfoDaoConfig, this);
        favoritePlayInfoDao = new FavoritePlayInfoDao(favoritePlayInfoDaoConfig, this);
        groupInfoDao = new GroupInfoDao(groupInfoDaoConfig, this);
        ipCameraDao = new IpCameraDao(ipCameraDaoConfig, this);
        shareDeviceInfoDao = new ShareDeviceInfoDao(shareDeviceInfoDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);

        // Registering by entity class lets the base session's generic calls, which take an entity
        // or its class, find the matching DAO. An entity class not registered here can't go
        // through them.
        registerDao(AlarmInfo.class, alarmInfoDao);
        registerDao(Device.class, deviceDao);
        registerDao(FavoriteInfo.class, favoriteInfoDao);
        registerDao(FavoritePlayInfo.class, favoritePlayInfoDao);
        registerDao(GroupInfo.class, groupInfoDao);
        registerDao(IpCamera.class, ipCameraDao);
        registerDao(ShareDeviceInfo.class, shareDeviceInfoDao);
        registerDao(UserInfo.class, userInfoDao);
    }

    /**
     * Calls clearIdentityScope() on each of the eight configs; a table added to the session needs its config added
     * here too.
     */
    public void clear() {
        alarmInfoDaoConfig.clearIdentityScope();
        deviceDaoConfig.clearIdentityScope();
        favoriteInfoDaoConfig.clearIdentityScope();
        favoritePlayInfoDaoConfig.clearIdentityScope();
        groupInfoDaoConfig.clearIdentityScope();
        ipCameraDaoConfig.clearIdentityScope();
        shareDeviceInfoDaoConfig.clearIdentityScope();
        userInfoDaoConfig.clearIdentityScope();
    }

    public AlarmInfoDao getAlarmInfoDao() {
        return alarmInfoDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public FavoriteInfoDao getFavoriteInfoDao() {
        return favoriteInfoDao;
    }

    public FavoritePlayInfoDao getFavoritePlayInfoDao() {
        return favoritePlayInfoDao;
    }

    public GroupInfoDao getGroupInfoDao() {
        return groupInfoDao;
    }

    public IpCameraDao getIpCameraDao() {
        return ipCameraDao;
    }

    public ShareDeviceInfoDao getShareDeviceInfoDao() {
        return shareDeviceInfoDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

}
