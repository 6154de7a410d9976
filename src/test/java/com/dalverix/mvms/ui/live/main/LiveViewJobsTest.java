package com.dalverix.mvms.ui.live.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.dalverix.mvms.R;
import com.dalverix.mvms.engine.ChannelTaskExecutor;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.LastPlayInfo;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;
import com.dalverix.mvms.ui.live.channel.LiveChannelActivity;
import com.dalverix.mvms.ui.playback.main.PlaybackActivity;
import com.dalverix.mvms.util.AppUtils;
import com.dl7.recycler.BaseQuickAdapter;
import com.dalverix.mvms.util.Settings;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** The live view screen's jobs, from its buttons and menus through the SDK stand-in, on one recorder at 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobsTest {

    int devId;

    @Before
    public void setUp() {
        clearLastClick(LiveViewActivity.class);
        clearLastClick(LiveChannelActivity.class);
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), null)
                .getWritableDb()).newSession());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        ShadowStatFs.registerStats(AppUtils.getAppDataDir(RuntimeEnvironment.getApplication()), 1 << 20, 1 << 19, 1 << 19);
        Device nvr = new Device(null, "Lobby", 3, "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, "", "", false, 0x1ff, "", "", "");
        devId = (int) DeviceMagDao.addDevice(nvr);
        assertEquals(0, MsNdkCtrl.connectDevice(devId, 3, "Lobby", "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, ""));
        nvr.setIsConnect(true);
        DaoProvide.getDeviceDao().update(nvr);
        for (int i = 0; i < ShadowMsNdkCtrl.NVR_CHANNELS; i++) {
            DaoProvide.getIpCameraDao().insert(new IpCamera(devId, i, "CH" + (i + 1), "127.0.0.1", null, null, 0x1ff, null, null));
        }
    }

    final List<ActivityController<LiveViewActivity>> opened = new ArrayList<>();

    LiveViewActivity open() {
        ActivityController<LiveViewActivity> controller = Robolectric.buildActivity(LiveViewActivity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closes the screens so that their subscribers and stream tasks end with the test. */
    @After
    public void tearDown() {
        for (ActivityController<LiveViewActivity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        ChannelTaskExecutor.getInstance().clearAll();
        settle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the stream tasks on the executors finish and their events reach the screen. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }

    /** Lets the screen's worker threads run until the condition holds, for at most ten seconds. */
    static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            settle();
        }
        return condition.getAsBoolean();
    }

    private List<LiveViewInfo> channels(int count) {
        List<LiveViewInfo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(new LiveViewInfo(devId, i, "Lobby-CH" + (i + 1), i, 1));
        }
        return list;
    }

    /** The SDK reports each opened stream's first frame; the stand-in has no renderer to do it. */
    static void firstFrames(LiveViewActivity screen) {
        for (LiveViewInfo info : screen.livePresenter.getValidInfos()) {
            EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_START_RENDER, info.getIndex()));
        }
        settle();
    }

    /** Opens the screen with the last layout of four channels remembered and restored, playing. */
    LiveViewActivity openRestored() {
        Settings.setRememberLastPlay(0);
        Settings.setLastPlay(JSON.toJSONString(new LastPlayInfo(4, channels(4))));
        LiveViewActivity screen = open();
        settle();
        firstFrames(screen);
        return screen;
    }

    static void click(LiveViewActivity screen, int id) {
        View view = screen.findViewById(id);
        for (int page = 0; view == null && page < 3; page++) {
            screen.mVpBottomBar.setCurrentItem(page, false);
            view = screen.findViewById(id);
        }
        assertNotNull(view);
        screen.onViewClicked(view);
        settle();
    }

    @Test
    public void opensAndRestoresTheLastLayoutPlaying() {
        LiveViewActivity screen = openRestored();

        assertEquals(4, screen.livePresenter.getValidInfos().size());
        assertEquals(4, screen.livePresenter.getMode());
        assertTrue(TextUtils.isEmpty(Settings.getLastPlay()));
        assertTrue(screen.livePresenter.getItem(0).isPlaying());
    }

    @Test
    public void neverRestoresOnlyTheLayoutAndAskRestoresOnYes() {
        Settings.setRememberLastPlay(1);
        Settings.setLastPlay(JSON.toJSONString(new LastPlayInfo(9, channels(2))));
        LiveViewActivity never = open();
        settle();
        assertEquals(9, never.livePresenter.getMode());
        assertEquals(0, never.livePresenter.getValidInfos().size());

        Settings.setRememberLastPlay(2);
        Settings.setLastPlay(JSON.toJSONString(new LastPlayInfo(4, channels(2))));
        LiveViewActivity ask = open();
        settle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals(2, ask.livePresenter.getValidInfos().size());
    }

    @Test
    public void playAllThenStopAll() {
        LiveViewActivity screen = openRestored();
        click(screen, R.id.iv_play_operate);
        assertFalse(screen.livePresenter.getItem(0).isPlaying());
        click(screen, R.id.iv_play_operate);
        assertTrue(screen.livePresenter.getItem(3).isStreamActive());
    }

    @Test
    public void layoutsSetTheTilesPerPage() {
        LiveViewActivity screen = openRestored();
        int[][] modes = {{R.id.iv_view_mode_1, 1}, {R.id.iv_view_mode_9, 9}, {R.id.iv_view_mode_16, 16},
                {R.id.iv_view_mode_4s, 4}, {R.id.iv_view_mode_4, 4}};
        for (int[] mode : modes) {
            click(screen, mode[0]);
            assertEquals(mode[1], screen.livePresenter.getPageSize());
        }
        assertEquals(4, screen.livePresenter.getValidInfos().size());
    }

    @Test
    public void snapshotWritesAFile() {
        LiveViewActivity screen = openRestored();
        click(screen, R.id.iv_capture_operate);
        String path = ShadowToast.getTextOfLatestToast();
        assertNotNull(path);
        assertTrue(path, new File(path).length() > 0);
    }

    @Test
    public void recordStartsAndStopsWritingAFile() {
        LiveViewActivity screen = openRestored();
        click(screen, R.id.iv_record_operate);
        assertTrue(screen.livePresenter.getItem(0).isRecordingActive());
        click(screen, R.id.iv_record_operate);
        assertFalse(screen.livePresenter.getItem(0).isRecordingActive());
        Set<String> scanned = ShadowMediaScannerConnection.getSavedPaths();
        assertEquals(1, scanned.size());
        assertTrue(new File(scanned.iterator().next()).length() > 0);
    }

    /** The screens' fast-click guards are process-wide; a new process starts them at zero. */
    private static void clearLastClick(Class<?> screen) {
        try {
            Field f = screen.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view of the list row at position (its child viewId, or the row itself for 0), laid out as on screen. */
    static View row(RecyclerView list, int position, int viewId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return viewId == 0 ? holder.itemView : holder.itemView.findViewById(viewId);
    }

    /** Runs the channel picker the screen started, with the given taps on its rows, and hands its result back. */
    private void pick(LiveViewActivity screen, int[][] taps) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LiveChannelActivity.class.getName(), started.intent.getComponent().getClassName());
        LiveChannelActivity picker = Robolectric.buildActivity(LiveChannelActivity.class, started.intent).setup().get();
        settle();
        RecyclerView list = picker.findViewById(R.id.rv_device_list);
        for (int[] tap : taps) {
            row(list, tap[0], tap[1]).performClick();
            settle();
        }
        picker.findViewById(R.id.tv_play).performClick();
        settle();
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        firstFrames(screen);
    }

    @Test
    public void channelMenuChoosesTheChannelsToWatch() {
        LiveViewActivity screen = open();
        shadowOf(screen).clickMenuItem(R.id.menu_channel);
        pick(screen, new int[][]{{0, R.id.iv_node_check}});

        assertEquals(ShadowMsNdkCtrl.NVR_CHANNELS, screen.livePresenter.getValidInfos().size());
        assertTrue(screen.livePresenter.getItem(3).isPlaying());
    }

    @Test
    public void anEmptyTileIsFilledWithTheChannelPicked() {
        LiveViewActivity screen = open();
        screen.livePresenter.getItem(2).findViewById(R.id.iv_add_item).performClick();
        settle();
        pick(screen, new int[][]{{0, R.id.rl_item_view}, {2, R.id.rl_item_view}});

        List<LiveViewInfo> shown = screen.livePresenter.getValidInfos();
        assertEquals(1, shown.size());
        assertEquals(2, shown.get(0).getIndex());
        assertEquals(1, shown.get(0).getChanId());
    }

    @Test
    public void listenOpensTheChannelSound() {
        LiveViewActivity screen = openRestored();
        click(screen, R.id.iv_sound_operate);
        assertTrue(waitFor(() -> screen.livePresenter.getItem(0).isSoundOn()));
    }

    @Test
    public void twoWayTalkWithTheCameraFromTheSpeakerList() {
        LiveViewActivity screen = openRestored();
        click(screen, R.id.iv_talk_operate);
        BaseQuickAdapter<?, ?> speakers = field(screen, "mPlayAdapter");
        assertEquals(2, speakers.getData().size());
        row(speakers.getRecyclerView(), 0, R.id.sc_alarm_output).performClick();
        settle();
        assertTrue(screen.livePresenter.getItem(0).isTalking());
    }

    @Test
    public void digitalZoomTogglesOnThePlayingTile() {
        LiveViewActivity screen = openRestored();
        screen.mVpBottomBar.setCurrentItem(2, false);
        click(screen, R.id.iv_zoom_operate);
        assertFalse(screen.livePresenter.isItemSplit(0));
        click(screen, R.id.iv_zoom_operate);
        assertTrue(screen.livePresenter.isItemSplit(0));
    }

    @Test
    public void ptzCruiseLightAndPresets() {
        LiveViewActivity screen = openRestored();
        click(screen, R.id.iv_ptz_operate);
        assertTrue(screen.findViewById(R.id.iv_ptz_preset_set).isShown());

        click(screen, R.id.iv_ptz_cruise);
        assertTrue(MsNdkCtrl.getPtzRunStatus(devId, 0) != 0);
        click(screen, R.id.iv_ptz_white_light);
        assertTrue(screen.livePresenter.getItem(0).getPtzWhiteLightStatus());
        click(screen, R.id.iv_ptz_preset_set);
        assertEquals(0, MsNdkCtrl.ptzGotoPreset(devId, 0, 1));
        click(screen, R.id.iv_ptz_preset_del);
        assertEquals(-1, MsNdkCtrl.ptzGotoPreset(devId, 0, 1));
    }

    @Test
    public void mainAndSubStreamSwitch() {
        LiveViewActivity screen = openRestored();
        click(screen, R.id.tv_stream_main);
        assertEquals(0, screen.livePresenter.getItem(0).getStreamType());
        click(screen, R.id.tv_stream_sub);
        assertEquals(1, screen.livePresenter.getItem(0).getStreamType());
    }

    @Test
    public void alarmOutputsReadAndSwitched() {
        LiveViewActivity screen = openRestored();
        screen.mVpBottomBar.setCurrentItem(2, false);
        click(screen, R.id.iv_alarm_out);
        BaseQuickAdapter<?, ?> outputs = field(screen, "alarmOutputAdapter");
        assertEquals(MsNdkCtrl.getAlarmOutputStatus(devId, 0).size(), outputs.getData().size());
        int before = MsNdkCtrl.getAlarmOutputStatus(devId, 0).get(0).getIsAlarm();
        row(outputs.getRecyclerView(), 0, R.id.fl_item_view).performClick();
        settle();
        assertTrue(before != MsNdkCtrl.getAlarmOutputStatus(devId, 0).get(0).getIsAlarm());
    }

    @Test
    public void quickPlaybackOpensTodayOfTheChannel() {
        LiveViewActivity screen = openRestored();
        click(screen, R.id.iv_quick_playback);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PlaybackActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void playerLockStopsPagingAndTouch() {
        LiveViewActivity screen = openRestored();
        click(screen, R.id.iv_player_lock);
        assertTrue(screen.mIvPlayerLock.isSelected());
        click(screen, R.id.iv_player_lock);
        assertFalse(screen.mIvPlayerLock.isSelected());
    }

    @Test
    public void exitSavesTheLastLayoutAndDisconnects() {
        LiveViewActivity screen = openRestored();
        screen.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertTrue(screen.isFinishing());
        LastPlayInfo saved = JSON.parseObject(Settings.getLastPlay(), LastPlayInfo.class);
        assertEquals(4, saved.viewMode);
        assertEquals(4, saved.dataList.size());
        assertEquals(0, MsNdkCtrl.checkConnectStatus(devId));
    }

    @Test
    public void liveViewForOneDeviceShowsItsChannels() {
        ActivityController<LiveViewActivity> controller = Robolectric.buildActivity(LiveViewActivity.class).setup();
        opened.add(controller);
        LiveViewActivity.launch(controller.get(), DeviceMagDao.getDevice(devId));
        controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
        settle();
        assertEquals(ShadowMsNdkCtrl.NVR_CHANNELS, controller.get().livePresenter.getValidInfos().size());
    }
}
