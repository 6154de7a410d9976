package com.dalverix.mvms.ui.playback.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.event.AlarmEvent;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.ui.playback.channel.PlaybackChannelActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Playback: the jobs from the screen's start through the SDK stand-in to their result. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    private int devId;
    private ActivityController<PlaybackActivity> controller;

    @Before
    public void setUp() {
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), null)
                .getWritableDb()).newSession());
        ToastUtils.init(RuntimeEnvironment.getApplication());
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        devId = (int) DeviceMagDao.addDevice(new Device(null, "Lobby", 3, "127.0.0.1", 80, "admin", "ms1234", "", "", false, 63, "", "", ""));
        DaoProvide.getIpCameraDao().insert(new IpCamera(devId, 0, "Hall", "127.0.0.1", null, null, 63, null, null));
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** Idles the main looper until the condition holds, for at most 10 s of work on other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private PlaybackActivity start(Intent intent) {
        controller = Robolectric.buildActivity(PlaybackActivity.class, intent);
        return controller.setup().get();
    }

    @Test
    public void chosenChannelsAreSearchedAndTheirRecordingsPlayOnTheTimeBar() throws Exception {
        PlaybackActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class));

        shadowOf(activity).clickMenuItem(R.id.menu_channel);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackChannelActivity.class.getName(), pick.getComponent().getClassName());
        controller.pause();
        PlaybackChannelActivity channels = Robolectric.buildActivity(PlaybackChannelActivity.class, pick).setup().get();
        RecyclerView list = channels.findViewById(R.id.rv_playback_channel);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_node_check).performClick();
        channels.findViewById(R.id.tv_play).performClick();

        await(() -> shadowOf(channels).getResultCode() == Activity.RESULT_OK);
        assertTrue(channels.isFinishing());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(channels).getResultIntent());
        controller.resume();

        assertTrue(activity.mTimeBar.isTimeInRecord(0, System.currentTimeMillis() / 3600_000L * 3600_000L - 3600_000L));
        activity.findViewById(R.id.iv_file_play_operate).performClick();
        await(() -> MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0) > 0);
    }

    /** An alarm ten minutes into a timed recording two hours ago, in seconds. */
    private static long alarmTime() {
        return System.currentTimeMillis() / 3600_000L * 3600L - 7200L + 600L;
    }

    private PlaybackActivity alarmPlayback(boolean fromPush, LiveViewInfo... channels) {
        long alarm = alarmTime() * 1000L;
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PlaybackActivity.startAlarmPlayback(caller, DeviceMagDao.getDevice(devId),
                new ArrayList<>(Arrays.asList(channels)), alarm - 60_000L, alarm, fromPush, "motion", "1", "Channel: Hall");
        return start(shadowOf(caller).getNextStartedActivity());
    }

    /** Alarm playback, played: the window's file play button pressed. */
    private PlaybackActivity playing() throws InterruptedException {
        PlaybackActivity activity = alarmPlayback(false, new LiveViewInfo(devId, 0, "Hall", 0, 0));
        activity.findViewById(R.id.iv_file_play_operate).performClick();
        await(() -> MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0) > 0);
        return activity;
    }

    @Test
    public void alarmPlaybackPlaysTheRecordingOfTheMinuteBeforeTheAlarm() throws Exception {
        PlaybackActivity activity = playing();

        assertTrue(activity.mTimeBar.isTimeInRecord(0, (alarmTime() - 60) * 1000L));
        assertEquals(activity.mTimeBar.getStartTime(0), MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0));
    }

    @Test
    public void aPushForManyChannelsFirstAsksWhichToPlay() {
        LiveViewInfo[] channels = new LiveViewInfo[5];
        for (int i = 0; i < channels.length; i++) {
            channels[i] = new LiveViewInfo(devId, i, "CH" + (i + 1), i, 0);
        }
        alarmPlayback(true, channels);

        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(6, ((RecyclerView) picker.getCustomView().findViewById(R.id.rv_message_details_list)).getAdapter().getItemCount());
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.select_at_least_one_please), ShadowToast.getTextOfLatestToast());
        assertEquals(0, MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0));
    }

    @Test
    public void anUnreachableDeviceIsReportedInsteadOfSearched() {
        Device device = DeviceMagDao.getDevice(devId);
        device.setPassword("wrong");
        DeviceMagDao.updateDevice(device);

        alarmPlayback(false, new LiveViewInfo(devId, 0, "Hall", 0, 0));

        assertEquals("Lobby " + RuntimeEnvironment.getApplication().getString(R.string.failed_to_send_request_try_again),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickPlaybackFromLiveSearchesTheChannelInOneWindow() throws Exception {
        MsNdkCtrl.connectDevice(devId, 3, "Lobby", "127.0.0.1", 80, "admin", "ms1234", "");
        Device device = DeviceMagDao.getDevice(devId);
        device.setIsConnect(true);
        LiveViewInfo channel = new LiveViewInfo(devId, 0, "Hall", 0, 0);
        channel.setPlaybackStartTime((alarmTime() - 600) * 1000L);
        channel.setPlaybackEndTime(System.currentTimeMillis());
        PlaybackActivity.startQuickPlay(RuntimeEnvironment.getApplication(), device, channel);
        PlaybackActivity activity = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertTrue(activity.mIvViewMode1.isSelected());
        assertTrue(activity.mTimeBar.isTimeInRecord(0, alarmTime() * 1000L));
    }

    @Test
    public void backToLiveWaitsForPlaybackToStopThenOpensLiveView() throws Exception {
        PlaybackActivity activity = playing();

        activity.mIvQuickPlay.performClick();

        await(() -> MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0) == 0);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LiveViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onMobileDataAWarningOffersToStopReminding() {
        Settings.setNetworkReminder(true);
        start(new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class));

        EventBus.getDefault().post(new AlarmEvent(3));
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.live_net_mobile_warning), warning.getContentView().getText().toString());
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(Settings.isNetworkReminder());
    }
}
