/*
 * Routes EventBus events to a live-video grid activity on the main thread, and keeps its toolbars
 * in step with the tile states. Three handlers react to alarm/network events, per-tile
 * LiveItemEvents (selection, drag, swap, paging, channel picking) and StreamEvents (stream failure
 * retries and stops). All three share the playController tile grid and the indices selectedIndex,
 * lastFocusIndex and talkIndex, where -1 means none. Several paths refresh the toolbar by posting
 * a LiveItemEvent with type 465 back onto the bus, so each button pair (normal and full-screen) is
 * recomputed in one place.
 */
package com.dalverix.mvms.ui.live;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewGroup2;
import com.dalverix.mvms.adapter.TwoWayAudioAdapter;
import com.dalverix.mvms.player.StopPlayEvent;
import com.dalverix.mvms.player.PlayerManager;
import com.dalverix.mvms.player.StreamSwitchEvent;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.local.bean.LastPlayInfo;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.local.event.AlarmEvent;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.event.StreamEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.utils.DeviceHelper;
import com.dalverix.mvms.utils.ToastUtils;
import com.dalverix.mvms.utils.ScreenUtils;
import com.dalverix.mvms.utils.LogUtils;
import com.dalverix.mvms.utils.NetworkUtils;
import com.dalverix.mvms.utils.NetworkPrefs;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.LiveOverlayView;
import com.dalverix.mvms.widget.live.LiveViewItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveViewActivity extends BaseDrawerActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    /**
     * Holds the grid of LiveViewItem tiles; every index in the handlers below is a tile index
     * looked up through it.
     */
    LiveViewGroup2 playController;
    /**
     * Built on the first mobile-network warning and reused afterwards, so repeated events show the
     * same dialog instead of stacking new ones.
     */
    private MaterialDialog alertDialog;
    private TwoWayAudioAdapter audioHelper;
    private Handler delayHandler;
    @BindView(R.id.iv_full_ptz_white_light)
    ImageView mIvFullPtzWhiteLight;
    @BindView(R.id.iv_ptz_white_light)
    ImageView mIvPtzWhitLight;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    @BindView(R.id.tv_full_play_operate)
    TextView mTvFullPlayOperate;
    @BindView(R.id.tv_full_record_operate)
    TextView mTvFullRecordOperate;
    @BindView(R.id.tv_full_sound_operate)
    TextView mTvFullSoundOperate;
    @BindView(R.id.tv_full_stream_main)
    TextView mTvFullStreamMain;
    @BindView(R.id.tv_full_stream_sub)
    TextView mTvFullStreamSub;
    @BindView(R.id.tv_full_talk_operate)
    TextView mTvFullTalkOperate;
    @BindView(R.id.tv_full_zoom_operate)
    TextView mTvFullZoomOperate;
    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;
    @BindView(R.id.tv_play_operate)
    TextView mTvPlayOperate;
    @BindView(R.id.tv_quality_operate)
    TextView mTvQualityOperate;
    @BindView(R.id.tv_record_operate)
    TextView mTvRecordOperate;
    @BindView(R.id.tv_sound_operate)
    TextView mTvSoundOperate;
    @BindView(R.id.tv_stream_main)
    TextView mTvStreamMain;
    @BindView(R.id.tv_stream_sub)
    TextView mTvStreamSub;
    @BindView(R.id.tv_talk_operate)
    TextView mTvTalkOperate;
    @BindView(R.id.tv_zoom_operate)
    TextView mTvZoomOperate;
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;
    private LiveOverlayView overlayView;
    int currentPage = 0;
    /**
     * Index of the selected tile, -1 when none; events 701 and 702 treat -1 as matching any tile.
     */
    private int selectedIndex = -1;
    private boolean flagP = false;
    private boolean flagR = false;
    /**
     * Remembers which tile asked for a channel in event 689, before the channel picker is opened.
     */
    private int lastChannel = -1;
    private boolean flagC = false;
    private boolean controlsShown = false;
    private StreamAdapterParam streamParam = null;
    /**
     * Index of the tile with talk on, or -1; it follows tiles through swaps (808) and is cleared
     * when that tile stops (StreamEvent 3) or on AlarmEvent 10.
     */
    private int talkIndex = -1;

    /**
     * Tile whose sound should be on; when that tile reports event 265 without active audio,
     * startSound is called again for it.
     */
    private int lastFocusIndex = -1;

    /**
     * Hides the controls; event 545 removes any pending posting of it from messageHandler before
     * it toggles or hides the controls itself.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };

    private boolean audioPlaying = false;

    /**
     * Stops every tile whose device id matches, so all channels of one device stop together, then
     * refreshes the grid's play status once after the loop.
     */
    public void stopDevicePlay(int devId) {
        for (LiveViewItem item : playController.getItems()) {
            if (item.getDataInfo().getDevId() == devId) {
                item.stopPlay();
            }
        }
        playController.updatePlayStatus();
    }

    /**
     * alert msg, such as network error,etc.
     **/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlarmEvent evt) {
        // Event types without a case are ignored.
        switch (evt.eventType) {
            case 4:
                resetPlayback();
                break;
            case 2:
                if (NetworkUtils.getNetworkType(this).equals("disconnect")) {
                    LogUtils.info("[LiveViewActivity] network change, disconnect stream for no network");
                    // Tiles are only touched while the play-all button is selected, meaning
                    // playback was started.
                    if (mTvPlayOperate.isSelected()) {
                        for (LiveViewItem livePlayView : playController.getItems()) {
                            if (!livePlayView.hasChannel()) {
                                continue;
                            }
                            // The tile is marked with error code 100 and not streaming, and a stop
                            // task is queued, but its channel stays in place so a later reconnect
                            // can reopen it.
                            livePlayView.setPlayStreamErr(100);
                            livePlayView.setStreaming(false);
                            PlayerManager.getInstance().addTask(new StopPlayEvent(livePlayView.getDataInfo().getDevId(), livePlayView.getDataInfo().getChanId(), livePlayView.getIndex()));
                        }
                    }
                } else {
                    LogUtils.info("[LiveViewActivity] network change, reconnect stream");
                    if (mTvPlayOperate.isSelected()) {
                        // Stopping all play before connecting offline devices means every tile
                        // reconnects from a stopped state.
                        stopAllPlay();
                        connectOfflineDevices();
                    }
                }
                break;
            case 3:
                // The warning appears only while the preference is enabled; the callback below
                // turns it off, so later type 3 events skip the dialog.
                if (NetworkPrefs.isMobileWarningEnabled()) {
                    if (alertDialog == null) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                                .title(getString(R.string.warning))
                                .content(getString(R.string.live_net_mobile_warning))
                                .d(false)
                                .positiveText(R.string.yes)
                                .negativeText(R.string.no)
                                .u(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        NetworkPrefs.setMobileWarningEnabled(false);
                                    }
                                });
                        alertDialog = builder.build();
                    }
                    alertDialog.show();
                }
                break;
            case 5:
                refreshPlayState();
                break;
            case 8:
                // Clears flagP, which event 258 sets when it fills the view.
                flagP = false;
                break;
            case 9:
                lastFocusIndex = -1;
                break;
            case 10:
                talkIndex = -1;
                break;

        }
    }

    /**
     * LiveItemView 事件回调
     *
     * @see LiveItemEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LiveItemEvent event) {
        switch (event.eventType) {
            case 265:
                // Drops pending handler messages whose what code equals this tile index, since the
                // tile has now reported in.
                messageHandler.removeMessages(event.index);
                if (playController.getItem(event.index).needsRefresh()) {
                    playController.refreshItem(event.index);
                }
                // Posting 465 again refreshes the toolbar from the selected tile now that it has
                // reported.
                if (selectedIndex == event.index) {
                    EventBus.getDefault().post(new LiveItemEvent(465, selectedIndex));
                }
                // Restores sound and talk on the tiles that held them if their audio is not
                // active, for example after a reconnect.
                if (lastFocusIndex != -1 && !playController.getItem(lastFocusIndex).isAudioActive()) { // 焦点窗口开启声音
                    startSound(lastFocusIndex);
                }
                if (talkIndex != -1 && !playController.getItem(talkIndex).isAudioActive()) { // 焦点窗口开启对讲
                    startTalk(talkIndex);
                }

                break;
            case 465:
                // Selection refresh: the tile state is mirrored into both the normal and the
                // full-screen toolbar buttons.
                selectedIndex = event.index;
                playController.setSelectedItem(selectedIndex, true);
                mTvSoundOperate.setSelected(playController.isSoundOn(selectedIndex));
                mTvFullSoundOperate.setSelected(playController.isSoundOn(selectedIndex));
                LiveViewItem playView = playController.getItem(selectedIndex);
                if(playView != null) {
                    LiveViewInfo info = playView.getDataInfo();
                    mTvTalkOperate.setSelected(playController.isTalkOn(selectedIndex) || playController.isDeviceTalking(info.getDevId()));
                    mTvFullTalkOperate.setSelected(playController.isTalkOn(selectedIndex) || playController.isDeviceTalking(info.getDevId()));

                    // Type 0 selects the main-stream buttons and type 1 the sub-stream ones; any
                    // other value leaves both unselected.
                    int streamType = playView.getStreamType();
                    mTvStreamMain.setSelected(streamType == 0);
                    mTvStreamSub.setSelected(streamType == 1);
                    mTvFullStreamMain.setSelected(streamType == 0);
                    mTvFullStreamSub.setSelected(streamType == 1);
                }
                mTvRecordOperate.setSelected(playController.isRecording(selectedIndex));
                mTvFullRecordOperate.setSelected(playController.isRecording(selectedIndex));
                mTvZoomOperate.setSelected(playController.isZoomed(selectedIndex));
                mTvFullZoomOperate.setSelected(playController.isZoomed(selectedIndex));
                // An open quality panel is closed when the newly selected tile is invalid for it.
                if ((mTvQualityOperate.isSelected()) && isCurrentItemInvalid()) {
                	toggleQualityPanel(false);
                }
                refreshControls();
                break;
            case 658:
                ToastUtils.show(R.string.live_bad_network_tip);
                break;
            case 545:
                // Acts only in full screen: index -1 toggles the controls, and any other index
                // hides them.
                if (mViewPager.isFullScreen()) {
                    messageHandler.removeCallbacks(autoHideRunnable);
                    if (event.index == -1) {
                        toggleControlsVisibility();
                    } else {
                        setControlsVisible(false);
                    }
                }
                break;
            case 703:
                playController.dragLayout.setDragViewBcakground();
                break;
            case 657: {
                LiveViewItem playview = playController.getItem(event.index);
                if (playview != null) {
                    DeviceHelper.getInstance().onItemDragStart(event.index, playview.getDataInfo().getDevId());
                }
                break;
            }
            case 645: {
                playController.onItemDrag(event.index, event.newIndex);
                break;
            }
            case 652:
                // Here newIndex carries the new stream type, not a tile index; the quality options
                // are rebuilt only if the panel is open for this same tile.
                playController.getItem(event.index).getDataInfo().setStreamType(event.newIndex);
                if(mTvQualityOperate.isSelected() && selectedIndex == event.index) {
                    refreshQualityOptions();
                }
                break;
            case 685:
                LiveViewItem item = playController.getItem(event.index);
                // Reopens one tile's stream; it does nothing if the tile is empty or its device no
                // longer exists.
                if (item == null || !item.hasChannel()) {
                    return;
                }
                Device dev = DeviceMagDao.getDevice(item.getDataInfo().getDevId());
                if(dev == null) {
                    return;
                }
                int mDevType = dev.getType();
                // Devices for which isStDevice is false get their retry stopped first, so the
                // fresh request below does not overlap a running retry.
                if (!DeviceMagDao.isStDevice(mDevType)) {
                    DeviceHelper.getInstance().stopRetry(item.getDataInfo().getDevId(), item.getDataInfo().getChanId(), 0);
                }
                // The old stream is stopped and its render closed before reopening; a ready device
                // gets a direct stream request, otherwise the tile is flagged for a status check
                // and device info is queried.
                PlayerManager.getInstance().addTask(new StopPlayEvent(item.getDataInfo().getDevId(), item.getDataInfo().getChanId(), item.getIndex()));
                item.closeRender();
                if (item.isDeviceReady()) {
                    DeviceHelper.getInstance().requestStream(item.getDataInfo().getDevId(), item.getDataInfo().getChanId(), 0, 0);
                } else {
                    item.setIsCheckDeviceStatus(true);
                    item.setIsPlaySpecial(false);
                    DeviceHelper.getInstance().queryDeviceInfo(item.getDataInfo().getDevId(), 1);
                }
                break;
            case 689:
                // Repeated fast clicks and index -1 are ignored; the picker gets request code 527
                // and, while playing, the channels already playing.
                if (ScreenUtils.isFastClick()) {
                    return;
                }
                if (event.index == -1) {
                    return;
                }
                lastChannel = event.index;
                if (mTvPlayOperate.isSelected()) {
                    LiveChannelActivity.start(this, 527, playController.getPlayingChannels(), true);
                } else {
                    LiveChannelActivity.start(this, 527, null, true);
                }
                break;
            case 679:
                showPtzMoveView(event.index,0);
                break;
            case 665:
                playController.moveChannel(event.index, event.newIndex);
                break;
            case 675:
                playController.onItemUpdate(event.index, event.newIndex);
                break;
            case 688:
                // Reads the white light state from the selected tile and mirrors it into both
                // white light icons.
                boolean ptzWhiteLightStatus = playController.getItem(selectedIndex).getPtzWhiteLightStatus();
                mIvPtzWhitLight.setSelected(ptzWhiteLightStatus);
                mIvFullPtzWhiteLight.setSelected(ptzWhiteLightStatus);
                break;
            case 700:
                // Index 0 disables paging; any other value enables it.
                mViewPager.setCanScroll(event.index == 0 ? false : true);
                break;
            case 701:
                // Refreshes the toolbar only when the event concerns the selected tile, or when
                // none is selected.
                if (event.index == selectedIndex || selectedIndex == -1) {
                    EventBus.getDefault().post(new LiveItemEvent(465, selectedIndex));
                }
                break;
            case 702:
                if (event.index == selectedIndex || selectedIndex == -1) {
                    mTvRecordOperate.setSelected(false);
                    mTvFullRecordOperate.setSelected(false);
                }
                break;
            case 808:
                // Swap of two tiles: the selection moves to newIndex, and focus and talk follow
                // their tiles. For example, swapping 2 and 5 with lastFocusIndex 5 and talkIndex 2
                // gives lastFocusIndex 2 and talkIndex 5.
                FavoriteMagDao.cleanPlayingIndex();  //清除播放锁定
                selectedIndex = event.newIndex;// 选中状态交换
                if (lastFocusIndex != -1) {
                    if (lastFocusIndex == event.index) {
                        lastFocusIndex = event.newIndex;
                    } else if(lastFocusIndex == event.newIndex) {
                        lastFocusIndex = event.index;
                    }
                }
                if (talkIndex != -1) {
                    if (talkIndex == event.index) {
                        talkIndex = event.newIndex;
                    } else if(talkIndex == event.newIndex) {
                        talkIndex = event.index;
                    }
                }
                playController.swapItems(event.index, event.newIndex);
                break;
            case 258:
                // Outside view mode 3 the view is filled from this tile and flagP is set. The page
                // follows from the page size: index 10 with 4 tiles per page gives page 10/4 = 2.
                if (playController.getViewMode() != 3) {
                    flagP = true;
                    playController.fillView(event.index);
                }
                FavoriteMagDao.cleanPlayingIndex();
                selectedIndex = event.index;
                EventBus.getDefault().post(new LiveItemEvent(465, selectedIndex));
                currentPage = event.index / playController.getPageSize();
                applyStreamStates();
                break;
            case 655:
                    // Passes both values of the event to changeView.
                    playController.changeView(event.index,event.newIndex);
                break;
            case 128:
                // The guide text is 1-based: page index 1 of 4 pages shows "2/4".
                currentPage = event.index;
                mViewPager.setCurrentItem(currentPage, false);
                mTvPageGuide.setText((event.index + 1) + "/" + playController.getPageCount());
                mTvFullPageGuide.setText((event.index + 1) + "/" + playController.getPageCount());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StreamEvent event) {
        switch (event.eventType) {
            case 1:
                // Type 1 with a nonzero result is a stream failure; result 0 needs no handling.
                if(event.result != 0) {
                    LiveViewItem item = playController.getItem(event.index);
                    if(item == null) {
                        return;
                    }
                    // A tile that is no longer streaming only releases its render and is not
                    // retried.
                    if(!item.isStreamActive()) {
                        item.releaseRender();
                        return;
                    }
                    // If the device was removed, the render is released and no reconnect is tried.
                    Device connecDeviceBean = DeviceMagDao.getDevice(item.getDataInfo().getDevId());
                    if (connecDeviceBean == null) {
                        item.releaseRender();
                        return;  // 设备都被移除了, 不需要重连
                    }
                    // Result -1401 ends retrying: the tile gets error code 2 and is set not
                    // streaming, and devices for which isStDevice is false also stop retrying.
                    if (event.result == -1401) {
                        item.releaseRender();
                        item.setPlayStreamErr(2);
                        item.setStreaming(false);
                        if (!DeviceMagDao.isStDevice(connecDeviceBean.getType())) {
                            DeviceHelper.getInstance().stopRetry(item.getDataInfo().getDevId(), item.getDataInfo().getChanId(), 0);
                        }
                    } else {
                        // Retry ladder by try count. At count 0 the same stream type is requested
                        // again. At count 1, a special-play tile on sub stream 1 switches to main
                        // stream 0. After that it falls through to a full reconnect.
                        if (item.getTryStreamCount() < 1) {
                            item.setTryStreamCount();
                            PlayerManager.getInstance().addTask(new StreamSwitchEvent(item.getDataInfo().getDevId(), item.getDataInfo().getChanId(), item.getIndex(), item.getStreamType(), item.getPlayView()));
                            return;
                        }
                        if (item.getIsPlaySpecial() && item.getStreamType() == 1 && item.getTryStreamCount() < 2) {
                            item.setTryStreamCount();
                            boolean fisheyeSpecial = false;
                            if (DeviceMagDao.isFisheyeDevice(connecDeviceBean.getModel())) {
                                int fisheyeCorrect = connecDeviceBean.getFisheyeCorrect();
                                int fisheyeDisplay = connecDeviceBean.getFisheyeDisplay();
                                // A fisheye device with correction 0 and display mode 4 to 7 stays
                                // on its sub stream and falls through to reconnect instead of
                                // switching.
                                if (fisheyeCorrect == 0 && (fisheyeDisplay == 4 || fisheyeDisplay == 5 || fisheyeDisplay == 6 || fisheyeDisplay == 7)) {
                                    fisheyeSpecial = true;
                                }
                            }
                            if (!fisheyeSpecial) {
                                item.setIsChangeToMainStrem(true);
                                // Devices for which isStDevice is true switch through a
                                // PlayerManager task; others switch through DeviceHelper, whose
                                // last argument is 1 for a special stream.
                                if (DeviceMagDao.isStDevice(connecDeviceBean.getType())) {
                                    PlayerManager.getInstance().addTask(new StreamSwitchEvent(item.getDataInfo().getDevId(),
                                            item.getDataInfo().getChanId(), item.getIndex(), 0, item.getPlayView()));
                                } else {
                                    DeviceHelper.getInstance().switchStream(item.getDataInfo().getDevId(), item.getDataInfo().getChanId(), 0, item.isSpecialStream() ? 1 : 0);
                                }
                                return;
                            }
                        }
                        // Once the ladder falls through, the main-stream switch flag is cleared so
                        // the next failure is not treated as part of that switch.
                        if (item.getIsChangeToMainStrem()) {
                            item.setIsChangeToMainStrem(false);
                        }
                        if(!item.isStreamActive()) {
                            item.releaseRender();
                            return;
                        }
                        LogUtils.info("[LiveViewActivity] device[id=" + item.getDataInfo().getDevId()
                                + ", chnId=" + item.getDataInfo().getChanId() + "] reconnect !!! try count is : " + item.getTryCount());
                        // A ready device is asked for the stream again at once. Otherwise a device
                        // info query runs after 3000 ms.
                        if (item.isDeviceReady()) {
                            if (!DeviceMagDao.isStDevice(connecDeviceBean.getType())) {
                                DeviceHelper.getInstance().stopRetry(item.getDataInfo().getDevId(), item.getDataInfo().getChanId(), 0);
                            }
                            DeviceHelper.getInstance().requestStream(item.getDataInfo().getDevId(), item.getDataInfo().getChanId(), 0, 0);
                        } else {
                            // This Handler uses the main thread's looper because the subscriber
                            // runs on MAIN. The tile's activity is checked again because it may
                            // have stopped during the 3000 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!item.isStreamActive()) {
                                        item.releaseRender();
                                        return;
                                    }
                                    item.setIsCheckDeviceStatus(true);
                                    DeviceHelper.getInstance().queryDeviceInfo(item.getDataInfo().getDevId(), 1);
                                }
                            }, 3000);
                        }
                    }
                }
                break;
            case 3:
                // Stop of one tile: a stop task is queued, retries are ended for devices for which
                // isStDevice is false, and message 10119 carrying the device id is sent to
                // messageHandler after 500 ms.
                PlayerManager.getInstance().addTask(new StopPlayEvent(event.devId, event.chanId, event.index));
                Device connecDeviceBean = DeviceMagDao.getDevice(event.devId);
                if (connecDeviceBean != null) {
                    if (!DeviceMagDao.isStDevice(connecDeviceBean.getType())) {
                        DeviceHelper.getInstance().stopRetry(event.devId, event.chanId, 0);
                    }
                }
                Message message = new Message();
                message.what = 10119;
                message.arg1 = event.devId;
                messageHandler.sendMessageDelayed(message, 500);
                // The current layout is saved as JSON for later restore; view mode 1 is stored as
                // the grid's layout mode instead.
                LastPlayInfo info = new LastPlayInfo(playController.getViewMode(), playController.getChannels());
                if (info.viewMode == 1) {
                    info.viewMode = playController.getLayoutMode();
                }
                NetworkPrefs.setLastPlayInfo(com.alibaba.fastjson.JSON.toJSONString(info));
                if (mTvQualityOperate.isSelected()) {
                toggleQualityPanel(false);
            	}
                FavoriteMagDao.cleanPlayingIndex();  //清除播放锁定
                playController.updatePlayStatus();
                // If the stopped tile held sound focus the play state is refreshed; if it held
                // talk, talk is stopped, both talk buttons are cleared and talkIndex is reset.
                if (event.index == lastFocusIndex) {
                    refreshPlayState();
                }
                if (event.index == talkIndex) {
                    playController.getItem(talkIndex).stopTalk();
                    mTvTalkOperate.setSelected(false);
                    mTvFullTalkOperate.setSelected(false);
                    talkIndex = -1;
                }
                // When no tile plays any more, both play-all buttons return to "startAll" and
                // PlayerManager is told playback ended.
                if (!playController.hasPlaying()) {
                    mTvPlayOperate.setSelected(false);
                    mTvFullPlayOperate.setSelected(false);
                    mTvPlayOperate.setText(getString(R.string.startAll));
                    mTvFullPlayOperate.setText(getString(R.string.startAll));
                    PlayerManager.getInstance().setPlaying(false);
                }
                refreshControls();
                break;
        }
    }
}
