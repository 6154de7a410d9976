/*
 * Tests RequestTasks as the screens call it, with no scheduler overrides, so chains run on io
 * threads and return to the main looper. await alternates short latch waits with draining the main
 * looper, and gives up after 20 s. DeviceScreen holds editDevice's single outcome. addDevice wraps
 * an add that must succeed. The tests cover adding a device and storing its channels, a wrong
 * password, a one-day playback search and clearing an expired cloud session.
 */
package com.dalverix.mvms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.PlaybackFileInfo;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCameraDao;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;
import com.dalverix.mvms.view.LoadView;
import com.dalverix.mvms.view.PlaybackView;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

/**
 * RequestTasks as the screens call it, against the SDK stand-in: adding a device, a playback search and a cloud
 * session that has expired.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTasksTest {

    /** The device screen's side: what editDevice reports. */
    private static class DeviceScreen implements LoadView<Device> {
        /**
         * Counted down once by onSuccess or onError; whichever comes first opens await.
         */
        final CountDownLatch done = new CountDownLatch(1);
        Device device;
        Throwable error;

        @Override public <T> LifecycleTransformer<T> bindLifecycle() {
            return RxLifecycle.bind(Observable.never());
        }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        @Override public void onError(Throwable e) { error = e; done.countDown(); }
        @Override public void onSuccess(Device d) { device = d; done.countDown(); }
    }

    private static Device newDevice(String password) {
        Device device = new Device();
        device.setDevName("Lobby");
        device.setType(3);
        device.setAddr("127.0.0.1");
        device.setPort(80);
        device.setUserName(ShadowMsNdkCtrl.USER);
        device.setPassword(password);
        return device;
    }

    /** Runs the main looper until the latch opens: the chains hop between io threads and the main thread. */
    private static void await(CountDownLatch latch) throws InterruptedException {
        // The loop waits 20 ms, runs posted main-thread work and stops once the latch opens or 20
        // s have passed. The assertion tells a timeout apart from a wrong result.
        long end = System.currentTimeMillis() + 20000;
        while (!latch.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("no answer in time", 0, latch.getCount());
    }

    private static Device addDevice(String password) throws InterruptedException {
        DeviceScreen screen = new DeviceScreen();
        // A successful add must report no error; the returned Device is the one onSuccess
        // delivered.
        RequestTasks.editDevice(screen, null, newDevice(password), false, false);
        await(screen.done);
        assertNull(screen.error);
        return screen.device;
    }

    @Test
    public void addedDeviceConnectsAndStoresItsChannels() throws Exception {
        Device device = addDevice(ShadowMsNdkCtrl.PASSWORD);

        assertTrue(device.getIsConnect());
        assertNotNull(DeviceMagDao.getDevice(device.getId().intValue()));
        // One IpCamera row is stored per channel of the connected device, NVR_CHANNELS in all.
        assertEquals(ShadowMsNdkCtrl.NVR_CHANNELS, DaoProvide.getIpCameraDao().queryBuilder()
                .where(IpCameraDao.Properties.DevId.eq(device.getId())).list().size());
    }

    @Test
    public void wrongPasswordIsReportedAndTheNewDeviceDropped() throws Exception {
        DeviceScreen screen = new DeviceScreen();
        RequestTasks.editDevice(screen, null, newDevice("wrong"), false, false);
        await(screen.done);

        assertEquals(DalverixApplication.getAppContext().getString(R.string.device_user_info_wrong), screen.error.getMessage());
        // A failed login leaves no Device row behind.
        assertTrue(DaoProvide.getDeviceDao().loadAll().isEmpty());
    }

    @Test
    public void playbackSearchAnswersTheRecordingsOfADay() throws Exception {
        Device device = addDevice(ShadowMsNdkCtrl.PASSWORD);
        LiveViewInfo info = new LiveViewInfo(device.getId().intValue(), 0, "Lobby", 0, 0, 0, 0);
        // Rounds now down to whole days since the epoch and steps back one. For example, now = 2.5
        // days gives floor 2, minus 1, so dayStart is 86,400,000 ms. The end is dayStart +
        // 86,399,000 ms, the last second of that day.
        long dayStart = (System.currentTimeMillis() / 86400000L - 1) * 86400000L;
        info.setPlaybackStartTime(dayStart);
        info.setPlaybackEndTime(dayStart + 86400000L - 1000L);
        final CountDownLatch done = new CountDownLatch(1);
        final List<List<PlaybackFileInfo>> found = new java.util.ArrayList<>();
        RequestTasks.searchPlaybackFiles(new PlaybackView() {
            @Override public <T> LifecycleTransformer<T> bindLifecycle() {
                return RxLifecycle.bind(Observable.never());
            }
            @Override public void showPlaybackFiles(List<PlaybackFileInfo> records) { found.add(records); done.countDown(); }
            @Override public void onPlaybackStart() { }
            // An error also opens the latch, so the test does not wait out the 20 s; found then
            // stays empty and the size check fails.
            @Override public void onPlaybackError(Throwable e) { done.countDown(); }
            @Override public void showPlaybackProgress(int devId, int chanId, int splitId, int code) { }
        }, Collections.singletonList(info), 0xffff, false);
        await(done);

        // One report, holding one record for the single channel, with files in it.
        assertEquals(1, found.size());
        assertEquals(1, found.get(0).size());
        assertFalse(found.get(0).get(0).list.isEmpty());
    }

    @Test
    public void expiredCloudSessionDropsTheAccountAndItsDevices() throws Exception {
        UserInfoMagDao.addUserInfo(new UserInfo(null, "ann", "Ann", "ann@localhost", "secret", "token", "refresh",
                "local", "https://localhost", "0"));
        Device cloudDevice = newDevice(ShadowMsNdkCtrl.PASSWORD);
        cloudDevice.setType(7);
        DeviceMagDao.addDevice(cloudDevice);
        CloudResponseInfo expired = new CloudResponseInfo();
        expired.setRet(-10);
        // handleCloudError is given a plain Activity, which is enough for what it does here.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        RequestTasks.handleCloudError(activity, expired);
        // The removal completes off the test thread. The loop drains the main looper and sleeps 20
        // ms until no cloud device remains, or 20 s pass.
        long end = System.currentTimeMillis() + 20000;
        while (!DeviceMagDao.getCloudDevices().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // The stored account is removed along with the cloud devices.
        assertNull(UserInfoMagDao.getUserInfo());
        assertTrue(DeviceMagDao.getCloudDevices().isEmpty());
    }
}
