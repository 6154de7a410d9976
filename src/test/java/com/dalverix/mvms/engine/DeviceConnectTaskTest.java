/*
 * Runs DeviceConnectTask on the test thread against a fresh database and checks the outcome. The
 * helper connect() saves a Device to get an id, runs the task and returns the same object. Tests
 * read the result from that object and from DeviceMagDao and IpCameraMagDao.
 */
package com.dalverix.mvms.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.IpCameraMagDao;
import com.dalverix.mvms.local.bean.Constants;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/** Connecting a device: on success its details and channels are stored; failures keep the code the app shows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectTaskTest {

    private static final int NVR = 3;

    @Before
    public void openDatabase() {
        // A new session on the "connect" database before each test, so stored devices and cameras
        // start from that database.
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "connect")
                .getWritableDb()).newSession());
    }

    @Test
    public void aRecorderConnectsAndItsChannelsAreStored() {
        Device nvr = connect("Lobby", "127.0.0.1", ShadowMsNdkCtrl.PASSWORD);

        assertTrue(nvr.getIsConnect());
        assertEquals(0, nvr.getLastErrCode());
        Device stored = DeviceMagDao.getDevice(nvr.getId().intValue());
        assertEquals(ShadowMsNdkCtrl.SOFT_VERSION, stored.getVersion());
        assertEquals(ShadowMsNdkCtrl.MAC, stored.getMacAddr());
        // Channel names count from 1: if NVR_CHANNELS were 16, index 15 would be named "CAM16".
        assertEquals("CAM" + ShadowMsNdkCtrl.NVR_CHANNELS,
                IpCameraMagDao.getIpCamera(nvr.getId().intValue(), ShadowMsNdkCtrl.NVR_CHANNELS - 1).getName());
    }

    @Test
    public void aWrongPasswordOrAnAddressWithNoDeviceKeepsItOffline() {
        // A wrong password on a reachable host, and a host name that cannot resolve.
        Device wrongPassword = connect("Gate", "localhost", "not-the-password");
        Device elsewhere = connect("Yard", "nvr.invalid", ShadowMsNdkCtrl.PASSWORD);

        assertFalse(wrongPassword.getIsConnect());
        // The account error is kept, and one reconnect attempt is counted.
        assertEquals(Constants.ERR_ACCOUNT_OR_PASSWORD, wrongPassword.getLastErrCode());
        assertEquals(1, wrongPassword.getReConnectNum());
        assertFalse(elsewhere.getIsConnect());
        assertEquals(-1, elsewhere.getLastErrCode());
        // A failed connect stores no cameras.
        assertNull(IpCameraMagDao.getIpCamera(wrongPassword.getId().intValue(), 0));
    }

    private static Device connect(String name, String addr, String password) {
        Device device = new Device(null, name, NVR, addr, 80, ShadowMsNdkCtrl.USER, password, "", "", false,
                Constants.DEFAULT_ALL_PERMISSION, "", "", "");
        DeviceMagDao.addDevice(device);
        // The task gets an empty task list and its own lock, and run() executes it synchronously.
        new DeviceConnectTask(device, new ArrayList<DeviceConnectTask>(), new ReentrantLock(), false).run();
        return device;
    }
}
