package com.dalverix.mvms.local.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.greenrobot.greendao.query.QueryBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Devices with their cameras, alarms and favourites in the app's database.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStoreTest {

    private DaoMaster.DevOpenHelper helper;
    private DaoSession session;

    @Before
    public void openDatabase() {
        helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "device-store-test");
        session = new DaoMaster(helper.getWritableDb()).newSession();
    }

    @After
    public void closeDatabase() {
        helper.close();
    }

    private Device newNvr(String name) {
        return new Device(null, name, 3, "127.0.0.1", 80, "admin", "pwd", "", "", false, 63, "", "", "");
    }

    private List<IpCamera> camerasOf(long devId) {
        QueryBuilder<IpCamera> builder = session.getIpCameraDao().queryBuilder();
        builder.where(IpCameraDao.Properties.DevId.eq(devId));
        return builder.list();
    }

    @Test
    public void deviceAndCamerasAreSavedReadUpdatedAndDeleted() {
        Device device = newNvr("Lobby");
        long id = session.getDeviceDao().insert(device);
        assertEquals(Long.valueOf(id), device.getId());
        session.getIpCameraDao().insertInTx(Arrays.asList(
                new IpCamera((int) id, 0, "Door", "127.0.0.1", null, "fisheye-1", 63, null, "rtsp://127.0.0.1/main"),
                new IpCamera((int) id, 1, "Hall", "127.0.0.1", null, null, 1, null, null)));
        session.clear();

        Device read = session.getDeviceDao().load(id);
        assertEquals("Lobby", read.getDevName());
        assertEquals(3, read.getType());
        assertEquals(80, read.getPort());
        assertEquals(63, read.getPermission());
        List<IpCamera> cameras = camerasOf(id);
        assertEquals(2, cameras.size());
        assertEquals("Door", cameras.get(0).getName());
        assertEquals("rtsp://127.0.0.1/main", cameras.get(0).getMainUrl());
        assertNull(cameras.get(1).getModel());

        read.setDevName("Lobby NVR");
        read.setAlarmOn(true);
        read.setTimeGetAlarmInfo(1234L);
        session.getDeviceDao().update(read);
        session.clear();
        Device updated = session.getDeviceDao().load(id);
        assertEquals("Lobby NVR", updated.getDevName());
        assertTrue(updated.getAlarmOn());
        assertEquals(1234L, updated.getTimeGetAlarmInfo());
        assertEquals(1, session.getDeviceDao().queryBuilder()
                .where(DeviceDao.Properties.AlarmOn.eq(true)).list().size());

        session.getIpCameraDao().queryBuilder().where(IpCameraDao.Properties.DevId.eq(id))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        session.getDeviceDao().delete(updated);
        assertNull(session.getDeviceDao().load(id));
        assertTrue(camerasOf(id).isEmpty());
    }

    @Test
    public void alarmsAreKeptAndDeletedPerDevice() {
        AlarmInfoDao alarms = session.getAlarmInfoDao();
        alarms.insert(new AlarmInfo(null, 1, "Motion", "msg", "1", "1", 100L, 0L, "motion detection", "0", "", 0, 1, 1));
        alarms.insert(new AlarmInfo(null, 1, "Loss", "msg", "2", "", 200L, 0L, "video loss", "0", "", 0, 0, 1));
        alarms.insert(new AlarmInfo(null, 2, "Motion", "msg", "1", "1", 300L, 0L, "motion detection", "0", "", 0, 1, 1));

        alarms.queryBuilder().where(AlarmInfoDao.Properties.DevId.eq(1))
                .buildDelete().executeDeleteWithoutDetachingEntities();

        List<AlarmInfo> left = alarms.loadAll();
        assertEquals(1, left.size());
        assertEquals(2, left.get(0).getDevId());
        assertEquals(300L, left.get(0).getTime());
    }

    @Test
    public void favouriteKeepsItsChannelsUntilDeleted() {
        FavoriteInfo favorite = new FavoriteInfo(null, "Entrance", 4);
        long favId = session.getFavoriteInfoDao().insert(favorite);
        session.getFavoritePlayInfoDao().insertInTx(Arrays.asList(
                new FavoritePlayInfo(favId, 1, 0, 0), new FavoritePlayInfo(favId, 1, 3, 1)));
        session.getFavoritePlayInfoDao().insert(new FavoritePlayInfo(favId + 1, 2, 0, 0));
        session.clear();

        FavoriteInfo read = session.getFavoriteInfoDao().queryBuilder()
                .where(FavoriteInfoDao.Properties.Name.eq("Entrance")).unique();
        assertNotNull(read);
        assertEquals(4, read.getViewMode());
        assertFalse(read.isPlaying());
        List<FavoritePlayInfo> channels = session.getFavoritePlayInfoDao().queryBuilder()
                .where(FavoritePlayInfoDao.Properties.FavId.eq(favId)).list();
        assertEquals(2, channels.size());
        assertEquals(3, channels.get(1).getChanId());
        assertEquals(1, channels.get(1).getIndex());

        session.getFavoritePlayInfoDao().queryBuilder().where(FavoritePlayInfoDao.Properties.FavId.eq(favId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        session.getFavoriteInfoDao().delete(read);
        assertEquals(0, session.getFavoriteInfoDao().count());
        assertEquals(1, session.getFavoritePlayInfoDao().count());
    }
}
