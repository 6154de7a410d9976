/*
 * Tests the launch tasks in RequestTasks: fetching the alarms a device holds within a time span
 * into AlarmInfo rows, and turning alarm push on for devices. The setup runs io work inline, opens
 * a fresh database named "alarms", then stores one device with alarm on and connects it through
 * MsNdkCtrl under its database id. Tests queue alarms with ShadowMsNdkCtrl.addAlarm under that id,
 * then read the results back from the AlarmInfo and Device tables.
 */
package com.dalverix.mvms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.table.AlarmInfo;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;

import cn.jpush.android.api.JPushInterface;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** At launch: the alarms a device holds since the app last ran are fetched; alarm push is registered on the devices. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushTasksTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Device device;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "alarms")
                .getWritableDb()).newSession());
        device = new Device(null, "Lobby", 3, "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, "", "", false, 63, "", "", "");
        device.setAlarmOn(true);
        long id = DeviceMagDao.addDevice(device);
        // The connection uses the id the DAO assigned, so alarms queued under device.getId()
        // belong to this device; 0 means connected.
        assertEquals(0, MsNdkCtrl.connectDevice((int) id, 3, "Lobby", "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, ""));
        device.setIsConnect(true);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void missedAlarmsAreFetchedOnceWithTheirChannelNames() {
        // Only the first alarm falls in the window 1765999990–1766000010 fetched below; 1766009999
        // lies past its end.
        ShadowMsNdkCtrl.addAlarm(device.getId().intValue(), "motion", "1", 1766000000L);
        ShadowMsNdkCtrl.addAlarm(device.getId().intValue(), "io", "2", 1766009999L);

        RequestTasks.fetchAlarmMessages(context, Collections.singletonList(device), 1765999990L, 1766000010L);
        // The same window is fetched twice, and one row results, so a repeated fetch does not
        // store an alarm again.
        RequestTasks.fetchAlarmMessages(context, Collections.singletonList(device), 1765999990L, 1766000010L);

        List<AlarmInfo> stored = DaoProvide.getAlarmInfoDao().loadAll();
        assertEquals(1, stored.size());
        assertEquals("motion", stored.get(0).getType());
        assertTrue(stored.get(0).getShowMsg().startsWith("Lobby\r\nEvent: motion;\r\n"));
        assertTrue(stored.get(0).getShowMsg().contains("Channel: "));
        // The fetch leaves the device's timeGetAlarmInfo at 0.
        assertEquals(0, device.getTimeGetAlarmInfo());
    }

    @Test
    public void pushStaysOnWithATokenAndIsSavedOffWithout() {
        JPushInterface.init(context);
        DalverixApplication.setFcmToken("fcm-token");
        RequestTasks.enableAlarmPush(context, Collections.singletonList(device));
        assertTrue(DaoProvide.getDeviceDao().load(device.getId()).getAlarmOn());

        DalverixApplication.setFcmToken("");
        RequestTasks.enableAlarmPush(context, Collections.singletonList(device));
        // greenDAO keeps loaded entities in its identity scope, so without detachAll the load
        // would return the in-memory Device instead of the saved row.
        DaoProvide.getDeviceDao().detachAll();
        assertFalse(DaoProvide.getDeviceDao().load(device.getId()).getAlarmOn());
    }
}
