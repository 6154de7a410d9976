/*
 * Runs the playback screen through its main jobs under Robolectric, with the SDK calls answered by
 * MsNdkCtrl as the tests see it. The jobs are channel search, play, pause, seek and speed,
 * snapshot, recording, sound, zoom, layout, fisheye, lock, transcoding, split play, alarm and
 * quick playback, back to live, and the mobile-data warning. Each test stores one device with one
 * camera channel in an in-memory database. It reaches a starting state through the helpers opened
 * and playing and checks results through the SDK's reported play position, view selection states,
 * toasts and started intents. Work that runs on other threads is waited for with await, which
 * keeps idling the main looper. Every screen started here is tracked so the process-wide EventBus
 * and slot executor can be cleaned up after each test.
 */
package com.dalverix.mvms.ui.playback.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.engine.SlotTaskExecutor;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.event.AlarmEvent;
import com.dalverix.mvms.local.event.AudioEvent;
import com.dalverix.mvms.local.event.PlaybackEvent;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.ui.playback.channel.PlaybackChannelActivity;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Playback: the jobs from the screen's start through the SDK stand-in to their result. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    /**
     * Id of the one stored device, returned by addDevice and narrowed to int.
     */
    private int devId;
    /**
     * Controller of the most recently started PlaybackActivity, used later for pause, resume and
     * newIntent.
     */
    private ActivityController<PlaybackActivity> controller;
    /**
     * Every controller started in a test, so tearDown can unregister each screen from EventBus.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // A null database name gives SQLiteOpenHelper an in-memory database, so each test starts
        // empty.
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), null)
                .getWritableDb()).newSession());
        ToastUtils.init(RuntimeEnvironment.getApplication());
        // Rx io work runs inline on the calling thread. Other background work, such as the slot
        // executor, still runs on its own threads, which is why await exists.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // ButterKnife's click debounce is re-armed through the main looper, which a previous test may have left
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        // The Device constructor takes credentials the SDK layer accepts; "wrong" is substituted
        // later to make the device unreachable.
        devId = (int) DeviceMagDao.addDevice(new Device(null, "Lobby", 3, "127.0.0.1", 80, "admin", "ms1234", "", "", false, 63, "", "", ""));
        DaoProvide.getIpCameraDao().insert(new IpCamera(devId, 0, "Hall", "127.0.0.1", null, null, 63, null, null));
    }

    @After
    public void tearDown() throws Exception {
        // EventBus and the slot executor are process-wide: a screen of this test must neither take the next
        // test's events nor keep its audio loop running there
        for (ActivityController<?> started : screens) {
            EventBus.getDefault().unregister(started.get());
            if (started.get() instanceof PlaybackActivity) {
                // Clearing the private audioStarted flag through reflection, after the screen
                // stops receiving events, lets a running audio loop end. The loop below then waits
                // for the executor to drain.
                Field audioStarted = PlaybackActivity.class.getDeclaredField("audioStarted");
                audioStarted.setAccessible(true);
                audioStarted.setBoolean(started.get(), false);
            }
        }
        // Waits at most 40 × 50 ms = 2 s for the slot executor to go idle, then continues
        // regardless.
        for (int i = 0; i < 40 && !SlotTaskExecutor.getInstance().isIdle(); i++) {
            Thread.sleep(50);
        }
        RxJavaPlugins.reset();
    }

    /**
     * Writes a private static field. Reflection failures are rethrown unchecked so a renamed field
     * fails the test at once.
     */
    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds, for at most 30 s of work on other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 600 rounds of idle, check and 50 ms sleep give background threads about 30 s. The main
        // looper is idled before every check so that results they post are delivered.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // The condition never held within the time allowed, so the test fails.
        fail();
    }

    private PlaybackActivity start(Intent intent) {
        // Registering the controller in screens before setup ensures tearDown unregisters it, even
        // if setup or a later step fails.
        controller = Robolectric.buildActivity(PlaybackActivity.class, intent);
        screens.add(controller);
        return controller.setup().get();
    }

    @Test
    public void chosenChannelsAreSearchedAndTheirRecordingsPlayOnTheTimeBar() throws Exception {
        PlaybackActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class));

        // The channel menu only records the picker intent. Robolectric does not start it, so the
        // test builds the picker from that intent itself.
        shadowOf(activity).clickMenuItem(R.id.menu_channel);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackChannelActivity.class.getName(), pick.getComponent().getClassName());
        // Pausing the playback screen matches the lifecycle it would see while the picker is in
        // front.
        controller.pause();
        ActivityController<PlaybackChannelActivity> picker = Robolectric.buildActivity(PlaybackChannelActivity.class, pick);
        screens.add(picker);
        PlaybackChannelActivity channels = picker.setup().get();
        RecyclerView list = channels.findViewById(R.id.rv_playback_channel);
        // Row 1 is the device node; ticking its check box selects the device's channels without
        // expanding it.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_node_check).performClick();
        channels.findViewById(R.id.tv_play).performClick();

        // The picker's search can finish on another thread, so the test waits for its result code
        // instead of asserting at once.
        await(() -> shadowOf(channels).getResultCode() == Activity.RESULT_OK);
        assertTrue(channels.isFinishing());
        // Robolectric does not route the picker's result back, so it is delivered by hand before
        // resume.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(channels).getResultIntent());
        controller.resume();

        // Truncates now to the whole hour and steps back one hour. For example, 11,000,000 ms
        // gives 3 hours, which is 10,800,000 ms; minus 3,600,000 leaves 7,200,000 ms. The previous
        // full hour is expected to be covered by a recording in window 0.
        assertTrue(activity.mTimeBar.isTimeInRecord(0, System.currentTimeMillis() / 3600_000L * 3600_000L - 3600_000L));
        activity.findViewById(R.id.iv_file_play_operate).performClick();
        // A play position above zero means the SDK opened the playback stream for channel 0.
        await(() -> MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0) > 0);
    }

    /** An alarm ten minutes into a timed recording two hours ago, in seconds. */
    private static long alarmTime() {
        // Integer division truncates to whole hours, which ×3600 turns into seconds. For example,
        // now = 7,300,000 ms gives 2 hours = 7200 s, minus 7200 is 0, and plus 600 gives 600 s.
        return System.currentTimeMillis() / 3600_000L * 3600L - 7200L + 600L;
    }

    /**
     * The playback window runs from one minute before the alarm to the alarm itself, in
     * milliseconds.
     */
    private Intent alarmIntent(boolean fromPush, LiveViewInfo... channels) {
        long alarm = alarmTime() * 1000L;
        // startAlarmPlayback needs a calling activity; a bare one is built so its next started
        // activity is the playback intent.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PlaybackActivity.startAlarmPlayback(caller, DeviceMagDao.getDevice(devId),
                new ArrayList<>(Arrays.asList(channels)), alarm - 60_000L, alarm, fromPush, "motion", "1", "Channel: Hall");
        return shadowOf(caller).getNextStartedActivity();
    }

    private PlaybackActivity alarmPlayback(boolean fromPush, LiveViewInfo... channels) {
        return start(alarmIntent(fromPush, channels));
    }

    /** Alarm playback with its stream opened. */
    private PlaybackActivity opened() throws InterruptedException {
        // Window 0 plays channel 0 of the stored device, which is not a push, so no channel dialog
        // appears.
        PlaybackActivity activity = alarmPlayback(false, new LiveViewInfo(devId, 0, "Hall", 0, 0));
        activity.findViewById(R.id.iv_file_play_operate).performClick();
        await(() -> MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0) > 0);
        return activity;
    }

    /** Alarm playback, played: the window's file play button pressed. */
    private PlaybackActivity playing() throws InterruptedException {
        PlaybackActivity activity = opened();
        // the first frame, as the SDK's renderer reports it
        EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_START_RENDER, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Sends down at fromX, then move and up at toX, all at y 20 with the same timestamp. Each
     * event is recycled after dispatch because obtain takes it from a pool.
     */
    private static void drag(View bar, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            MotionEvent event = MotionEvent.obtain(now, now, step[0], step[1] == 0 ? fromX : toX, 20, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void playbackPausesSeeksAndChangesSpeed() throws Exception {
        PlaybackActivity activity = playing();
        // The play position in seconds before any speed change, used as the base for the speed and
        // seek checks.
        long start = MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0);

        // At 2x, ten seconds of clock must advance the position by 20, as the next assertion
        // checks.
        activity.mIvSpeedFast2x.performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        assertEquals(start + 20, MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0));

        // A 50 px drag to the left on the time bar is expected to seek the stream to the bar's
        // current time.
        drag(activity.mTimeBar, 300, 250);
        await(() -> MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0) == activity.mTimeBar.getCurTime());
        // The seek must land more than 600 s past the position where playback started.
        assertTrue(activity.mTimeBar.getCurTime() > start + 600);

        activity.findViewById(R.id.iv_file_play_operate).performClick();
        // The pause reaches the SDK on a worker thread: wait until its position stops moving.
        await(() -> {
            long before = MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            return !activity.findViewById(R.id.iv_file_play_operate).isSelected()
                    && before == MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0);
        });
        // Once the pause holds, ten more seconds of clock must leave the position unchanged.
        long stopped = MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        assertEquals(stopped, MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0));
    }

    @Test
    public void snapshotRecordSoundAndZoomWorkOnThePlayingWindow() throws Exception {
        // Snapshot and recording need storage permission, and the data directory is reported with
        // 1,048,576 free blocks, so space checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(AppUtils.getAppDataDir(RuntimeEnvironment.getApplication()), 1 << 20, 1 << 20, 1 << 20);
        PlaybackActivity activity = playing();

        activity.findViewById(R.id.iv_capture_operate).performClick();
        // The snapshot's toast text is the saved file's path; the file must exist.
        assertTrue(new File(ShadowToast.getTextOfLatestToast()).isFile());

        activity.findViewById(R.id.iv_record_operate).performClick();
        assertTrue(activity.findViewById(R.id.iv_record_operate).isSelected());
        activity.findViewById(R.id.iv_record_operate).performClick();
        assertFalse(activity.findViewById(R.id.iv_record_operate).isSelected());

        // Page 2 of the bottom bar holds the sound and fisheye buttons; page 3 holds zoom. The
        // idle lets the pager create the page's views.
        activity.mVpBottomBar.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_sound_operate).performClick();
        assertTrue(activity.findViewById(R.id.iv_sound_operate).isSelected());
        // Turning sound on must start a task on the slot executor, and turning it off must let the
        // executor go idle again.
        await(() -> !SlotTaskExecutor.getInstance().isIdle());
        activity.findViewById(R.id.iv_sound_operate).performClick();
        assertFalse(activity.findViewById(R.id.iv_sound_operate).isSelected());
        await(() -> SlotTaskExecutor.getInstance().isIdle());

        activity.mVpBottomBar.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The starting zoom state is read first, so the test checks that the click toggles it
        // whatever state it began in.
        boolean zoomed = activity.findViewById(R.id.iv_zoom_operate).isSelected();
        activity.findViewById(R.id.iv_zoom_operate).performClick();
        assertEquals(!zoomed, activity.findViewById(R.id.iv_zoom_operate).isSelected());
    }

    @Test
    public void layoutFishEyeAndLockChangeTheView() throws Exception {
        PlaybackActivity activity = playing();

        activity.mIvViewMode1.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mIvViewMode1.isSelected());
        assertFalse(activity.mIvViewMode4.isSelected());

        activity.mVpBottomBar.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_fisheye_operate).performClick();
        assertTrue(activity.findViewById(R.id.iv_fisheye_operate).isSelected());
        assertEquals(View.VISIBLE, activity.mLlFishEyeBar.getVisibility());

        // ButterKnife re-arms its click debounce through the main looper. Without an idle between
        // lock clicks, the second click would be dropped.
        shadowOf(Looper.getMainLooper()).idle();
        activity.mIvPlayerLock.performClick();
        assertEquals(View.GONE, activity.mLlFullCtrlBar.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        activity.mIvPlayerLock.performClick();
        assertEquals(View.VISIBLE, activity.mLlFullCtrlBar.getVisibility());
    }

    @Test
    public void transcodingIsSetForThePlayingWindow() throws Exception {
        PlaybackActivity activity = playing();

        activity.findViewById(R.id.iv_transcoding_operate).performClick();
        // Robolectric keeps the most recently shown PopupWindow; confirming must dismiss it
        // without the setting_fail toast.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.sb_confirm).performClick();
        assertFalse(popup.isShowing());
        assertNotEquals(RuntimeEnvironment.getApplication().getString(R.string.setting_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splitPlaybackCutsTheChannelsDayIntoSlices() throws Exception {
        PlaybackActivity activity = opened();

        activity.mIvSplitPlay.performClick();
        // Split play starts its new screen asynchronously, so the test waits for the intent to be
        // recorded.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent split = shadowOf(activity).getNextStartedActivity();
        Bundle bundle = split.getBundleExtra("ResultSplitBundle");
        assertTrue(bundle.getBoolean("ResultIsSplitPlayBundle"));
        // 86,399,000 ms is one day minus one second, so the split covers the whole day of the
        // playing channel.
        assertEquals(86_399_000L, bundle.getLong("ResultEndTimeBundle") - bundle.getLong("ResultStartTimeBundle"));

        PlaybackActivity slices = start(split);
        // The slices screen loads in the background; it is done when its loading dialog exists and
        // is no longer shown.
        await(() -> slices.loadingDialog != null && !slices.loadingDialog.isShowing());
        // Times in the bundle are in milliseconds, while the time bar works in seconds.
        long dayStart = bundle.getLong("ResultStartTimeBundle") / 1000L;
        assertEquals(dayStart, slices.mTimeBar.getStartTime(0));
        // Windows 1 to 3 must each start later than the one before, so the four slices cut the day
        // in increasing order.
        for (int i = 1; i < 4; i++) {
            assertTrue(slices.mTimeBar.getStartTime(i) > slices.mTimeBar.getStartTime(i - 1));
        }
    }

    @Test
    public void alarmPlaybackPlaysTheRecordingOfTheMinuteBeforeTheAlarm() throws Exception {
        PlaybackActivity activity = opened();

        // Recording must cover the alarm's pre-roll minute, and the stream must start at the time
        // bar's start for window 0.
        assertTrue(activity.mTimeBar.isTimeInRecord(0, (alarmTime() - 60) * 1000L));
        assertEquals(activity.mTimeBar.getStartTime(0), MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0));
    }

    @Test
    public void aPushForManyChannelsFirstAsksWhichToPlay() {
        // Five channels of the same device, each in its own window index.
        LiveViewInfo[] channels = new LiveViewInfo[5];
        for (int i = 0; i < channels.length; i++) {
            channels[i] = new LiveViewInfo(devId, i, "CH" + (i + 1), i, 0);
        }
        alarmPlayback(true, channels);

        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog lists the five channels plus one further row.
        assertEquals(6, ((RecyclerView) picker.getCustomView().findViewById(R.id.rv_message_details_list)).getAdapter().getItemCount());
        // Confirming with nothing selected is refused with a toast, and no stream opens, so the
        // position stays 0.
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.select_at_least_one_please), ShadowToast.getTextOfLatestToast());
        assertEquals(0, MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0));
    }

    @Test
    public void anUnreachableDeviceIsReportedInsteadOfSearchedUntilItAnswers() throws Exception {
        Device device = DeviceMagDao.getDevice(devId);
        device.setPassword("wrong");
        // Storing a password the SDK rejects makes the device's connect fail when alarm playback
        // starts.
        DeviceMagDao.updateDevice(device);

        PlaybackActivity activity = alarmPlayback(false, new LiveViewInfo(devId, 0, "Hall", 0, 0));

        // The failure toast is the device name followed by the retry message, and no search is
        // made.
        assertEquals("Lobby " + RuntimeEnvironment.getApplication().getString(R.string.failed_to_send_request_try_again),
                ShadowToast.getTextOfLatestToast());

        device.setPassword("ms1234");
        DeviceMagDao.updateDevice(device);
        // With the password restored, the same screen gets a new alarm intent instead of a new
        // activity, and this time the search and play succeed.
        controller.newIntent(alarmIntent(false, new LiveViewInfo(devId, 0, "Hall", 0, 0)));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_file_play_operate).performClick();
        await(() -> MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0) > 0);
    }

    @Test
    public void soundIsPlayedAtTheRateTheDeviceSends() throws Exception {
        PlaybackActivity activity = playing();
        activity.mVpBottomBar.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_sound_operate).performClick();
        await(() -> audioTrack(activity) != null);

        // 320 bytes of silent PCM tagged with an 8000 Hz rate; sample and lenth are the event's
        // own fields.
        AudioEvent pcm = new AudioEvent(new byte[320]);
        pcm.sample = 8000;
        pcm.lenth = 320;
        EventBus.getDefault().post(pcm);
        // The screen's AudioTrack must end up running at the rate the event carried.
        await(() -> audioTrack(activity) != null && audioTrack(activity).getSampleRate() == 8000);
    }

    /**
     * Reads the screen's private audioTrack field; it is null until sound has started.
     */
    private static AudioTrack audioTrack(PlaybackActivity activity) {
        try {
            Field track = PlaybackActivity.class.getDeclaredField("audioTrack");
            track.setAccessible(true);
            return (AudioTrack) track.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void quickPlaybackFromLiveSearchesTheChannelInOneWindow() throws Exception {
        // Quick playback is opened from live view, so the device is connected and flagged
        // connected beforehand.
        MsNdkCtrl.connectDevice(devId, 3, "Lobby", "127.0.0.1", 80, "admin", "ms1234", "");
        Device device = DeviceMagDao.getDevice(devId);
        device.setIsConnect(true);
        LiveViewInfo channel = new LiveViewInfo(devId, 0, "Hall", 0, 0);
        // The window starts ten minutes before the alarm, at the start of the hour two hours ago,
        // and ends now.
        channel.setPlaybackStartTime((alarmTime() - 600) * 1000L);
        channel.setPlaybackEndTime(System.currentTimeMillis());
        PlaybackActivity.startQuickPlay(RuntimeEnvironment.getApplication(), device, channel);
        PlaybackActivity activity = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Quick playback shows one window, and its recording covers the alarm time.
        assertTrue(activity.mIvViewMode1.isSelected());
        assertTrue(activity.mTimeBar.isTimeInRecord(0, alarmTime() * 1000L));
    }

    @Test
    public void backToLiveWaitsForPlaybackToStopThenOpensLiveView() throws Exception {
        PlaybackActivity activity = opened();

        // Back to live must stop playback before opening LiveViewActivity; a position of 0
        // afterwards shows that the stream was closed.
        activity.mIvQuickPlay.performClick();

        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LiveViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0));
    }

    @Test
    public void onMobileDataAWarningOffersToStopReminding() {
        // With the reminder turned on, the screen shows the mobile-data warning when this
        // AlarmEvent is posted. Pressing its positive button turns the reminder off.
        Settings.setNetworkReminder(true);
        start(new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class));

        EventBus.getDefault().post(new AlarmEvent(3));
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.live_net_mobile_warning), warning.getContentView().getText().toString());
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(Settings.isNetworkReminder());
    }
}
