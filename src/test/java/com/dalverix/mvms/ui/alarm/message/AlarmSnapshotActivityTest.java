/*
 * Robolectric tests that drive the alarm snapshot screen from a stored alarm. setUp opens a DAO
 * session on a database named "snapshots" and stores one device with two cameras. start() stores
 * an alarm for that device and launches the activity with the alarm nested in the intent.
 * awaitMain() repeatedly drains the main looper until a condition holds, because the activity's
 * background work only shows its results once the looper runs. The first test follows loading,
 * playback, saving and teardown in that order; the second uses an alarm time one day ahead.
 */
package com.dalverix.mvms.ui.alarm.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewAdapter;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.table.AlarmInfo;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.utils.cache.BitmapCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/** The alarm snapshot screen: the pictures of an alarm's channels at the alarm time, their playback and saving, and an alarm with no recording. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSnapshotActivityTest {

    /**
     * Row id returned by addDevice, cast to int wherever a camera or an alarm refers to its
     * device.
     */
    private long devId;
    /**
     * Kept so the first test can pause, stop and destroy the same activity that start() built.
     */
    private ActivityController<AlarmSnapshotActivity> controller;

    @Before
    public void setUp() {
        // Every DaoProvide getter used below depends on this session, so init must run before any
        // insert.
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "snapshots")
                .getWritableDb()).newSession());
        devId = DeviceMagDao.addDevice(new Device(null, "Lobby", 3, "127.0.0.1", 80, "admin", "ms1234", "", "", false, 63, "", "", ""));
        // Two cameras, on channels 0 and 1, give the snapshot pager the two cells that the first
        // test waits for.
        DaoProvide.getIpCameraDao().insert(new IpCamera((int) devId, 0, "Door", "127.0.0.1", null, null, 1, null, null));
        DaoProvide.getIpCameraDao().insert(new IpCamera((int) devId, 1, "Yard", "127.0.0.1", null, null, 1, null, null));
    }

    /**
     * time is in seconds, because the playback assertion multiplies it by 1000; timeZone is stored
     * on the alarm unchanged.
     */
    private AlarmSnapshotActivity start(long time, long timeZone) {
        AlarmInfo alarm = new AlarmInfo(null, (int) devId, "Lobby", "channel:1 2-type:motion", "1 2", "1 2",
                time, timeZone, "motion", "00", "", 0, 1, 0);
        // The alarm is inserted into the database as well as passed in the intent.
        DaoProvide.getAlarmInfoDao().insert(alarm);
        Bundle bundle = new Bundle();
        // The activity reads the alarm under "AlarmSnapshotInfoKey" inside the bundle extra
        // "AlarmSnapshotInfoBundle", so both keys must match.
        bundle.putParcelable("AlarmSnapshotInfoKey", alarm);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmSnapshotActivity.class)
                .putExtra("AlarmSnapshotInfoBundle", bundle);
        controller = Robolectric.buildActivity(AlarmSnapshotActivity.class, intent);
        // setup() runs create, start, resume and makes the activity visible before it is returned.
        return controller.setup().get();
    }

    /**
     * Polls at most 200 times with a 25 ms sleep, so it waits about five seconds; the final
     * assertTrue fails the test if the condition never held.
     */
    private static void awaitMain(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Posted main-thread work runs only when the looper is idled, so each round drains it
            // before checking again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Looks up a view by id inside the pager item at index; this only works once the adapter has
     * created that item.
     */
    private static View cell(AlarmSnapshotActivity activity, int index, int id) {
        return ((LiveViewAdapter) activity.mViewPager.getAdapter()).getLiveViewItem(index).findViewById(id);
    }

    @Test
    public void thePicturesOfTheAlarmChannelsAreShownPlayedBackAndSaved() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Truncates the current time to the hour, goes back one day and adds ten minutes. For
        // example, 1700003000 becomes 1700002800, then 1699917000, a time safely in the past.
        long time = System.currentTimeMillis() / 1000L / 3600L * 3600L - 86400L + 600L;
        AlarmSnapshotActivity activity = start(time, 8L);
        // Waits until both cells exist and the second cell's picture is shown, which means the
        // last snapshot has loaded.
        awaitMain(() -> ((LiveViewAdapter) activity.mViewPager.getAdapter()).getItemCount() > 1
                && cell(activity, 1, R.id.iv_snapshot).getVisibility() == View.VISIBLE);

        // Loading leaves a bitmap in the shared cache under the key "1_8_0".
        assertNotNull(BitmapCache.getInstance().getBitmap("1_8_0"));
        assertEquals(View.VISIBLE, cell(activity, 0, R.id.iv_snapshot).getVisibility());
        assertEquals("Lobby-CAM1", activity.mTvDevice.getText().toString());
        assertEquals("motion", activity.mTvEvent.getText().toString());

        activity.findViewById(R.id.iv_playback).performClick();
        Intent playback = shadowOf(activity).getNextStartedActivity();
        // Playback starts one minute before the alarm. With time 1699917000 the expected value is
        // 1699917000000 - 60000 = 1699916940000 ms.
        assertEquals(time * 1000L - 60000L, playback.getBundleExtra("ResultAlarmBundle").getLong("ResultAlarmStartTime"));
        // One live-view entry is passed for each of the two cameras.
        assertEquals(2, playback.getBundleExtra("ResultAlarmBundle").getParcelableArrayList("ResultAlarmLiveinfosBundle").size());

        // Drains what the playback click posted before the save is tried.
        shadowOf(Looper.getMainLooper()).idle();
        AtomicBoolean closed = new AtomicBoolean();
        // ByteArrayOutputStream.close does nothing useful on its own, so the override records
        // whether the activity closed the stream.
        ByteArrayOutputStream picture = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed.set(true);
            }
        };
        // Robolectric's content resolver hands out this stream when an output stream is opened on
        // the image URI with id 1.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), picture);
        activity.findViewById(R.id.iv_download).performClick();
        awaitMain(() -> activity.getString(R.string.download_snapshot_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // the saved picture is closed, and the saving thread ends
        assertTrue(picture.size() > 0 && closed.get());
        // A thread with a frame in a nested or anonymous class of the activity (name containing
        // "$") means the save is still running; the wait ends when no thread has one.
        awaitMain(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(AlarmSnapshotActivity.class.getName() + "$")));

        controller.pause().stop().destroy();
        // After destroy, no sensor listener may remain registered.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void anAlarmWithNoRecordingShowsTheLostPictureAndOffersNoDownload() throws Exception {
        // An alarm one day in the future has no recording yet, so the screen must fall back to the
        // lost-picture state.
        AlarmSnapshotActivity activity = start(System.currentTimeMillis() / 1000L + 86400L, 9L);
        // Waits for the download control to turn non-clickable, which happens once loading has
        // given up.
        awaitMain(() -> !activity.ivDownloadOperate.isClickable());

        assertEquals(View.GONE, cell(activity, 0, R.id.iv_snapshot).getVisibility());
        // The cell title ends with the lost-snapshot text in place of a picture.
        assertTrue(((TextView) cell(activity, 0, R.id.tv_title)).getText().toString()
                .endsWith(activity.getString(R.string.snapshot_has_been_lost)));
        // The full-screen download control is disabled as well.
        assertFalse(activity.ivFullDownloadOperate.isClickable());
    }
}
