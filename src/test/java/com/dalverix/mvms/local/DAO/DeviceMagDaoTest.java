/*
 * Tests the device store together with the camera store on a fresh acme session. An NVR and its
 * channel cameras are saved, reloaded with init, renamed and deleted, and the cameras go with the
 * device whether its address is an IP or a host name. An update for an id that was never added
 * writes no row.
 */
package com.dalverix.mvms.local.DAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Devices and their cameras through the app's device store.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceMagDaoTest {

    @Before
    public void openStore() {
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "acme")
                .getWritableDb()).newSession());
    }

    @Test
    public void nvrWithCamerasIsSavedReadUpdatedAndDeleted() {
        Device nvr = new Device(null, "Lobby", 3, "127.0.0.1", 80, "admin", "pwd", "", "", false, 63, "", "", "");
        // addDevice returns the new row id as a long; the cameras are stored under that id with
        // their channel numbers.
        int id = (int) DeviceMagDao.addDevice(nvr);
        IpCameraMagDao.addIpCameras(id, Arrays.asList(
                new IpCamera(id, 0, "Door", "127.0.0.1", null, null, 63, null, null),
                new IpCamera(id, 1, "Hall", "127.0.0.1", null, null, 63, null, null)));

        DeviceMagDao.init();
        // The read comes from the state init loaded, so the names shown are those in the database.
        Device read = DeviceMagDao.getDevice(id);
        assertEquals("Lobby", read.getDevName());
        assertEquals("Hall", IpCameraMagDao.getIpCamera(id, 1).getName());

        read.setDevName("Lobby NVR");
        DeviceMagDao.updateDevice(read);
        DeviceMagDao.init();
        assertEquals("Lobby NVR", DeviceMagDao.getDevice(id).getDevName());

        // getDevice already returns null straight after the delete, before any reload, so deleting
        // also drops the device from the held list.
        DeviceMagDao.deleteDevice(DeviceMagDao.getDevice(id));
        assertNull(DeviceMagDao.getDevice(id));
        DeviceMagDao.init();
        assertEquals(0, DeviceMagDao.getDeviceList().size());
        // Both camera rows of the deleted NVR are gone as well.
        assertEquals(0, DaoProvide.getIpCameraDao().count());
    }

    @Test
    public void aDdnsNvrIsDeletedWithItsCameras() {
        // A type 6 device with a host name rather than an IP; deleting it still removes its
        // camera.
        int id = (int) DeviceMagDao.addDevice(new Device(null, "Gate", 6, "gate.example", 80, "admin", "pwd", "", "", false, 63, "", "", ""));
        IpCameraMagDao.addIpCameras(id, Arrays.asList(new IpCamera(id, 0, "Door", "127.0.0.1", null, null, 63, null, null)));

        DeviceMagDao.init();
        DeviceMagDao.deleteDevice(DeviceMagDao.getDevice(id));
        assertEquals(0, DaoProvide.getIpCameraDao().count());
    }

    @Test
    public void updateOfAnUnknownDeviceStoresNothing() {
        // Id 99 belongs to no row, and updateDevice does not insert it, so the table stays empty.
        Device stranger = new Device(99L, "Ghost", 1, "127.0.0.1", 80, "admin", "pwd", "", "", false, 63, "", "", "");
        DeviceMagDao.updateDevice(stranger);
        assertEquals(0, DaoProvide.getDeviceDao().count());
    }
}
