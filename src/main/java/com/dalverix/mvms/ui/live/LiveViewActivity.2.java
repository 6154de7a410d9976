/*
 * Plays incoming audio through an AudioTrack, builds the stream-settings popup, stops live
 * playback and P2P streams, ends talk sessions, and handles PTZ button touches and main-thread
 * messages. Audio chunks wait in audioEvents until audioWriter takes them on a PlayerManager
 * worker thread. audioStarter swaps in a new track and then starts the writer, and stopTalk clears
 * the queue and releases the track. audioTrack is guarded by audioLock, and the volatile
 * audioPlaying flag tells the writer when to exit. Messages sent to messageHandler run on the main
 * looper, where they show toasts, end a talk session, resize the PTZ layout and animate the PTZ
 * arrow. touchListener sends zoom and focus commands on press, repeats iris commands every 500 ms
 * while a button is held, and sends a stop on release.
 */
package com.dalverix.mvms.ui.live;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.recycler.BaseQuickAdapter;
import com.dalverix.mvms.R;
import com.dalverix.mvms.a.LiveViewGroup2;
import com.dalverix.mvms.a.DevicePresetAdapter;
import com.dalverix.mvms.a.ChannelAdapter2;
import com.dalverix.mvms.b.StopPlayEvent;
import com.dalverix.mvms.b.PlayerManager;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.local.DAO.IpCameraMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.local.event.AudioEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.utils.DeviceHelper;
import com.dalverix.mvms.utils.ToastUtils;
import com.dalverix.mvms.utils.ToastUtils2;
import com.dalverix.mvms.utils.LogUtils;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.SimpleButton;
import com.dalverix.mvms.widget.TalkManager;
import com.dalverix.mvms.widget.gl.PlayView;
import com.dalverix.mvms.widget.live.LiveViewItem;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LiveViewActivity extends BaseDrawerActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static long sLastTimeMillis;
    private static long sLastCheckMillis;
    /**
     * Read by the writer thread on each loop pass without taking the lock, so it is volatile so
     * that a change made under audioLock by another thread is seen there.
     */
    private volatile boolean audioPlaying = false;
    private AudioTrack audioTrack;
    /**
     * Serialises writes to audioTrack with its release or replacement, so stopTalk cannot release
     * the track while a write is in progress.
     */
    private final Lock audioLock = new ReentrantLock();
    /**
     * Held by the handler around stopTalk when message 10119 ends a talk session.
     */
    private final Lock talkLock = new ReentrantLock();
    private boolean isPressed = false;

    /**
     * Pending audio chunks, taken oldest-first from index 0 by audioWriter. The copy-on-write list
     * lets chunks be added and removed from different threads without an outer lock, but every add
     * and remove copies the backing array.
     */
    private final CopyOnWriteArrayList<AudioEvent> audioEvents = new CopyOnWriteArrayList<>();
    /**
     * Loops until audioPlaying is false. When the queue is empty it checks again every 100 ms.
     * Otherwise it takes the head chunk and writes it under audioLock.
     */
    private final Runnable audioWriter = new Runnable() {
        @Override
        public void run() {
            for(;;) {
                if(!audioPlaying)
                    return;
                if(audioEvents.isEmpty()) {
                    try {
                        Thread.sleep(100);
                    }catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    continue;
                }

                AudioEvent event = null;
                try {
                    // Another thread can empty the list between the isEmpty check and this remove.
                    // A CopyOnWriteArrayList then throws ArrayIndexOutOfBoundsException, which is
                    // logged, and event stays null so the loop simply goes around again.
                    event = audioEvents.remove(0);
                }catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.error("[LiveViewActivity] autio events remove failed, reason: " + e);
                }
                if(event != null) {
                    try {
                        audioLock.lock();
                        // Writes event.lenth bytes starting at offset 0 of the chunk's buffer.
                        if(audioTrack != null)
                            audioTrack.write(event.mAudioData, 0, event.lenth);
                        else
                            audioPlaying = false;
                    }finally {
                        audioLock.unlock();
                    }
                }
            }
        }
    };
    /**
     * Replaces any existing track under the lock so that no write overlaps the release. It creates
     * the new track, sets audioPlaying, and only then schedules audioWriter.
     */
    private final Runnable audioStarter = new Runnable() {
        @Override
        public void run() {
            boolean released;
            try {
                audioLock.lock();
                released = releaseAudioTrack();
            }finally {
                audioLock.unlock();
            }

            // The 500 ms pause happens only when releaseAudioTrack returned true, so a first start
            // with nothing to release goes straight on.
            if(released) {
                try {
                    Thread.sleep(500);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            createAudioTrack();
            // The flag must be set before the writer is scheduled, because the writer returns at
            // once if it finds audioPlaying false.
            audioPlaying = true;
            PlayerManager.getInstance().execute(audioWriter);
        }
    };

    /**
     * streamParam must be non-null here because its id and chanId are read directly. The popup's
     * view fields are rebound on every call, so onClick always works with the views of the most
     * recently built popup.
     */
    private void showStreamSettingPopup() {
        final View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_video_stream_pop, null);
        btnFullScreenOperate = (SimpleButton) contentView.findViewById(R.id.sb_primary);
        sbTertiary = (SimpleButton) contentView.findViewById(R.id.sb_secondary);
        codecOptionTitle = (TextView) contentView.findViewById(R.id.tv_video_codec);
        codecText = (TextView) contentView.findViewById(R.id.tv_video_codec_param);
        frameContainer = (FrameLayout) contentView.findViewById(R.id.fl_video_codec);
        guideText = (TextView) contentView.findViewById(R.id.tv_resolution);
        resolutionText = (TextView) contentView.findViewById(R.id.tv_resolution_param);
        flAux2 = (FrameLayout) contentView.findViewById(R.id.fl_resolution);
        frameRateLabel = (TextView) contentView.findViewById(R.id.tv_frame_rate);
        frameRateText = (TextView) contentView.findViewById(R.id.tv_frame_rate_param);
        flAux3 = (FrameLayout) contentView.findViewById(R.id.fl_frame_rate);
        bitrateLabel = (TextView) contentView.findViewById(R.id.tv_bitrate);
        bitRateText = (TextView) contentView.findViewById(R.id.tv_bitrate_param);
        bitrateLayout = (FrameLayout) contentView.findViewById(R.id.fl_bitrate);
        fifthOptionText = (TextView) contentView.findViewById(R.id.tv_i_frame);
        iFrameText = (TextView) contentView.findViewById(R.id.tv_i_frame_param);
        fifthOptionLayout = (FrameLayout) contentView.findViewById(R.id.fl_i_frame);
        seventhOptionTitle = (TextView) contentView.findViewById(R.id.tv_smart_stream);
        mTvTitle = (TextView) contentView.findViewById(R.id.tv_smart_stream_param);
        flOverlay = (FrameLayout) contentView.findViewById(R.id.fl_smart_stream);
        confirmButton = (SimpleButton) contentView.findViewById(R.id.sb_confirm);
        channelRecyclerView = (RecyclerView) contentView.findViewById(R.id.rv_stream_list);

        // All six option rows and the three buttons send their clicks to this activity's onClick.
        frameContainer.setOnClickListener(this);
        flAux2.setOnClickListener(this);
        flAux3.setOnClickListener(this);
        bitrateLayout.setOnClickListener(this);
        fifthOptionLayout.setOnClickListener(this);
        flOverlay.setOnClickListener(this);
        btnFullScreenOperate.setOnClickListener(this);
        sbTertiary.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // When no device is found for streamParam.id, the secondary button is left enabled.
        Device device = DeviceMagDao.getDevice(streamParam.id);
        if(device != null) {
            int mainSrcType = DeviceHelper.getInstance().getMainSrcType(streamParam.id, streamParam.chanId);
            int subSrcType = DeviceHelper.getInstance().getSubSrcType(streamParam.id, streamParam.chanId);
            // Fisheye channels in these modes cannot switch to the secondary stream
            if(DeviceMagDao.isIpcDevice(device.getType())) {
                if(DeviceMagDao.isFisheyeDevice(device.getModel())
                        && mainSrcType == 0
                        && (subSrcType == 4 || subSrcType == 5 || subSrcType == 6 || subSrcType == 7)) {
                    sbTertiary.setEnabled(false);
                    sbTertiary.setTextColor(Color.parseColor("#999999"));
                }
            }else {
                IpCamera ipCamera = IpCameraMagDao.getIpCamera(streamParam.id, streamParam.chanId);
                if(ipCamera != null && DeviceMagDao.isFisheyeDevice(ipCamera.getModel())
                        && mainSrcType == 0
                        && (subSrcType == 4 || subSrcType == 5 || subSrcType == 6 || subSrcType == 7)) {
                    sbTertiary.setEnabled(false);
                    sbTertiary.setTextColor(Color.parseColor("#999999"));
                }
            }
        }

        // A new adapter is created each time the popup is built, so earlier selection state is not
        // carried over.
        channelAdapter = new ChannelAdapter2(R.layout.adapter_video_stream);
        channelAdapter.L(channelRecyclerView);
        com.dl7.recycler.f.a.a(this, channelRecyclerView, true, channelAdapter);

        // The stream info is filled in for streamParam.streamType before the popup height is set
        // to 340.
        updateStreamInfo(streamParam.streamType);
        setPopupHeight(contentView, 340);

        channelAdapter.S0(new BaseQuickAdapter.g() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                // The position is handed to onStreamItemSelected first, and then the adapter's
                // highlight moves. The stream parameters are refreshed only when the main or sub
                // selection item equals 7.
                onStreamItemSelected(position);
                channelAdapter.setSelectedPosition(position);
                if(streamParam.mainSelectItem == 7 || streamParam.subSelectItem == 7) {
                    refreshStreamParams();
                }
            }
        });
    }

    /**
     * The first call builds a non-cancelable indeterminate progress dialog and keeps it in dialog.
     * Later calls reset its text to the same wait string and show it again instead of building a
     * new one.
     */
    private void showWaitDialog() {
        MaterialDialog waitDialog = dialog;
        if (waitDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(getString(R.string.update_wait));
            builder.progress(true, 0);
            builder.cancelable(false);
            dialog = builder.show();
        } else {
            waitDialog.setContent(getString(R.string.update_wait));
            dialog.show();
        }
    }

    private void startTalk(int deviceId) {
        // A fresh TalkManager is stored in talkManager, where stopTalk later finds it, stops it
        // and clears it.
        talkManager = new TalkManager();
        talkManager.start(deviceId, mTalkPlayView);
    }

    /**
     * P2P streams are stopped first. Then every item that has a channel gets a StopPlayEvent, but
     * only if it is playing, and is cleared either way. After that the play state and the
     * poor-network flag are reset and the pager returns to page 0.
     */
    private void stopAllPlay() {
        stopP2pStreams();
        for (LiveViewItem item : playController.getLiveViewItems()) {
            if (!item.hasChannel()) {
                continue;
            }
            if (item.isPlaying()) {
                PlayerManager.getInstance().execute(new StopPlayEvent(item.getDataInfo().getDevId(),
                        item.getDataInfo().getChanId(), item.getIndex()));
            }
            item.clear();
        }
        resetPlayState();
        PlayView.sIsNetPoor = false;
        FavoriteMagDao.handleClickStop();
        currentPage = 0;
        mViewPager.setCurrentItem(0, false);
        // Both page guides restart at the first page, for example "1/4" when playController
        // reports 4 pages.
        mTvPageGuide.setText("1/" + playController.getPageCount());
        mTvFullPageGuide.setText("1/" + playController.getPageCount());
    }

    private void stopTalk() {
        // lastStreamType holds the device id of the active talk session, and -1 means there is
        // none. The method ends by setting it back to -1, so a second call does nothing.
        if (lastStreamType != -1) {
            // The queue is cleared before the track is released, so pending data is not written.
            // The playing flag is cleared with the release, so the writer stops.
            audioEvents.clear();
            try {
                audioLock.lock();
                releaseAudioTrack();
                audioPlaying = false;
            } finally {
                audioLock.unlock();
            }
            // The field is read once into a local, then stopped with the talk device id and
            // cleared.
            TalkManager manager = talkManager;
            if (manager != null) {
                manager.stop(lastStreamType);
                talkManager = null;
            }
            // Clears the NVR talk flag on the Device object returned for the talk device.
            Device device = DeviceMagDao.getDevice(lastStreamType);
            if (device != null) {
                device.setIsNvrTalkOpen(false);
            }
            lastStreamType = -1;
        }
    }

    /**
     * Makes two passes over the items. The first stops each IPC P2P channel one by one. The second
     * gathers NVR P2P devices whose connect status equals 2, skipping any already collected, so
     * each device is stopped only once even when several of its channels are on screen.
     */
    private void stopP2pStreams() {
        for (LiveViewItem item : playController.getLiveViewItems()) {
            if (!item.hasChannel()) {
                continue;
            }
            Device device = DeviceMagDao.getDevice(item.getDataInfo().getDevId());
            if (device == null || !DeviceMagDao.isIpcP2pDevice(device.getType())) {
                continue;
            }
            DeviceHelper.getInstance().stopP2pChannel(item.getDataInfo().getDevId(), item.getDataInfo().getChanId(), 0);
        }
        // Connected NVR P2P devices are collected once each, then stopped
        List<Device> devices = new ArrayList<>();
        for (LiveViewItem item : playController.getLiveViewItems()) {
            if (!item.hasChannel()) {
                continue;
            }
            Device device = DeviceMagDao.getDevice(item.getDataInfo().getDevId());
            if (device != null && DeviceMagDao.isNvrP2pDevice(device.getType()) && device.getConnectStatus() == 2
                    && !devices.contains(device)) {
                devices.add(device);
            }
        }
        for (Device device : devices) {
            DeviceHelper.getInstance().stopP2pDevice(device.getId().intValue(), 0L);
        }
    }

    /**
     * Counts frames of the PTZ arrow animation run by message 10089.
     */
    private int mPtzMoveIndex = 0;
    private DevicePresetAdapter alarmOutputAdapter;
    private SimpleButton btnFullScreenOperate, sbTertiary, confirmButton;
    private FrameLayout frameContainer, flAux2, flAux3, bitrateLayout, fifthOptionLayout, flOverlay;
    private TextView codecOptionTitle, codecText, guideText, resolutionText, frameRateLabel, frameRateText, bitrateLabel, bitRateText, fifthOptionText, iFrameText, seventhOptionTitle, mTvTitle;
    private PopupWindow codecPopup, alarmOutputPopup;
    private MaterialDialog dialog, alertDialog;
    private ChannelAdapter2 channelAdapter;
    private RecyclerView channelRecyclerView;
    private TalkManager talkManager;
    /**
     * Supplies the live view items, page count, item heights, per-item view info and per-device
     * playing state used throughout.
     */
    LiveViewGroup2 playController;

    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;
    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    @BindView(R.id.fl_ptz_move_layout)
    FrameLayout mFlPtzMoveLayout;
    @BindView(R.id.iv_full_ptz_focus_add)
    ImageView mIvFullPtzFocusAdd;
    @BindView(R.id.iv_full_ptz_focus_sub)
    ImageView mIvFullPtzFocusSub;
    @BindView(R.id.iv_full_ptz_iris_add)
    ImageView mIvFullPtzIrisAdd;
    @BindView(R.id.iv_full_ptz_iris_sub)
    ImageView mIvFullPtzIrisSub;
    @BindView(R.id.iv_full_ptz_zoom_in)
    ImageView mIvFullPtzZoomIn;
    @BindView(R.id.iv_full_ptz_zoom_out)
    ImageView mIvFullPtzZoomOut;
    @BindView(R.id.iv_ptz_focus_add)
    ImageView mIvPtzFocusAdd;
    @BindView(R.id.iv_ptz_focus_sub)
    ImageView mIvPtzFocusSub;
    @BindView(R.id.iv_ptz_iris_add)
    ImageView mIvPtzIrisAdd;
    @BindView(R.id.iv_ptz_iris_sub)
    ImageView mIvPtzIrisSub;
    @BindView(R.id.iv_ptz_zoom_in)
    ImageView mIvPtzZoomIn;
    @BindView(R.id.iv_ptz_zoom_out)
    ImageView mIvPtzZoomOut;
    @BindView(R.id.talk_play_view)
    PlayView mTalkPlayView;
    @BindView(R.id.tv_full_talk_operate)
    TextView mTvFullTalkOperate;
    @BindView(R.id.tv_ptz_operate)
    TextView mTvPtzOperate;
    @BindView(R.id.tv_talk_operate)
    TextView mTvTalkOperate;

    int currentPage = 0;

    /**
     * Index of the selected live view item. It is passed unchecked to getLiveViewInfo and
     * getItemHeight, so PTZ touches and message 10088 expect a valid selection.
     */
    private int selectedIndex = -1;

    private boolean mStateFlag = false;

    private int lastChannel = -1;

    private PopupWindow mOptionPopup = null;

    private StreamAdapterParam streamParam = null;
    private int lastStreamType = -1;

    /**
     * Bound to the main looper so that senders on any thread can trigger these UI updates safely.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10012: {
                    // For 10012, msg.obj must be a String, or the cast throws.
                    String errorMsg = (String) msg.obj;
                    ToastUtils2.show(LiveViewActivity.this, errorMsg);
                    break;
                }
                case 10117: {
                    showUpdateReminderDialog();
                    break;
                }
                case 10119: {
                    // Both talk buttons are deselected whenever a session exists. The session
                    // itself is ended only when arg1 equals the talk device id and that device has
                    // no playing channel left.
                    if (lastStreamType == -1)
                        break;

                    mTvTalkOperate.setSelected(false);
                    mTvFullTalkOperate.setSelected(false);

                    if (lastStreamType != msg.arg1 || playController.isDevicePlaying(lastStreamType))
                        break;

                    talkLock.lock();
                    stopTalk();
                    talkLock.unlock();
                    break;
                }
                case 10088: {
                    // Only while PTZ mode is selected does the move layout take the height of the
                    // selected item.
                    if (!mTvPtzOperate.isSelected())
                        break;

                    ViewGroup.LayoutParams params = mFlPtzMoveLayout.getLayoutParams();
                    params.height = playController.getItemHeight(selectedIndex);
                    mFlPtzMoveLayout.setLayoutParams(params);
                    break;
                }
                case 10089: {
                    // Cycle through the three arrow frames twice, then hide the arrow
                    int count = mPtzMoveIndex++ % 3;
                    // msg.arg1 chooses both the arrow view and its row of frame images.
                    mPtzMoveView.get(msg.arg1).setImageResource(iconResIds[msg.arg1][count]);
                    if (mPtzMoveIndex <= 6) {
                        showPtzMoveView(msg.arg1, 300);
                    } else {
                        mPtzMoveView.get(msg.arg1).setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }
    };

    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };
    /**
     * Always returns true, so every gesture on these buttons is consumed here. On press, commands
     * go out only when the device has the bit with value 2 in its permission mask. If the device
     * lookup returns null, a press does nothing.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    Device device = DeviceMagDao.getDevice(playController.getLiveViewInfo(selectedIndex).getDevId());
                    if (device != null) {
                        if ((device.getPermission() & 2) <= 0) {
                            ToastUtils.show(R.string.channel_manager_limited);
                            break;
                        }

                        view.setPressed(true);

                        final LiveViewInfo info = playController.getLiveViewInfo(selectedIndex);
                        if (view == mIvPtzZoomIn || view == mIvFullPtzZoomIn) {
                            // Zoom and focus commands use 0 for in or add and 1 for out or
                            // subtract, and are sent once per press. The device's stop on release
                            // ends the motion.
                            DeviceHelper.getInstance().ptzZoom(info.getDevId(), info.getChanId(), 0, 5);
                        }
                        if (view == mIvPtzZoomOut || view == mIvFullPtzZoomOut) {
                            DeviceHelper.getInstance().ptzZoom(info.getDevId(), info.getChanId(), 1, 5);
                        }
                        if (view == mIvPtzFocusAdd || view == mIvFullPtzFocusAdd) {
                            DeviceHelper.getInstance().ptzFocus(info.getDevId(), info.getChanId(), 0, 5);
                        }
                        if (view == mIvPtzFocusSub || view == mIvFullPtzFocusSub) {
                            DeviceHelper.getInstance().ptzFocus(info.getDevId(), info.getChanId(), 1, 5);
                        }
                        // Iris commands repeat every 500 ms while the button is held
                        if (view == mIvPtzIrisAdd || view == mIvFullPtzIrisAdd) {
                            // Each iris press installs a new handler and runnable. The first
                            // command is sent 500 ms after the press rather than at once, and the
                            // runnable then re-posts itself every 500 ms until release.
                            delayHandler = new Handler();
                            hideControlsTask = new Runnable() {
                                @Override
                                public void run() {
                                    DeviceHelper.getInstance().ptzIris(info.getDevId(), info.getChanId(), 0);
                                    delayHandler.postDelayed(this, 500);
                                }
                            };
                            delayHandler.postDelayed(hideControlsTask, 500);
                        }
                        if (view == mIvPtzIrisSub || view == mIvFullPtzIrisSub) {
                            delayHandler = new Handler();
                            hideControlsTask = new Runnable() {
                                @Override
                                public void run() {
                                    DeviceHelper.getInstance().ptzIris(info.getDevId(), info.getChanId(), 1);
                                    delayHandler.postDelayed(this, 500);
                                }
                            };
                            delayHandler.postDelayed(hideControlsTask, 500);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    view.setPressed(false);
                    // Only iris buttons have repeating work to cancel, and only the runnable from
                    // the latest press is removed.
                    if (delayHandler != null && (view == mIvPtzIrisAdd || view == mIvFullPtzIrisAdd
                            || view == mIvPtzIrisSub || view == mIvFullPtzIrisSub)) {
                        delayHandler.removeCallbacks(hideControlsTask);
                    }
                    final LiveViewInfo info = playController.getLiveViewInfo(selectedIndex);
                    // A stop is sent on every release or cancel, including for zoom and focus, and
                    // even when the press was refused for lack of permission.
                    DeviceHelper.getInstance().ptzStop(info.getDevId(), info.getChanId());
                    break;
                }
            }
            return true;
        }
    };
    /**
     * Holds the repeating iris runnable and its handler between press and release; despite its
     * name, hideControlsTask does not hide controls.
     */
    private Handler delayHandler;
    private Runnable hideControlsTask;

}
