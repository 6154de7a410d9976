/*
 * Keeps the live-view screen's video tiles in step with device, stream and control events posted
 * on EventBus. A single main-thread handler, onEventMainThread, branches on DeviceEvent.eventType
 * and works through the LiveViewAdapter held in playController. Depending on the branch, it
 * restarts a tile's stream (through PlayerManager.requestStream for devices DeviceMagDao treats as
 * St, or DeviceHelper.startIpcStream), stops a tile, opens playback, shows popups, or updates the
 * bound toolbar views. The handler reads selectedIndex, currentPage and isFullScreen, and it
 * writes streamParam, lastChannel and allPlaying and releases talkLock, so these fields carry
 * state between the events and the rest of the activity.
 */
package com.dalverix.mvms.ui.live;

import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.recycler.BaseQuickAdapter;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.DevicePresetAdapter;
import com.dalverix.mvms.adapter.LivePageAdapter;
import com.dalverix.mvms.adapter.LiveViewAdapter;
import com.dalverix.mvms.player.PlayerManager;
import com.dalverix.mvms.player.StreamSwitchEvent;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.IpCameraMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.local.event.DeviceEvent;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.table.AlarmOutputInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.local.table.TwoWayAudioInfo;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.ui.playback.PlaybackActivity;
import com.dalverix.mvms.utils.DeviceHelper;
import com.dalverix.mvms.utils.ToastUtils;
import com.dalverix.mvms.widget.SimpleButton;
import com.dalverix.mvms.widget.live.LiveViewItem;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity implements both click and checked-change listener interfaces, so it can register
 * itself as the listener on its own views.
 */
public class LiveViewActivity extends BaseDrawerActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * ButterKnife fills these view fields from the layout ids. They stay null until binding has
     * run, and the event branches below that touch them rely on that having happened.
     */
    @BindView(R.id.ll_full_bottom_bar)
    LinearLayout mLlFullBottomBar;
    @BindView(R.id.ll_full_ptz_bar)
    LinearLayout mLlFullPtzBar;
    @BindView(R.id.ll_video_code_bar)
    LinearLayout mLlVideoCodeBar;
    @BindView(R.id.ll_full_fish_eye_bar)
    LinearLayout mLlFullFishEyeBar;
    @BindView(R.id.ll_full_mode_bar)
    LinearLayout mLlFullModeBar;
    @BindView(R.id.ll_full_stream_bar)
    LinearLayout mLlFullStreamBar;
    @BindView(R.id.iv_player_lock)
    ImageView mIvPlayerLock;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    @BindView(R.id.tv_quality_operate)
    TextView mTvQualityOperate;
    @BindView(R.id.tv_full_quality_operate)
    TextView mTvFullQualityOperate;
    @BindView(R.id.tv_talk_operate)
    TextView mTvTalkOperate;
    @BindView(R.id.tv_full_talk_operate)
    TextView mTvFullTalkOperate;

    private TextView headerText;
    private TextView statusText;
    private TextView infoText;
    private FrameLayout playContainer;
    private RecyclerView liveRecyclerView;
    private LivePageAdapter pageAdapter;
    /**
     * This is the adapter that owns every LiveViewItem tile and its LiveViewInfo. Almost every
     * event branch finds its tiles through it, by index or by device and channel id.
     */
    LiveViewAdapter playController;
    private SimpleButton actionButton;
    private FrameLayout fullContainer;
    List<TwoWayAudioInfo> twoWayAudioInfos;
    private TextView hintText;
    private Runnable pendingRunnable;
    /**
     * This is the zero-based page of tiles now shown. It bounds which tiles count when NVR streams
     * are reopened in the eventType 1 branch.
     */
    int currentPage = 0;
    /**
     * This is the index of the tile the toolbars act on, and it starts at -1. Playback, stream
     * settings, alarm output and the eventType 22 UI refresh all read it.
     */
    private int selectedIndex = -1;
    private boolean allPlaying = false;
    private boolean isInBackground = false;
    private boolean isFullScreen = false;
    private boolean isScreenLocked = false;
    private int lastSelectedIndex = -1;
    private boolean isTalking = false;
    /**
     * This field is filled only by a successful eventType 20 result, with its streamType replaced
     * by the selected tile's stream type.
     */
    private StreamAdapterParam streamParam = null;
    /**
     * Despite its name, the eventType 20 branch does not set it; eventType 36 stores a device id
     * here when its result is 0.
     */
    private int lastChannel = -1;
    /**
     * This lock is released in the eventType 36 branch. ReentrantLock.unlock throws
     * IllegalMonitorStateException if the calling thread does not hold it, so the main thread must
     * hold talkLock when that event arrives.
     */
    private final Lock talkLock = new ReentrantLock();

    private OrientationEventListener orientationListener;
    private int mPtzMoveIndex;
    private boolean hasInitialized = false;

    private PopupWindow codecPopup;
    private PopupWindow mAudioPopup;
    private PopupWindow alarmOutputPopup;
    private DevicePresetAdapter alarmOutputAdapter;

    /**
     * When run, this hides the playback controls. Because it is a single final instance, the same
     * object can be posted and removed again.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };

    /**
     * EventBus delivers every DeviceEvent on the main thread, so the handler can touch views and
     * adapter state directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceEvent event) {
        // A connection change for one device affects each tile that has a channel from that
        // device.
        if (event.eventType == 1) {
            int devId = event.device.getId().intValue();
            for (LiveViewItem item : playController.getItems()) {
                // Tiles without a channel are skipped before getDataInfo is read.
                if (!item.hasChannel() || devId != item.getDataInfo().getDevId()) {
                    continue;
                }
                if (item.isActive()) {
                    // If the device is disconnected, a tile is stopped only when the device is not
                    // set to reconnect. Otherwise the tile is left as it is.
                    if (!event.device.getIsConnect()) {                                                    //网络断开
                        if (!event.device.getIsNeedReConnect()) {                   //不需要进行断开重连
                            item.stopPlay(true);
                        }
                    } else {                                                                                //网络连接
                        // If the device is connected, an idle non-fisheye tile is restarted. St
                        // devices go through PlayerManager and IPC P2P devices go through
                        // DeviceHelper; tiles of any other device type are only prepared.
                        if (!item.isPlaying() && !DeviceMagDao.isFisheyeDevice(event.device.getModel())) {    //当前通道未播放并且不是鱼眼
                            item.prepareToPlay(true);
                            if (DeviceMagDao.isStDevice(event.device.getType())) {
                                PlayerManager.getInstance().requestStream(new StreamSwitchEvent(devId, item.getDataInfo().getChanId(), item.getIndex(), item.getDataInfo().getStreamType(), item.getPlayView()));
                            } else if (DeviceMagDao.isIpcP2pDevice(event.device.getType())) {
                                DeviceHelper.getInstance().startIpcStream(devId, item.getDataInfo().getChanId(), item.getDataInfo().getStreamType(), item.isExtraStream() ? 1 : 0);
                            }
                        }
                    }
                }
            }
            // NVR P2P devices get one combined request covering every channel still playing on the
            // visible page.
            if (event.device.getIsConnect() && DeviceMagDao.isNvrP2pDevice(event.device.getType())) {
                // 按当前页面正在播放的通道重新请求码流
                int itemCount = playController.getLiveItemCount();
                // Here is how the page bounds work out. With currentPage 1, a page size of 4 and 6
                // items, startDex = min(4, 6) = 4 and endDex = min(8, 6) = 6, so only tiles 4 and
                // 5 count.
                int startDex = Math.min(currentPage *  playController.getPageSize(), itemCount);
                int endDex = Math.min((currentPage + 1) * playController.getPageSize(), itemCount);
                long mask = 0L;
                long mainStream = 0L;
                for (int i = 0; i < playController.getLiveItemCount(); i++) {
                    LiveViewItem item = playController.getLiveItem(i);
                    if (!item.hasChannel()
                            || i < startDex
                            || i >= endDex
                            || devId != item.getDataInfo().getDevId()
                            || !item.isPlaying()) {
                        continue;
                    }
                    // Each playing channel sets its own bit, and its stream type is ORed in at the
                    // same bit position. For example, channels 2 and 5 with stream types 1 and 0
                    // give mask 36 and mainStream 4. Channel ids must be in the range 0 to 63 for
                    // each one to get a distinct long bit.
                    mask |= (1L << item.getDataInfo().getChanId());
                    mainStream |= (((long) item.getDataInfo().getStreamType()) << item.getDataInfo().getChanId());
                }
                // An empty mask closes the device's NVR streams instead of opening none.
                if (mask == 0L) {
                    DeviceHelper.getInstance().closeNvrStreams(devId, 0L);
                } else {
                    DeviceHelper.getInstance().openNvrStreams(devId, mask, mainStream);
                }
            }
        } else if (event.eventType == 2) {
            // After a permission change, each tile of the device is checked. NVR tiles test bit 4
            // of their IpCamera's permission, and other tiles test bit 4 of the Device's
            // permission. A missing IpCamera counts as denied.
            for (LiveViewInfo info : playController.getLiveViewInfos()) {
                if (info.getDevId() == event.device.getId()) {
                    Device device = DeviceMagDao.getDevice(info.getDevId());
                    if (device != null) {
                        if (DeviceMagDao.isNvrDevice(device.getType())) {
                            IpCamera ipCamera = IpCameraMagDao.getIpCamera(info.getDevId(), info.getChanId());
                            boolean hasChannelPermission = ipCamera != null && (ipCamera.getPermission() & (1 << 4)) != 0;
                            if (!hasChannelPermission) {
                                playController.getLiveItem(info.getIndex()).onPermissionDenied();
                            }
                        } else {
                            if ((device.getPermission() & (1 << 4)) == 0) {
                                playController.getLiveItem(info.getIndex()).onPermissionDenied();
                            }
                        }
                    }
                }
            }
            // A fisheye device has at most one tile, found with channel -1. On disconnect it gets
            // error 100 and is stopped; on connect, an active idle tile restarts the same way as
            // in the eventType 1 branch.
            if (DeviceMagDao.isFisheyeDevice(event.device.getModel())) {
                LiveViewItem item = playController.findItem(event.device.getId().intValue(), -1);
                if (item != null && item.hasChannel()) {
                    if (!event.device.getIsConnect()) {
                        item.setPlayStreamErr(100);
                        item.stopPlay(false);
                    } else {
                        if (item.isActive() && !item.isPlaying()) {
                            item.prepareToPlay(true);
                            if (DeviceMagDao.isStDevice(event.device.getType())) {
                                PlayerManager.getInstance().requestStream(new StreamSwitchEvent(item.getDataInfo().getDevId(), item.getDataInfo().getChanId(), item.getIndex(), item.getDataInfo().getStreamType(), item.getPlayView()));
                            } else if (DeviceMagDao.isIpcP2pDevice(event.device.getType())) {
                                DeviceHelper.getInstance().startIpcStream(item.getDataInfo().getDevId(), item.getDataInfo().getChanId(), item.getDataInfo().getStreamType(), item.isExtraStream() ? 1 : 0);
                            }
                        }
                    }
                }
            } else {
                // For other devices, a LiveItemEvent is posted only when the selected tile belongs
                // to the changed device.
                LiveViewInfo info = playController.getLiveItem(selectedIndex).getDataInfo();
                if (event.device.getId() == info.getDevId()) {
                    EventBus.getDefault().post(new LiveItemEvent(465, selectedIndex));
                }
            }
        } else if (event.eventType == 11) {
            LiveViewItem item = playController.findItem(event.devId, event.chanId);
            if (item != null && item.isPlaying()) {
                int targetStreamType = item.getStreamType();
                // When the item's getIsChangeToMainStrem flag is set, the stream is re-requested
                // with type 0 in place of the item's current stream type.
                if (item.getIsChangeToMainStrem()) {
                    targetStreamType = 0;
                }
                PlayerManager.getInstance().requestStream(new StreamSwitchEvent(item.getDataInfo().getDevId(),
                        item.getDataInfo().getChanId(), item.getIndex(), targetStreamType,
                        item.getPlayView()));
            }
        } else if (event.eventType == 13) {
            // Every playing, unpaused tile of the device re-requests its current stream through
            // PlayerManager, whatever the device type.
            for (LiveViewItem item : playController.getItems()) {
                if (item.getDataInfo().getDevId() == event.devId
                        && item.isPlaying() && !item.isPaused()) {
                    PlayerManager.getInstance().requestStream(new StreamSwitchEvent(item.getDataInfo().getDevId(),
                            item.getDataInfo().getChanId(), item.getIndex(), item.getStreamType(),
                            item.getPlayView()));
                }
            }
        } else if (event.eventType == 12) {
            // Only actionType 1 is handled. It restarts the IPC stream with the item's own
            // getStreamType, not the one stored in its LiveViewInfo.
            if (event.actionType == 1) {
                LiveViewItem item = playController.findItem(event.devId, event.chanId);
                if (item == null) {
                    return;
                }
                item.prepareToPlay(false);
                DeviceHelper.getInstance().startIpcStream(item.getDataInfo().getDevId(),
                        item.getDataInfo().getChanId(), item.getStreamType(), item.isExtraStream() ? 1 : 0);
            }
        } else if (event.eventType == 7) {
            for (LiveViewItem item : playController.getItems()) {
                // Only tiles flagged for a device status check react, and the flag is cleared
                // first so a later eventType 7 does not process them again.
                if (item.getDataInfo().getDevId() == event.device.getId() &&
                        item.getIsCheckDeviceStatus()) {
                    //只处理设备检查事件
                    item.setIsCheckDeviceStatus(false);
                    // Connect status 2 restarts tiles that were playing, with their
                    // getIsPlaySpecial setting; St devices use PlayerManager and any other type
                    // uses startIpcStream. Any other status stops the tile.
                    if (event.device.getConnectStatus() == 2) {
                        if (item.isPlaying()) {
                            item.prepareToPlay(item.getIsPlaySpecial());
                            if (DeviceMagDao.isStDevice(event.device.getType())) {
                                PlayerManager.getInstance().requestStream(new StreamSwitchEvent(item.getDataInfo().getDevId(),
                                        item.getDataInfo().getChanId(), item.getIndex(),
                                        item.getDataInfo().getStreamType(), item.getPlayView()));
                            } else {
                                DeviceHelper.getInstance().startIpcStream(item.getDataInfo().getDevId(),
                                        item.getDataInfo().getChanId(),
                                        item.getDataInfo().getStreamType(), item.isExtraStream() ? 1 : 0);
                            }
                        }
                    } else {
                        item.stopPlay(true);
                    }
                }
            }
        }
        else if (event.eventType == 14) {
            LiveViewItem item = playController.findItem(event.devId, event.chanId);
            if (item != null) {
                // The error code is recorded before the tile is stopped, so stopPlay(false) runs
                // with the error already set.
                item.setPlayStreamErr(event.result);
                item.stopPlay(false);
            }
        }
        else if (event.eventType == 33) {
            // Negative results are ignored, and the tile's current result is kept.
            if (event.result >= 0) {
                playController.setItemResult(event.index, event.result);
            }
        }
        else if (event.eventType == 15) {
            long lastTime;
            // event.time is taken as seconds and scaled to milliseconds; zero or a negative value
            // means now. For example, a time of 90061 gives lastTime 90061000 ms.
            if (event.time <= 0) {
                lastTime = System.currentTimeMillis();
            } else {
                lastTime = 1000 * event.time;
            }
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(lastTime);
            // The playback range starts at local midnight of lastTime's day, found by zeroing the
            // hour, minute and second, and it ends at lastTime itself.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long start = calendar.getTimeInMillis();
            LiveViewInfo liveViewInfo = playController.getLiveViewInfo(selectedIndex);
            liveViewInfo.setPlaybackStartTime(start);
            liveViewInfo.setPlaybackEndTime(lastTime);
            allPlaying = true;
            dismissLoading();
            Device device = DeviceMagDao.getDevice(event.devId);
            if (device != null) {
                // IPC fisheye devices with a positive fisheye channel id get fisheye playback
                // turned off before PlaybackActivity opens. No device record means the playback
                // screen is not opened.
                if (DeviceMagDao.isIpcDevice(device.getType())
                        && DeviceMagDao.isFisheyeDevice(device.getModel())
                        && device.getFisheyeChanId() > 0) {
                    liveViewInfo.setFisheyePlaybackDisable(true);
                }
                PlaybackActivity.start(this, device, liveViewInfo);
            }
        }
        else if (event.eventType == 22) {
            LiveViewItem item = playController.findItem(event.devId, event.chanId);
            // Stream, codec and display state are shown only for the selected tile, so events from
            // other tiles do not overwrite the toolbar.
            if (item != null && item.getIndex() == selectedIndex) {
                updateStreamState(item.getStreamState());
                updateCodecInfo(item.getCodecType(), item.getIndex());
                updateDisplayState(item.isDisplayEnabled());
            }
        }
        else if (event.eventType == 23) {
            dismissLoading();
            // A talk status of 1 shows a non-cancelable notice whose only button dismisses it,
            // then refreshes the audio status. Any other status passes the talk flags on to
            // toggleTwoWayAudio.
            if (event.nvrTalkStatus == 1) {
                //NVR当前对讲状态被占用
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.z(R.string.reminder)
                        .f(R.string.device_is_busy)
                        .d(false)
                        .v(R.string.ok)
                        .u(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .y();
                refreshAudioStatus();
            } else {
                toggleTwoWayAudio(event.isPlayNvrTalk, event.isNvrTalk, event.audioCompat);
            }
        }
        else if (event.eventType == 36) {
            // On success the device is marked as having NVR talk open. On failure both talk
            // buttons are deselected, so the normal and full-screen toolbars agree.
            if (event.result == 0) {
                Device device = DeviceMagDao.getDevice(event.devId);
                if (device != null) {
                    device.setIsNvrTalkOpen(true);
                }
                lastChannel = event.devId;
            } else {
                mTvTalkOperate.setSelected(false);
                mTvFullTalkOperate.setSelected(false);
            }
            // The lock is released on success and on failure alike, then the audio status is
            // refreshed and the loading view is dismissed.
            talkLock.unlock();
            refreshAudioStatus();
            dismissLoading();
        }
        else if (event.eventType == 16) {
            dismissLoading();
            // Preset wheels are set up before the PTZ mode is toggled with the reported support
            // type and run status.
            initPresetWheels();
            togglePtzMode(event.ptzSupportType, event.ptzRunStatus);
        } else if (event.eventType == 17) {
            dismissLoading();
            // A failed request and an empty alarm-output list each end with a toast, and no popup
            // is built.
            if (event.result != 0) {
                ToastUtils.showText(getString(R.string.failed_to_send_request));
                return;
            }
            if (event.alarmOutputInfos.size() == 0) {
                ToastUtils.showTextRes(R.string.device_not_support_alarm_out);
                return;
            }
            View popView = LayoutInflater.from(this).inflate(R.layout.dialog_alarm_output_pop, null);
            RecyclerView alarmOutPutList = (RecyclerView) popView.findViewById(R.id.rv_alarm_output_list);
            alarmOutputAdapter = new DevicePresetAdapter(R.layout.adapter_alarm_output);
            alarmOutputAdapter.L(alarmOutPutList);
            alarmOutputAdapter.R0(new BaseQuickAdapter.f() {
                @Override
                public void a(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                    // Only taps on the item view act. For outputs whose device type is 2, bit 12
                    // of the selected device's permission must be set; otherwise a toast is shown
                    // and nothing is sent.
                    if (view.getId() == R.id.fl_item_view) {
                        AlarmOutputInfo alarmOutputInfo = event.alarmOutputInfos.get(position);
                        if (alarmOutputInfo.getDeviceType() == 2) {
                            Device device = DeviceMagDao.getDevice(playController.getLiveViewInfo(selectedIndex).getDevId());
                            if (device != null && (device.getPermission() & (1 << 12)) <= 0) {
                                ToastUtils.showTextRes(R.string.channel_manager_limited);
                                return;
                            }
                        }
                        showUpdateWaitDialog();
                        SwitchCompat scView = (SwitchCompat) view.findViewById(R.id.sc_alarm_output);
                        // The value sent is the opposite of the switch's current state: 0 when it
                        // is checked and 1 when it is not. The position indexes
                        // event.alarmOutputInfos, the same list given to the adapter below.
                        DeviceHelper.getInstance().setAlarmOutput(playController.getLiveViewInfo(selectedIndex).getDevId(),
                                alarmOutputInfo, scView.isChecked() ? 0 : 1);
                    }
                }
            });
            com.dl7.recycler.f.a.a(this, alarmOutPutList, true, alarmOutputAdapter);
            alarmOutputAdapter.Q0(event.alarmOutputInfos);
            // The popup is capped at a third of the screen height. For example, a screen 1920 px
            // tall gives a maximum of 640 px.
            int maxHeight = getResources().getDisplayMetrics().heightPixels / 3;
            showAnchoredPopup(popView, maxHeight, alarmOutputAdapter);
        } else if (event.eventType == 18) {
            dismissLoading();
            if (event.result == 0) {
                alarmOutputAdapter.h();
            } else {
                ToastUtils.showTextRes(R.string.failed_to_set_alarm_output);
            }
        } else if (event.eventType == 19) {
            dismissLoading();
            Device device = DeviceMagDao.getDevice(event.devId);
            // For IPC fisheye devices, the fisheye correction and display values are read back
            // from DeviceHelper with channel -1 and saved to the device record.
            if (device != null && (DeviceMagDao.isIpcDevice(device.getType()) && DeviceMagDao.isFisheyeDevice(device.getModel()))) {
                device.setFisheyeCorrect(DeviceHelper.getInstance().getFisheyeCorrect(device.getId().intValue(), -1));
                device.setFisheyeDisplay(DeviceHelper.getInstance().getFisheyeDisplay(device.getId().intValue(), -1));
                DeviceMagDao.updateDevice(device);
            }
            // Both the normal and full-screen quality buttons are selected and the codec bar is
            // shown. In full screen, every other full-screen bar, the page guide and the lock icon
            // are hidden so that only the stream bar remains.
            mTvQualityOperate.setSelected(true);
            mTvFullQualityOperate.setSelected(true);
            mLlVideoCodeBar.setVisibility(View.VISIBLE);
            if (isFullScreen) {
                mLlFullPtzBar.setVisibility(View.GONE);
                mLlFullFishEyeBar.setVisibility(View.GONE);
                mLlFullModeBar.setVisibility(View.GONE);
                mLlFullBottomBar.setVisibility(View.GONE);
                mTvFullPageGuide.setVisibility(View.GONE);
                mIvPlayerLock.setVisibility(View.GONE);
                mLlFullStreamBar.setVisibility(View.VISIBLE);
                updateFullScreenToolbar(true);
            }
            updateSettingsBar();
        } else if (event.eventType == 20) {
            dismissLoading();
            if (event.result == 0) {
                Device device = DeviceMagDao.getDevice(event.devId);
                if (device != null && DeviceMagDao.isIpcDevice(device.getType()) && DeviceMagDao.isFisheyeDevice(device.getModel())) {
                    device.setFisheyeCorrect(DeviceHelper.getInstance().getFisheyeCorrect(device.getId().intValue(), -1));
                    device.setFisheyeDisplay(DeviceHelper.getInstance().getFisheyeDisplay(device.getId().intValue(), -1));
                    DeviceMagDao.updateDevice(device);
                }
                // The stream settings are stored before the popup opens, with their stream type
                // overwritten by the selected tile's stored type.
                streamParam = event.streamParam;
                streamParam.streamType = playController.getLiveItem(selectedIndex).getDataInfo().getStreamType();
                showStreamSettingPopup();
            } else {
                ToastUtils.showText(getString(R.string.get_stream_info_fail));
            }
        } else if(event.eventType == 21) {
            // A zero result is reported as success and any other value as failure.
            if (event.result == 0) {
                ToastUtils.showTextRes(R.string.setting_success);
            } else {
                ToastUtils.showTextRes(R.string.setting_fail);
            }
        }
    }

    /**
     * Returns the drawer navigation id for this screen.
     */
    @Override
    protected int getNavigationId() {
        return R.id.nav_live_view;
    }

    /**
     * Supplies the layout inflated for this activity, which holds the views bound above.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_view;
    }

    /**
     * The method is left empty, so this activity supplies no injection of its own.
     */
    @Override
    protected void initInjector() {}
}
