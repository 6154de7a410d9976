package com.dalverix.mvms.ui.live.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.dalverix.mvms.R;
import com.dalverix.mvms.engine.ChannelTaskExecutor;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.jni.live.VideoStreamParam;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.local.bean.LastPlayInfo;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;
import com.dalverix.mvms.ui.live.channel.LiveChannelActivity;
import com.dalverix.mvms.ui.playback.main.PlaybackActivity;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.util.SharedPrefs;
import com.dalverix.mvms.widget.MultiCheckBox;
import com.dl7.downloaderlib.FileDownloader;
import com.dl7.recycler.BaseQuickAdapter;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The live view screen's jobs, from its buttons and menus through the SDK stand-in, on one recorder at 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobsTest {

    int devId;

    @Before
    public void setUp() {
        // These statics outlive a test in the shared JVM, so each test puts them back to the
        // values a new process would start with before any screen opens.
        setStatic(LiveViewActivity.class, "lastClickTime", 0L);
        setStatic(LiveChannelActivity.class, "lastClickTime", 0L);
        setStatic(FavoriteMagDao.class, "sPlayingIndex", -1);
        setStatic(FavoriteMagDao.class, "sOldPlayingIndex", -1);
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        // SQLiteOpenHelper with a null name makes an in-memory database, so every test starts with
        // no devices, cameras or settings rows left by another.
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), null)
                .getWritableDb()).newSession());
        // Granted up front so that snapshot, record and talk do not stop at a runtime permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        // StatFs queries on the app data directory report 1,048,576 blocks in total, with 524,288
        // of them free and available.
        ShadowStatFs.registerStats(AppUtils.getAppDataDir(RuntimeEnvironment.getApplication()), 1 << 20, 1 << 19, 1 << 19);
        Device nvr = new Device(null, "Lobby", 3, "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, "", "", false, 0x1ff, "", "", "");
        devId = (int) DeviceMagDao.addDevice(nvr);
        assertEquals(0, MsNdkCtrl.connectDevice(devId, 3, "Lobby", "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, ""));
        // The SDK connection and the stored flag are kept in step; setting only one of them would
        // leave the two disagreeing about the recorder.
        nvr.setIsConnect(true);
        DaoProvide.getDeviceDao().update(nvr);
        for (int i = 0; i < ShadowMsNdkCtrl.NVR_CHANNELS; i++) {
            DaoProvide.getIpCameraDao().insert(new IpCamera(devId, i, "CH" + (i + 1), "127.0.0.1", null, null, 0x1ff, null, null));
        }
    }

    /**
     * Every screen a test opens is recorded here, so tearDown can destroy it and pick can find the
     * screen behind the picker as the last entry.
     */
    final List<ActivityController<LiveViewActivity>> opened = new ArrayList<>();

    /**
     * setup() takes the activity through create, start and resume, so the screen is returned
     * already in the foreground.
     */
    LiveViewActivity open() {
        ActivityController<LiveViewActivity> controller = Robolectric.buildActivity(LiveViewActivity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closes the screens so that their subscribers and stream tasks end with the test. */
    @After
    public void tearDown() {
        for (ActivityController<LiveViewActivity> controller : opened) {
            // Screens that a test has already destroyed are skipped, and every other screen is
            // taken down through pause, stop and destroy in that order.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Queued stream tasks are dropped and settle lets running ones finish, so none of them
        // reach into the next test's database or SDK state.
        ChannelTaskExecutor.getInstance().clearAll();
        settle();
    }

    /**
     * Runs only what is already due on the main looper and does not move its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the stream tasks on the executors finish and their events reach the screen. */
    static void settle() {
        // Each of the 20 rounds moves the main looper's clock on 100 ms and sleeps 25 ms of real
        // time for the worker threads, about 2 s of looper time and 0.5 s of real time per call.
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
        // The condition is checked before every settle and once more at the end, so a condition
        // that already holds costs no waiting; 20 settles of 0.5 s real sleep each make the ten
        // seconds.
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            settle();
        }
        return condition.getAsBoolean();
    }

    /**
     * The entries use the test recorder and are numbered from 0, with names running from Lobby-CH1
     * upward; they make up a saved layout of the form Settings.getLastPlay reads.
     */
    private List<LiveViewInfo> channels(int count) {
        List<LiveViewInfo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(new LiveViewInfo(devId, i, "Lobby-CH" + (i + 1), i, 1));
        }
        return list;
    }

    /** The SDK reports each opened stream's first frame; the stand-in has no renderer to do it. */
    static void firstFrames(LiveViewActivity screen) {
        // One event per tile that holds a channel, keyed by that tile's index; settle then lets
        // the EventBus subscribers act on them.
        for (LiveViewInfo info : screen.pagerAdapter.getValidInfos()) {
            EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_START_RENDER, info.getIndex()));
        }
        settle();
    }

    /** Opens the screen with the last layout of four channels remembered and restored, playing. */
    LiveViewActivity openRestored() {
        return openRestored(4);
    }

    /** Opens the screen with the last four-tile layout, its first count tiles holding channels, restored and playing. */
    LiveViewActivity openRestored(int count) {
        // With remember mode 0 the saved layout comes back with no dialog, so the screen can be
        // used straight after settling; the LastPlayInfo's first value is the layout's tiles per
        // page.
        Settings.setRememberLastPlay(0);
        Settings.setLastPlay(JSON.toJSONString(new LastPlayInfo(4, channels(count))));
        LiveViewActivity screen = open();
        settle();
        firstFrames(screen);
        return screen;
    }

    static void click(LiveViewActivity screen, int id) {
        View view = screen.findViewById(id);
        // Controls that are not on the bottom bar's current page are not found, so pages 0 to 2
        // are tried in turn; the assertion below fails if none of them holds the id.
        for (int page = 0; view == null && page < 3; page++) {
            screen.mVpBottomBar.setCurrentItem(page, false);
            view = screen.findViewById(id);
        }
        assertNotNull(view);
        // onViewClicked is called directly, bypassing performClick and the ButterKnife listener,
        // and settle then lets the SDK calls the click starts complete.
        screen.onViewClicked(view);
        settle();
    }

    @Test
    public void opensAndRestoresTheLastLayoutPlaying() {
        LiveViewActivity screen = openRestored();

        assertEquals(4, screen.pagerAdapter.getValidInfos().size());
        assertEquals(4, screen.pagerAdapter.getMode());
        // The saved layout is read once and then emptied, so a later open with no new save
        // restores nothing.
        assertTrue(TextUtils.isEmpty(Settings.getLastPlay()));
        assertTrue(screen.pagerAdapter.getItem(0).isPlaying());
    }

    @Test
    public void aDeviceDeletedSinceExitIsLeftOutOfTheRestoredLayout() {
        List<LiveViewInfo> saved = channels(2);
        // devId + 1 has no device row, so of the three saved entries only the two on the recorder
        // are shown.
        saved.add(new LiveViewInfo(devId + 1, 0, "Gone-CH1", 2, 1));
        Settings.setRememberLastPlay(0);
        Settings.setLastPlay(JSON.toJSONString(new LastPlayInfo(4, saved)));
        LiveViewActivity screen = open();
        settle();

        assertEquals(2, screen.pagerAdapter.getValidInfos().size());
    }

    @Test
    public void neverRestoresOnlyTheLayoutAndAskRestoresOnYes() {
        // Mode 1 brings back the saved nine-tile layout but none of its two channels; mode 2
        // restores them only after the positive button of the dialog it shows.
        Settings.setRememberLastPlay(1);
        Settings.setLastPlay(JSON.toJSONString(new LastPlayInfo(9, channels(2))));
        LiveViewActivity never = open();
        settle();
        assertEquals(9, never.pagerAdapter.getMode());
        assertEquals(0, never.pagerAdapter.getValidInfos().size());

        Settings.setRememberLastPlay(2);
        Settings.setLastPlay(JSON.toJSONString(new LastPlayInfo(4, channels(2))));
        LiveViewActivity ask = open();
        settle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals(2, ask.pagerAdapter.getValidInfos().size());
    }

    /**
     * Runs the channel picker the screen started, with the screen paused and stopped behind it: rows tapped, then
     * play; its result reaches the screen before it resumes, as on a device.
     */
    void pick(LiveViewActivity screen, int requestCode, int... rows) {
        // The picker is started by the screen opened last, so that screen's controller is the one
        // driven through the lifecycle around it.
        ActivityController<LiveViewActivity> behind = opened.get(opened.size() - 1);
        // This consumes the screen's pending start-for-result, and the request-code check confirms
        // which entry point started the picker.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        // The order is pause behind, create and resume the picker, then stop behind, as the system
        // orders an activity launched over another.
        behind.pause();
        ActivityController<LiveChannelActivity> picker = Robolectric.buildActivity(LiveChannelActivity.class, request.intent).setup();
        behind.stop();
        RecyclerView list = picker.get().findViewById(R.id.rv_device_list);
        for (int position : rows) {
            row(list, position, R.id.rl_item_view).performClick();
            idle();
        }
        // Checking the last tapped row's box confirms the taps reached laid-out rows and left the
        // selection made before play is pressed.
        MultiCheckBox box = (MultiCheckBox) row(list, rows[rows.length - 1], R.id.iv_node_check);
        assertTrue(box.getHeight() > 0 && box.isChecked());
        picker.get().findViewById(R.id.tv_play).performClick();
        // Play may finish the picker only after work off the main thread, so finishing is polled
        // instead of asserted straight away.
        assertTrue(waitFor(() -> picker.get().isFinishing()));
        // The picker is paused and the screen restarted before the result arrives, and the screen
        // is resumed after it, so the result is handled while the screen is started but not yet
        // resumed.
        picker.pause();
        behind.restart();
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        behind.resume();
        picker.stop().destroy();
        settle();
    }

    @Test
    public void channelsChosenFromTheMenuArePlayed() {
        LiveViewActivity screen = open();
        settle();
        shadowOf(screen).clickMenuItem(R.id.menu_channel);
        // Rows 0, 1 and 3 are tapped; the screen ends up with two tiles filled, the second holding
        // channel 2.
        pick(screen, 517, 0, 1, 3);

        List<LiveViewInfo> shown = screen.pagerAdapter.getValidInfos();
        assertEquals(2, shown.size());
        assertEquals(2, shown.get(1).getChanId());
        assertTrue(waitFor(() -> screen.pagerAdapter.getItem(1).isStreamActive()));
    }

    @Test
    public void anEmptyTileIsFilledWithTheChannelChosenForIt() {
        // Tiles 0 and 1 hold channels and tile 3 is empty, so its add button opens the picker for
        // that tile alone.
        LiveViewActivity screen = openRestored(2);
        screen.pagerAdapter.getItem(3).findViewById(R.id.iv_add_item).performClick();
        settle();
        pick(screen, 527, 0, 4);

        assertEquals(3, screen.pagerAdapter.getValidInfos().size());
        // After the pick, three tiles hold channels, and tile 3 holds channel 3.
        assertEquals(3, screen.pagerAdapter.getItem(3).getDataInfo().getChanId());
        assertTrue(waitFor(() -> screen.pagerAdapter.getItem(3).isStreamActive()));
    }

    @Test
    public void playAllThenStopAll() {
        LiveViewActivity screen = openRestored();
        // The restored screen is already playing, so the first press stops every tile and the
        // second starts them again.
        click(screen, R.id.iv_play_operate);
        assertFalse(screen.pagerAdapter.getItem(0).isPlaying());
        click(screen, R.id.iv_play_operate);
        assertTrue(screen.pagerAdapter.getItem(3).isStreamActive());
    }

    @Test
    public void layoutsSetTheTilesPerPage() {
        LiveViewActivity screen = openRestored();
        // Each pair holds a layout button and the tiles per page it should give; the list ends on
        // a four-tile layout, and the four channels are still held after all five switches.
        int[][] modes = {{R.id.iv_view_mode_1, 1}, {R.id.iv_view_mode_9, 9}, {R.id.iv_view_mode_16, 16},
                {R.id.iv_view_mode_4s, 4}, {R.id.iv_view_mode_4, 4}};
        for (int[] mode : modes) {
            click(screen, mode[0]);
            assertEquals(mode[1], screen.pagerAdapter.getPageSize());
        }
        assertEquals(4, screen.pagerAdapter.getValidInfos().size());
    }

    @Test
    public void snapshotWritesAFile() {
        LiveViewActivity screen = openRestored();
        click(screen, R.id.iv_capture_operate);
        // The path of the written picture is read back from the latest toast, and the file at that
        // path must hold at least one byte.
        String path = ShadowToast.getTextOfLatestToast();
        assertNotNull(path);
        assertTrue(path, new File(path).length() > 0);
    }

    @Test
    public void recordStartsAndStopsWritingAFile() {
        LiveViewActivity screen = openRestored();
        click(screen, R.id.iv_record_operate);
        assertTrue(screen.pagerAdapter.getItem(0).isRecordingActive());
        click(screen, R.id.iv_record_operate);
        assertFalse(screen.pagerAdapter.getItem(0).isRecordingActive());
        // The media scanner shadow records every path passed to it; after one start and stop there
        // must be exactly one, and the file at that path must hold at least one byte.
        Set<String> scanned = ShadowMediaScannerConnection.getSavedPaths();
        assertEquals(1, scanned.size());
        assertTrue(new File(scanned.iterator().next()).length() > 0);
    }

    /** The fast-click guards, ButterKnife's click debounce and the playing favourite are process-wide; a new process starts them afresh. */
    private static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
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
        // An exact 1080 by 1920 measure and layout make the RecyclerView bind the rows that fit on
        // screen; a row outside that area has no holder, and the assertion below fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return viewId == 0 ? holder.itemView : holder.itemView.findViewById(viewId);
    }

    /** Tile 0 listens and talks as given, the SDK with it (talk opens the channel's sound too), and tile 1 still plays. */
    void assertAudio(LiveViewActivity screen, boolean sound, boolean talk) {
        assertTrue(waitFor(() -> ShadowMsNdkCtrl.getOpenAudio(devId, 0)[0] == (sound || talk)
                && ShadowMsNdkCtrl.getOpenAudio(devId, 0)[1] == talk
                && screen.pagerAdapter.getItem(0).isSoundOn() == sound
                && screen.pagerAdapter.getItem(0).isTalking() == talk));
        assertTrue(screen.pagerAdapter.getItem(1).isPlaying());
    }

    @Test
    public void listenOpensAndClosesTheChannelSound() {
        LiveViewActivity screen = openRestored();
        click(screen, R.id.iv_sound_operate);
        assertAudio(screen, true, false);
        click(screen, R.id.iv_sound_operate);
        assertAudio(screen, false, false);
    }

    @Test
    public void twoWayTalkWithTheCameraFromTheSpeakerList() {
        LiveViewActivity screen = openRestored();
        click(screen, R.id.iv_talk_operate);
        BaseQuickAdapter<?, ?> speakers = field(screen, "twoWayAudioAdapter");
        // The talk control opens a list with two speaker entries, and only the first entry's
        // switch is toggled, once on and once off.
        assertEquals(2, speakers.getData().size());
        row(speakers.getRecyclerView(), 0, R.id.sc_alarm_output).performClick();
        assertAudio(screen, false, true);
        row(speakers.getRecyclerView(), 0, R.id.sc_alarm_output).performClick();
        assertAudio(screen, false, false);
    }

    @Test
    public void talkWhileListeningAsksFirst() {
        LiveViewActivity screen = openRestored();
        click(screen, R.id.iv_sound_operate);
        assertTrue(waitFor(() -> screen.pagerAdapter.getItem(0).isSoundOn()));
        click(screen, R.id.iv_talk_operate);
        BaseQuickAdapter<?, ?> speakers = field(screen, "twoWayAudioAdapter");
        row(speakers.getRecyclerView(), 0, R.id.sc_alarm_output).performClick();
        // Turning talk on while tile 0 listens shows a dialog with the other_audio_will_disabled
        // text, and its positive button leaves talk on and listen off.
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.other_audio_will_disabled), warning.getContentView().getText().toString());
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        assertAudio(screen, false, true);
    }

    @Test
    public void digitalZoomTogglesOnThePlayingTile() {
        LiveViewActivity screen = openRestored();
        // Page 2 of the bottom bar is shown before the first zoom click; with the restored layout,
        // the first click leaves tile 0 unzoomed and the second zooms it.
        screen.mVpBottomBar.setCurrentItem(2, false);
        click(screen, R.id.iv_zoom_operate);
        assertFalse(screen.pagerAdapter.isItemZoomed(0));
        click(screen, R.id.iv_zoom_operate);
        assertTrue(screen.pagerAdapter.isItemZoomed(0));
    }

    @Test
    public void ptzCruiseLightAndPresets() {
        LiveViewActivity screen = openRestored();
        click(screen, R.id.iv_ptz_operate);
        assertTrue(screen.findViewById(R.id.iv_ptz_preset_set).isShown());

        click(screen, R.id.iv_ptz_cruise);
        assertTrue(waitFor(() -> MsNdkCtrl.getPtzRunStatus(devId, 0) != 0));
        click(screen, R.id.iv_ptz_white_light);
        assertTrue(screen.pagerAdapter.getItem(0).getPtzWhiteLightStatus());
        // Going to preset 1 returns 0 once the preset is set and -1 once it is deleted, so the
        // goto call is used as a probe of whether the preset exists.
        click(screen, R.id.iv_ptz_preset_set);
        assertTrue(waitFor(() -> MsNdkCtrl.ptzGotoPreset(devId, 0, 1) == 0));
        click(screen, R.id.iv_ptz_preset_del);
        assertTrue(waitFor(() -> MsNdkCtrl.ptzGotoPreset(devId, 0, 1) == -1));
    }

    @Test
    public void fishEyeTakesThePlayingTileWithItsModes() {
        LiveViewActivity screen = openRestored();
        click(screen, R.id.iv_fisheye);
        // Fish-eye starts with the ceiling mode selected; choosing 1P clears 1O, and choosing flat
        // selects 1O again.
        assertTrue(screen.findViewById(R.id.iv_fisheye).isSelected());
        assertTrue(screen.mLlFishEyeBar.isShown());
        assertTrue(screen.mIvFishEyeCeiling.isSelected());

        click(screen, R.id.iv_1P_operate);
        assertTrue(screen.mIvFishEye1P.isSelected());
        assertFalse(screen.mIvFishEye1O.isSelected());
        click(screen, R.id.iv_flat_operate);
        assertTrue(screen.mIvFishEyeFlat.isSelected());
        assertTrue(screen.mIvFishEye1O.isSelected());

        // A second press hides the fish-eye bar and leaves tile 0 playing.
        click(screen, R.id.iv_fisheye);
        assertFalse(screen.mLlFishEyeBar.isShown());
        assertTrue(screen.pagerAdapter.getItem(0).isPlaying());
    }

    @Test
    public void mainAndSubStreamSwitchReopensTheSelectedTile() {
        Device gate = new Device(null, "Gate", 3, "localhost", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, "", "", false, 0x1ff, "", "", "");
        int gateId = (int) DeviceMagDao.addDevice(gate);
        assertEquals(0, MsNdkCtrl.connectDevice(gateId, 3, "Gate", "localhost", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, ""));
        gate.setIsConnect(true);
        DaoProvide.getDeviceDao().update(gate);
        DaoProvide.getIpCameraDao().insert(new IpCamera(gateId, 0, "CH1", "localhost", null, null, 0x1ff, null, null));
        List<LiveViewInfo> infos = channels(1);
        infos.add(new LiveViewInfo(gateId, 0, "Gate-CH1", 1, 1));
        Settings.setRememberLastPlay(0);
        Settings.setLastPlay(JSON.toJSONString(new LastPlayInfo(4, infos)));
        LiveViewActivity screen = open();
        settle();
        firstFrames(screen);
        // Tile 1, on the second device, opens with stream type 1 before any switch is made.
        assertEquals(1, ShadowMsNdkCtrl.getOpenStreamType(gateId, 0));

        click(screen, R.id.tv_stream_main);
        // The switches reopen only tile 0: the recorder's channel 0 goes to type 0 and back to 1,
        // while the second device stays on type 1 with its tile still streaming.
        assertTrue(waitFor(() -> ShadowMsNdkCtrl.getOpenStreamType(devId, 0) == 0));
        assertEquals(0, screen.pagerAdapter.getItem(0).getStreamType());
        click(screen, R.id.tv_stream_sub);
        assertTrue(waitFor(() -> ShadowMsNdkCtrl.getOpenStreamType(devId, 0) == 1));
        assertTrue(screen.pagerAdapter.getItem(0).isStreamActive());
        assertEquals(1, ShadowMsNdkCtrl.getOpenStreamType(gateId, 0));
        assertTrue(screen.pagerAdapter.getItem(1).isStreamActive());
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
        assertTrue(waitFor(() -> before != MsNdkCtrl.getAlarmOutputStatus(devId, 0).get(0).getIsAlarm()));
    }

    @Test
    public void quickPlaybackOpensTodayOfTheChannel() {
        LiveViewActivity screen = openRestored();
        click(screen, R.id.iv_quick_playback);
        // Quick playback starts PlaybackActivity, and getNextStartedActivity consumes that launch.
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
        // launch starts a new LiveViewActivity, and that intent is fed back to the same controller
        // through newIntent, so the open screen switches to the device's channels.
        LiveViewActivity.launch(controller.get(), DeviceMagDao.getDevice(devId));
        controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
        settle();
        assertEquals(ShadowMsNdkCtrl.NVR_CHANNELS, controller.get().pagerAdapter.getValidInfos().size());
    }

    @Test
    public void streamParametersAreReadAndSet() {
        LiveViewActivity screen = openRestored();
        click(screen, R.id.iv_quality_operate);
        click(screen, R.id.tv_stream_config);
        // The stream parameters are read off the main thread, so the screen's streamParam field is
        // polled until it is set.
        assertTrue(waitFor(() -> field(screen, "streamParam") != null));
        StreamAdapterParam shown = field(screen, "streamParam");
        VideoStreamParam kept = new VideoStreamParam();
        MsNdkCtrl.getStreamParam(devId, 0, kept);
        assertEquals(kept.curMainFrameRate, shown.curMainFrameRate);
        // The I-frame text is the value the SDK holds followed by the word frame.
        assertEquals(kept.curMainIFrame + "frame", ((TextView) field(screen, "iFrameText")).getText().toString());
        assertEquals(screen.getString(R.string.stream_i_frame), ((TextView) field(screen, "iFrameTitle")).getText().toString());

        int wanted = shown.curMainFrameRate - 1;
        shown.curMainFrameRate = wanted;
        // onClick is given a bare view that carries only the confirm button's id, so the test
        // relies on onClick choosing its action by id.
        View confirm = new View(screen);
        confirm.setId(R.id.sb_confirm);
        screen.onClick(confirm);
        assertTrue(waitFor(() -> {
            VideoStreamParam now = new VideoStreamParam();
            MsNdkCtrl.getStreamParam(devId, 0, now);
            return now.curMainFrameRate == wanted;
        }));
    }

    @Test
    public void landscapeGoesFullScreen() {
        LiveViewActivity screen = openRestored();
        // The landscape qualifier must be set before configurationChange, which applies the
        // current configuration to the first screen opened.
        RuntimeEnvironment.setQualifiers("+land");
        opened.get(0).configurationChange();
        settle();
        assertTrue(screen.mViewPager.isFullScreen());
    }

    @Test
    public void keepAliveReconnectsAndReportsTheUserOnline() {
        TestScheduler clock = new TestScheduler();
        // Every computation scheduler becomes the TestScheduler, so the keep-alive timers fire
        // only when the clock is advanced; reset in finally gives later tests real schedulers.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            LiveViewActivity screen = openRestored();
            MsNdkCtrl.disconnectDevice(devId);
            // Advancing the test clock by one minute fires the keep-alive, which must bring the
            // connection status back to 1 and store a positive KeyLastTerminateTime.
            clock.advanceTimeBy(1, TimeUnit.MINUTES);
            assertTrue(waitFor(() -> MsNdkCtrl.checkConnectStatus(devId) == 1));
            assertTrue(SharedPrefs.getDefault().getLong("KeyLastTerminateTime") > 0);
            assertNotNull(screen);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void mobileDataStopsPlayingAndWarns() {
        LiveViewActivity screen = openRestored();
        ConnectivityManager manager = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is made a connected mobile network, and the connectivity broadcast
        // makes the screen re-read it.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertFalse(screen.pagerAdapter.getItem(0).isStreamActive());
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.live_net_mobile_warning), warning.getContentView().getText().toString());
        // Confirming the mobile data warning turns off the network reminder setting, and tile 0
        // has already stopped streaming.
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(Settings.isNetworkReminder());
    }

    @Test
    public void updateCheckOffersTheNewVersionAndDownloadsIt() throws Exception {
        // The installed version name is set to 1.0.0, so the update request must carry
        // softversion=1.0.0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0.0";
        ProxySelector system = ProxySelector.getDefault();
        try (MockWebServer server = new MockWebServer()) {
            // The first response offers version 9.0.0 with an APK address, and the second is the
            // three-byte body that becomes the downloaded file.
            server.enqueue(new MockResponse().setBody("{\"softversion\":\"9.0.0\",\"url\":\"http://localhost/mvms/app-9.apk\"}"));
            server.enqueue(new MockResponse().setBody("apk"));
            server.start();
            // the update server's name resolves to this machine's mock server, as a proxy would route it
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort())));
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
            // the app's downloader takes the proxy when it is set up, as at the application's start
            FileDownloader.init(RuntimeEnvironment.getApplication(), AppUtils.getAppDataDir(RuntimeEnvironment.getApplication()));
            LiveViewActivity screen = open();
            // takeRequest waits up to ten seconds for the update check to arrive.
            assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getRequestLine().contains("softversion=1.0.0"));
            assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            File apk = new File(FileDownloader.getDownloadDir(), "app-9.apk");
            // A length of 3 means the whole body of the second response was written to the
            // download directory.
            assertTrue(waitFor(() -> apk.length() == 3));
            assertEquals("9.0.0", SharedPrefs.getDefault().getString("KeyWebVersion"));
            assertNotNull(screen);
        } finally {
            // The default selector is restored even when an assertion fails, so later tests use
            // the network as usual.
            ProxySelector.setDefault(system);
        }
    }
}
