package com.dalverix.mvms.ui.playback.main;
import android.Manifest;
import android.content.res.Configuration;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.view.ConfigResultView;
import com.dalverix.mvms.view.DeviceRefreshView;
import com.dalverix.mvms.view.PlaybackView;
import com.dalverix.mvms.view.SplitPlayView;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.StorageUtils;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.engine.SlotTaskExecutor;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.TranscodingInfo;
import com.dalverix.mvms.local.event.PlaybackEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.ui.playback.channel.PlaybackChannelActivity;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.SimpleButton;
import com.dalverix.mvms.widget.live.LiveViewItem;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;
import org.greenrobot.eventbus.EventBus;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * PlaybackActivity - 回放界面
 */
public class PlaybackActivity extends BaseDrawerActivity
        implements DeviceRefreshView, PlaybackView, SplitPlayView, ConfigResultView, View.OnClickListener {

    // ==================== 静态变量 ====================
    private static int DEFAULT_SPEED_LEVEL = 2;

    // ==================== UI - 分屏 ====================
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;

    // ==================== UI - 鱼眼控制 ====================
    @BindView(R.id.iv_1P1R_operate)
    ImageView mIvFishEye1P1R;
    @BindView(R.id.iv_1P4R_operate)
    ImageView mIvFishEye1P4R;
    @BindView(R.id.iv_1P6R_operate)
    ImageView mIvFishEye1P6R;
    @BindView(R.id.iv_1P_operate)
    ImageView mIvFishEye1P;
    @BindView(R.id.iv_2P_operate)
    ImageView mIvFishEye2P;
    @BindView(R.id.iv_4R_operate)
    ImageView mIvFishEye4R;
    @BindView(R.id.iv_1O3R_operate)
    ImageView mIvFishEye1O3R;
    @BindView(R.id.iv_1O8R_operate)
    ImageView mIvFishEye1O8R;
    @BindView(R.id.iv_1P1R_wall_operate)
    ImageView mIvFishEye1P1RWall;
    @BindView(R.id.iv_1P4R_wall_operate)
    ImageView mIvFishEye1P4RWall;
    @BindView(R.id.iv_1P_wall_operate)
    ImageView mIvFishEye1PWall;
    @BindView(R.id.iv_1O_operate)
    ImageView mIvFishEye1O;
    @BindView(R.id.iv_ceiling_operate)
    ImageView mIvFishEyeCeiling;
    @BindView(R.id.iv_flat_operate)
    ImageView mIvFishEyeFlat;
    @BindView(R.id.iv_wall_operate)
    ImageView mIvFishEyeWall;

    @BindView(R.id.ll_mode_bar)
    LinearLayout mLlModeBar;
    @BindView(R.id.iv_view_mode_1)
    ImageView mIvViewMode1;
    @BindView(R.id.iv_view_mode_4)
    ImageView mIvViewMode4;
    @BindView(R.id.iv_view_mode_4s)
    ImageView mIvViewMode4s;
    @BindView(R.id.iv_view_mode_9)
    ImageView mIvViewMode9;
    @BindView(R.id.ll_fish_eye_display_bar)
    LinearLayout mLlFishEyeDisplayBar;
    @BindView(R.id.ll_fish_eye_display_bar_wall)
    LinearLayout mLlFishEyeDisplayBarWall;
    @BindView(R.id.ll_fish_eye_installation_bar)
    LinearLayout mLlFishEyeInstallationBar;
    @BindView(R.id.ll_full_fish_eye_display_bar)
    LinearLayout mLlFullFishEyeDisplayBar;
    @BindView(R.id.ll_full_fish_eye_display_bar_wall)
    LinearLayout mLlFullFishEyeDisplayBarWall;
    @BindView(R.id.ll_full_fish_eye_installation_bar)
    LinearLayout mLlFullFishEyeInstallationBar;
    @BindView(R.id.sb_display_mode)
    SimpleButton mSbDisplayMode;
    @BindView(R.id.sb_full_display_mode)
    SimpleButton mSbFullDisplayMode;
    @BindView(R.id.sb_full_installation_mode)
    SimpleButton mSbFullInstallationMode;
    @BindView(R.id.sb_installation_mode)
    SimpleButton mSbInstallationMode;

    // ==================== UI - 底部工具栏 ====================
    private RecyclerView channelRecycler;
    private ImageView playButton;
    private ImageView fileIconFull;
    private ImageView speedButton;
    private ImageView fisheyeButton;

    // ==================== UI - 时间轴倍率 ====================
    private LinearLayout controlBar;
    private SeekBar speedSeekBar;

    // ==================== 对话框 ====================
    MaterialDialog loadingDialog;

    // ==================== Adapter ====================
    private LiveViewPagerAdapter pagerAdapter;

    // ==================== 分屏相关变量 ====================
    private ArrayList<LiveViewInfo> liveViewList;
    private ImageView audioButton2;

    // ==================== 状态变量 ====================
    private boolean autoPlayEnabled = true;
    private boolean isLocked = false;
    private boolean isConfigChanging = false;
    /**
     * -1 means no index has been recorded yet.
     */
    private int lastSelectedIndex = -1;
    private boolean isFullScreen;

    // ==================== 鱼眼相关变量 ====================
    private static boolean isFisheyeMode = false;

    // ==================== 页码相关 ====================
    private int currentPage = 0;
    /**
     * Static, like isFisheyeMode. It keeps the last split count across instances and starts at 4.
     */
    private static int splitCount = 4;
    /**
     * -1 means no channel is selected. The speed buttons do nothing in that state.
     */
    private int currentChannel = -1;

    // ==================== TextView ====================
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView currentTimeText;

    // ==================== UI Controls ====================
    private ImageView audioButton;

    private ImageView ivAudioToggle;

    // ==================== 全屏控制栏按钮 ====================
    private ImageView fullScreenAudioIcon;
    private ImageView playButton2;
    private ImageView ivLayoutOperate;

    // ==================== Speed Control ====================
    int seekProgress;

    // ==================== Popup ====================
    private PopupWindow popupWindow;

    // ==================== 布局变化监听器 ====================
    private OrientationEventListener orientationListener;

    // ==================== Channel Data ====================
    private LiveViewInfo selectedLiveView;
    private TranscodingInfo selectedTranscoding;
    private TranscodingInfo transcodingConfig;

    private TextView bitrateLabel;
    private FrameLayout bitrateLayout;

    private TextView frameRateParamText;

    // ==================== Dialog ====================
    private MaterialDialog progressDialog;

    // ==================== Other Data ====================
    private LiveViewInfo currentLiveView;

    // ==================== butterknife ====================
    @OnClick({2131296694, 2131296624, 2131296636, 2131296627, 2131296716, 2131296649, 2131296738, 2131296661,
            2131296748, 2131296751, 2131296750, 2131296665, 2131296668, 2131296667, 2131296736, 2131296735, 2131296733,
            2131296731, 2131296732, 2131296660, 2131296659, 2131296657, 2131296655, 2131296656, 2131296654, 2131296984,
            2131296981, 2131296595, 2131296753, 2131296607, 2131296577, 2131296584, 2131296586, 2131296587, 2131296574,
            2131296579, 2131296581, 2131296583, 2131296576, 2131296578, 2131296585, 2131296588, 2131296575, 2131296580,
            2131296582, 2131296983, 2131296982, 2131296626, 2131296670, 2131296634, 2131296611, 2131296618, 2131296620,
            2131296621, 2131296608, 2131296613, 2131296615, 2131296617, 2131296610, 2131296612, 2131296619, 2131296622,
            2131296609, 2131296614, 2131296616, 2131296631, 2131296752, 2131296669, 2131296806, 2131296793})
    public void onViewClicked(View view) {
        // A click that ends a drag only cancels the drag. A click while the view animates is
        // dropped, so neither reaches the switch below.
        if (pagerAdapter.currentGroup.getIsDrag()) {
            pagerAdapter.currentGroup.resetDrag();
            return;
        }
        if (pagerAdapter.currentGroup.getIsAnimatorRunning()) {
            return;
        }
        // Every accepted click restarts the auto-hide timer, as long as the pager wants its
        // controls hidden.
        if (mViewPager.needsHideControls()) {
            scheduleHideControls();
        }
        switch (view.getId()) {

            // The normal and full-screen buttons share each case. Selection is kept only on the
            // normal-bar ImageView, and each mode is applied only when its button is not already
            // selected. This way a second tap never re-applies the mode.
            case R.id.iv_1P_wall_operate: // 1P(wall)
            case R.id.iv_full_1P_wall_operate:
                if (!mIvFishEye1PWall.isSelected()) {
                    pagerAdapter.getLiveViewItem(currentChannel).setDisplayMode("1W");
                    updateFishEyeSelection(mIvFishEye1PWall);
                }
                break;

            case R.id.iv_1P_operate: // 1P
            case R.id.iv_full_1P_operate:
                if (!mIvFishEye1P.isSelected()) {
                    pagerAdapter.getLiveViewItem(currentChannel).setDisplayMode("1P");
                    updateFishEyeSelection(mIvFishEye1P);
                }
                break;

            case R.id.iv_1O_operate: // 1O
            // The wall-bar 1O button falls through to the same "1O" mode and the same selected
            // view as the ceiling/flat bar.
            case R.id.iv_1O_wall_operate:
            case R.id.iv_full_1O_operate:
            case R.id.iv_full_1O_wall_operate:
                if (!mIvFishEye1O.isSelected()) {
                    pagerAdapter.getLiveViewItem(currentChannel).setDisplayMode("1O");
                    updateFishEyeSelection(mIvFishEye1O);
                }
                break;

            case R.id.iv_1P1R_operate: // 1P1R
            case R.id.iv_full_1P1R_operate:
                if (!mIvFishEye1P1R.isSelected()) {
                    pagerAdapter.getLiveViewItem(currentChannel).setDisplayMode("1P1R");
                    updateFishEyeSelection(mIvFishEye1P1R);
                }
                break;

            case R.id.iv_1P1R_wall_operate: // 1P1R(wall)
            case R.id.iv_full_1P1R_wall_operate:
                if (!mIvFishEye1P1RWall.isSelected()) {
                    // The wall variants are picked by orientation at tap time: "_V" in portrait
                    // and "_H" otherwise. Rotating afterwards does not re-apply the mode here.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        pagerAdapter.getLiveViewItem(currentChannel).setDisplayMode("1W1R_V");
                    } else {
                        pagerAdapter.getLiveViewItem(currentChannel).setDisplayMode("1W1R_H");
                    }
                    updateFishEyeSelection(mIvFishEye1P1RWall);
                }
                break;

            case R.id.iv_1P4R_operate: // 1P4R
            case R.id.iv_full_1P4R_operate:
                if (!mIvFishEye1P4R.isSelected()) {
                    pagerAdapter.getLiveViewItem(currentChannel).setDisplayMode("1P4R");
                    updateFishEyeSelection(mIvFishEye1P4R);
                }
                break;

            case R.id.iv_1P4R_wall_operate: // 1P4R(wall)
            case R.id.iv_full_1P4R_wall_operate:
                if (!mIvFishEye1P4RWall.isSelected()) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        pagerAdapter.getLiveViewItem(currentChannel).setDisplayMode("1W4R_V");
                    } else {
                        pagerAdapter.getLiveViewItem(currentChannel).setDisplayMode("1W4R_H");
                    }
                    updateFishEyeSelection(mIvFishEye1P4RWall);
                }
                break;

            case R.id.iv_1P6R_operate: // 1P6R
            case R.id.iv_full_1P6R_operate:
                if (!mIvFishEye1P6R.isSelected()) {
                    pagerAdapter.getLiveViewItem(currentChannel).setDisplayMode("1P6R");
                    updateFishEyeSelection(mIvFishEye1P6R);
                }
                break;

            case R.id.iv_1O8R_operate: // 1O8R
            case R.id.iv_full_1O8R_operate:
                if (!mIvFishEye1O8R.isSelected()) {
                    pagerAdapter.getLiveViewItem(currentChannel).setDisplayMode("1O8R");
                    updateFishEyeSelection(mIvFishEye1O8R);
                }
                break;

            case R.id.iv_1O3R_operate: // 1O3R
            case R.id.iv_1O3R_wall_operate:
            case R.id.iv_full_1O3R_operate:
            case R.id.iv_full_1O3R_wall_operate:
                if (!mIvFishEye1O3R.isSelected()) {
                    pagerAdapter.getLiveViewItem(currentChannel).setDisplayMode("1O3R");
                    updateFishEyeSelection(mIvFishEye1O3R);
                }
                break;

            case R.id.iv_4R_operate: // 4R
            case R.id.iv_4R_wall_operate:
            case R.id.iv_full_4R_operate:
            case R.id.iv_full_4R_wall_operate:
                if (!mIvFishEye4R.isSelected()) {
                    pagerAdapter.getLiveViewItem(currentChannel).setDisplayMode("4R");
                    updateFishEyeSelection(mIvFishEye4R);
                }
                break;

            case R.id.iv_2P_operate: // 2P
            case R.id.iv_full_2P_operate:
                if (!mIvFishEye2P.isSelected()) {
                    pagerAdapter.getLiveViewItem(currentChannel).setDisplayMode("2P");
                    updateFishEyeSelection(mIvFishEye2P);
                }
                break;

            case R.id.iv_view_mode_1:
            case R.id.iv_full_view_mode_1:
                // The value passed to setViewMode is a mode code, not always a pane count. The
                // single-view button passes 3 and the 4s button passes 5.
                if (!mIvViewMode1.isSelected()) setViewMode(3, true);
                break;

            case R.id.iv_view_mode_4:
            case R.id.iv_full_view_mode_4:
                if (!mIvViewMode4.isSelected()) {
                    setViewMode(4, true);
                    // Only the 4 and 9 layouts restart the playback search, and only in full
                    // screen.
                    if (isFullScreen) {
                        startPlaybackSearch();
                    }
                }
                break;

            case R.id.iv_view_mode_4s:
            case R.id.iv_full_view_mode_4s:
                if (!mIvViewMode4s.isSelected()) {
                    setViewMode(5, true);
                }
                break;

            case R.id.iv_view_mode_9:
            case R.id.iv_full_view_mode_9:
                if (!mIvViewMode9.isSelected()) {
                    setViewMode(9, true);
                    if (isFullScreen) {
                        startPlaybackSearch();
                    }
                }
                break;

            case R.id.iv_split_play:
            case R.id.iv_full_split_play:
                AppUtils.logInfo(this, "split play");
                LiveViewItem item = pagerAdapter.getLiveViewItem(currentChannel);
                // Split play needs a valid current channel that is not already in split play.
                if (!isCurrentChannelValid() || item.isSplitPlay()) {
                    break;
                }
                // 鱼眼菜单已打开时先关闭
                if (fisheyeButton.isSelected()) {
                    toggleFishEye(false);
                }
                // The loading dialog stays up while SplitPlayTask runs on its own thread below.
                showLoadingDialog(getString(R.string.operating));

                // Builds the search window for the whole local day of the channel's playback time.
                // MILLISECOND is not cleared, so both bounds keep the sub-second part of that
                // time.
                Calendar startCal = new GregorianCalendar();
                startCal.setTimeInMillis(pagerAdapter.getLiveViewInfo(currentChannel)
                        .getPlaybackTime());
                startCal.set(Calendar.HOUR_OF_DAY, 0);
                startCal.set(Calendar.MINUTE, 0);
                startCal.set(Calendar.SECOND, 0);
                long startTime = startCal.getTimeInMillis();
                // 当天 23:59:59
                startCal.setTimeInMillis(startCal.getTimeInMillis() + 86399000L);
                long endTime = startCal.getTimeInMillis();

                final LiveViewInfo splitChannel = item.getDataInfo();
                // The split target copies only device, channel, name, index and stream type, not
                // the playback start and end times.
                LiveViewInfo splitInfo = new LiveViewInfo(splitChannel.getDevId(), splitChannel.getChanId(),
                        splitChannel.getName(), splitChannel.getIndex(), splitChannel.getStreamType());
                TranscodingInfo transcodingInfo = item.getTranscodingInfo();
                // Marks the transcoding settings handed to the split task as split.
                transcodingInfo.isSplit = 1;

                // The list is reused between taps and emptied first, so it holds only the channels
                // playing at this moment.
                if (liveViewList != null) {
                    liveViewList.clear();
                } else {
                    liveViewList = new ArrayList<>();
                }
                // This snapshot must run before stopAllPlayback below, because the loop keys on
                // isPlaying(). Each entry keeps its playback start and end times.
                for (int i = 0; i < pagerAdapter.getLiveViewItemCount(); i++) {
                    if (pagerAdapter.getLiveViewItem(i).isPlaying()) {
                        LiveViewInfo listItem = pagerAdapter.getLiveViewItem(i).getDataInfo();
                        LiveViewInfo info = new LiveViewInfo(listItem.getDevId(),
                                listItem.getChanId(), listItem.getName(), listItem.getIndex(), listItem.getStreamType());
                        info.setPlaybackStartTime(listItem.getPlaybackStartTime());
                        info.setPlaybackEndTime(listItem.getPlaybackEndTime());
                        liveViewList.add(info);
                    }
                }
                resetPlaybackState();
                pagerAdapter.stopAllPlayback();
                // The isRegistered guard keeps a repeat tap from unregistering twice. While split
                // play runs, this activity receives no EventBus events.
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                new Thread(new SplitPlayTask(this, item, splitInfo, transcodingInfo, startTime, endTime))
                        .start();
                break;

            case R.id.ll_split_time_select:
            case R.id.ll_full_split_time_select:
                AppUtils.logInfo(this, "split time select");
                showSplitTimePopup();
                break;

            case R.id.iv_quick_live_play:
            case R.id.iv_full_quick_play:
                AppUtils.logInfo(this, "quick live play");
                showLoadingDialog(getString(R.string.operating));
                resetPlaybackState();
                pagerAdapter.stopAllPlayback();
                // The do-while sleeps at least once, so switching to live always waits 500 ms or
                // more. It then polls every 500 ms until SlotTaskExecutor is idle. An interrupt is
                // only logged and the loop keeps waiting.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 等待所有播放任务完成后关闭等待对话框
                        do {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (!SlotTaskExecutor.getInstance().isIdle());
                        // The dialog dismissal and the launch must run on the UI thread, not on
                        // this worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog(loadingDialog);
                                LiveViewActivity.launch(PlaybackActivity.this);
                            }
                        });
                    }
                }).start();
                break;

            // Install mode codes: ceiling 0, flat 1, wall 2. Changing the mount always resets the
            // display to "1O" and moves the display selection to that button. This keeps the bar
            // from showing a mode left over from the previous mount.
            case R.id.iv_ceiling_operate: // 顶装
            case R.id.iv_full_ceiling_operate:
                if (!mIvFishEyeCeiling.isSelected()) {
                    pagerAdapter.getLiveViewItem(currentChannel).setInstallMode(0);
                    pagerAdapter.getLiveViewItem(currentChannel).setDisplayMode("1O");
                    updateMountSelection(mIvFishEyeCeiling);
                    updateFishEyeSelection(mIvFishEye1O);
                }
                break;

            case R.id.iv_wall_operate: // 壁装
            case R.id.iv_full_wall_operate:
                if (!mIvFishEyeWall.isSelected()) {
                    pagerAdapter.getLiveViewItem(currentChannel).setInstallMode(2);
                    pagerAdapter.getLiveViewItem(currentChannel).setDisplayMode("1O");
                    updateMountSelection(mIvFishEyeWall);
                    updateFishEyeSelection(mIvFishEye1O);
                }
                break;

            case R.id.iv_flat_operate: // 地装
            case R.id.iv_full_flat_operate:
                if (!mIvFishEyeFlat.isSelected()) {
                    pagerAdapter.getLiveViewItem(currentChannel).setInstallMode(1);
                    pagerAdapter.getLiveViewItem(currentChannel).setDisplayMode("1O");
                    updateMountSelection(mIvFishEyeFlat);
                    updateFishEyeSelection(mIvFishEye1O);
                }
                break;

            // Speed levels sent to the item: 0 normal, 1 for 2x, 2 for 4x, -1 for 1/2x, -2 for
            // 1/4x. The only guard is currentChannel != -1.
            case R.id.iv_speed_normal: // 正常速度
            case R.id.iv_full_speed_normal:
                if (currentChannel != -1) {
                    pagerAdapter.getLiveViewItem(currentChannel).setPlaySpeed(0);
                    updateSpeedButtons(0);
                }
                break;
            case R.id.iv_speed_fast_2x: // 2倍速
            case R.id.iv_full_speed_fast_2x:
                if (currentChannel != -1) {
                    pagerAdapter.getLiveViewItem(currentChannel).setPlaySpeed(1);
                    updateSpeedButtons(1);
                }
                break;
            case R.id.iv_speed_fast_4x: // 4倍速
            case R.id.iv_full_speed_fast_4x:
                if (currentChannel != -1) {
                    pagerAdapter.getLiveViewItem(currentChannel).setPlaySpeed(2);
                    updateSpeedButtons(2);
                }
                break;
            case R.id.iv_speed_slow_2x: // 1/2倍速
            case R.id.iv_full_speed_slow_2x:
                if (currentChannel != -1) {
                    pagerAdapter.getLiveViewItem(currentChannel).setPlaySpeed(-1);
                    updateSpeedButtons(-1);
                }
                break;
            case R.id.iv_speed_slow_4x: // 1/4倍速
            case R.id.iv_full_speed_slow_4x:
                if (currentChannel != -1) {
                    pagerAdapter.getLiveViewItem(currentChannel).setPlaySpeed(-2);
                    updateSpeedButtons(-2);
                }
                break;
            // Zoom needs a valid channel that is actually playing. Otherwise a toast is shown.
            case R.id.iv_zoom_operate:
            case R.id.iv_full_zoom_operate:
                AppUtils.logInfo(this, "zoom");
                if (!isCurrentChannelValid()) {
                    break;
                }
                if (!pagerAdapter.isPlaying(currentChannel)) {
                    ToastUtils.showToastRes(R.string.live_play_failed);
                    break;
                }
                toggleZoom();

                break;
            case R.id.iv_transcoding_operate:
            case R.id.iv_full_transcoding_operate:
                AppUtils.logInfo(this, "transcoding");
                if (!isCurrentChannelValid()) {
                    break;
                }
                if (pagerAdapter.canTranscode(currentChannel)) {
                    // 显示转码弹框
                    showTranscodingPopup();
                }
                break;
            case R.id.iv_capture_operate:
            case R.id.iv_full_capture_operate:
                AppUtils.logInfo(this, "capture");
                if (!isCurrentChannelValid()) {
                    break;
                }
                // Capture needs the bit with value 8 in the device permission mask. If no device
                // is found, the capture is not blocked.
                Device snapshotDevice = DeviceMagDao.getDevice(pagerAdapter.getLiveViewInfo(currentChannel).getDevId());
                if (snapshotDevice != null &&
                        (snapshotDevice.getPermission() & 8) <= 0) {
                    ToastUtils.showToastRes(R.string.channel_manager_limited);
                    break;
                }
                RxPermissions rxPermissions = new RxPermissions(this);
                // The storage permission result arrives asynchronously. Capture then runs only if
                // ivAudioToggle is selected at that moment.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            if (ivAudioToggle.isSelected()) {
                                AppUtils.createDataDir(PlaybackActivity.this);
                                String playbackRet = pagerAdapter.capture(currentChannel);
                                // The result text is shown at once as a toast, and a message with
                                // what 10012 carrying the same text is posted 3000 ms later. An
                                // empty result does neither.
                                if (!TextUtils.isEmpty(playbackRet)) {
                                    Message msg = new Message();
                                    msg.what = 10012;
                                    msg.obj = playbackRet;
                                    messageHandler.sendMessageDelayed(msg, 3000);
                                    ToastUtils.showToast(playbackRet);
                                }
                            }
                        }
                        if (!aBoolean) {
                            ToastUtils.showToastRes(R.string.storage_permission_is_disabled);
                        }
                    }
                });
                break;
            case R.id.iv_sound_operate:
            case R.id.iv_full_sound_operate:
                AppUtils.logInfo(this, "sound");
                if (!isCurrentChannelValid()) {
                    break;
                }
                toggleSound();

                break;
            case R.id.iv_layout_operate:
                AppUtils.logInfo(this, "layout");
                // The layout, speed and fisheye menus exclude each other. Opening one closes the
                // other two.
                if (speedButton.isSelected()) showSpeedBar(false);
                if (fisheyeButton.isSelected()) toggleFishEye(false);
                if (ivLayoutOperate.isSelected()) {
                    ivLayoutOperate.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                } else {
                    ivLayoutOperate.setSelected(true);
                    mLlModeBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_time_bar_multiple:
                AppUtils.logInfo(this, "time bar multiple");
                // Toggles the zoom-rate bar. When the bar is shown, the seek bar is restored from
                // seekProgress.
                controlBar.setVisibility(controlBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                if (controlBar.getVisibility() == View.VISIBLE) {
                    speedSeekBar.setProgress(seekProgress);
                }
                break;
            case R.id.iv_player_lock:
                toggleScreenLock();
                break;
            case R.id.iv_file_play_operate:
            case R.id.iv_full_file_play_operate:
                AppUtils.logInfo(this, "file play");
                if (!isCurrentChannelValid()) {
                    break;
                }
                // Pauses first, then switches the channel's play state. The returned state drives
                // both play icons, and autoPlayEnabled is turned back on.
                setPlaybackPaused(true);

                boolean bool = pagerAdapter.switchPlayState(currentChannel);
                playButton.setSelected(bool);
                fileIconFull.setSelected(bool);
                autoPlayEnabled = true;
                break;

            case R.id.iv_fisheye_operate:
            case R.id.iv_full_fisheye_operate:
                AppUtils.logInfo(this, "fisheye");
                if (ivLayoutOperate.isSelected()) {
                    ivLayoutOperate.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                }
                if (speedButton.isSelected()) showSpeedBar(false);
                // The speed bar and layout menu close even when no valid channel is selected. Only
                // the fisheye toggle itself needs one.
                if (!isCurrentChannelValid()) break;
                toggleFishEye(!fisheyeButton.isSelected());
                break;

            case R.id.iv_full_fish_eye_back:
                toggleFishEye(false);
                break;

            case R.id.iv_full_left_menu:
                mDrawerLayout.openDrawer(Gravity.START);
                break;

            case R.id.iv_full_channel:
                // With a non-empty channel list the picker is opened with those channels,
                // otherwise without any.
                ArrayList<LiveViewInfo> channelList = pagerAdapter.getLiveViewInfoList();
                prepareChannelSelection();
                if (channelList.size() > 0) {
                    PlaybackChannelActivity.launchWithChannels(this, 567, channelList, false);
                } else {
                    PlaybackChannelActivity.launch(this, 567, false);
                }
                break;

            case R.id.iv_full_record_operate:
            case R.id.iv_record_operate:
                AppUtils.logInfo(this, "record");
                if (!isCurrentChannelValid()) {
                    break;
                }
                // The return here and at the storage check leaves the method just as break would,
                // since nothing runs after the switch.
                if (!pagerAdapter.isPlaying(currentChannel)) {
                    ToastUtils.showToastRes(R.string.live_play_failed);
                    return;
                }
                Device recordDevice = DeviceMagDao.getDevice(pagerAdapter.getLiveViewInfo(currentChannel).getDevId());
                // Recording needs the bit with value 4 in the device permission mask. If no device
                // is found, recording is not blocked.
                if (recordDevice != null
                        && (recordDevice.getPermission() & 4) <= 0) {
                    ToastUtils.showToastRes(R.string.channel_manager_limited);
                    break;
                }
                // Both record icons are set before the permission result arrives. The callback
                // below decides whether recording is actually toggled.
                if (pagerAdapter.isRecording(currentChannel)) {
                     audioButton.setSelected(false);
                     fullScreenAudioIcon.setSelected(false);
                } else {
                    // Starting a recording needs at least 0.1 GB, roughly 100 MB, of free storage.
                    // Stopping has no such check.
                    if (StorageUtils.getAvailableStorageGb(this) < 0.1) {
                        ToastUtils.showToastRes(R.string.memory_is_full_to_operated);
                        return;
                    }
                     audioButton.setSelected(true);
                     fullScreenAudioIcon.setSelected(true);
                }
                RxPermissions rxPermissionsRecord = new RxPermissions(this);
                rxPermissionsRecord.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // As with capture, toggleRecord runs only if ivAudioToggle is selected
                            // when the permission result arrives.
                            if (ivAudioToggle.isSelected()) {
                                AppUtils.createDataDir(PlaybackActivity.this);
                                pagerAdapter.toggleRecord(currentChannel);
                            }
                        }
                        if (!aBoolean) {
                            ToastUtils.showToastRes(R.string.storage_permission_is_disabled);
                        }
                    }
                });
                break;

            case R.id.iv_full_speed_back:
                showSpeedBar(false);
                setControlsVisible(true);
                scheduleHideControls();
                break;

            case R.id.iv_speed_operate:
            case R.id.iv_full_speed_operate:
                AppUtils.logInfo(this, "speed");
                if (ivLayoutOperate.isSelected()) {
                    ivLayoutOperate.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                }
                if (fisheyeButton.isSelected()) toggleFishEye(false);
                showSpeedBar(!speedButton.isSelected());
                break;

            case R.id.sb_display_mode:
            case R.id.sb_full_display_mode:
                // The display and installation tabs are mirrored across the normal and full-screen
                // bars. Both copies must change together.
                mSbInstallationMode.setChecked(false);
                    mSbFullInstallationMode.setChecked(false);
                    mSbDisplayMode.setChecked(true);
                    mSbFullDisplayMode.setChecked(true);
                mLlFishEyeInstallationBar.setVisibility(View.GONE);
                mLlFullFishEyeInstallationBar.setVisibility(View.GONE);
                // A wall mount shows the wall display bar, and every other mount shows the
                // standard one.
                if (mIvFishEyeWall.isSelected()) {
                    mLlFishEyeDisplayBar.setVisibility(View.GONE);
                    mLlFishEyeDisplayBarWall.setVisibility(View.VISIBLE);
                    mLlFullFishEyeDisplayBar.setVisibility(View.GONE);
                    mLlFullFishEyeDisplayBarWall.setVisibility(View.VISIBLE);
                } else {
                    mLlFishEyeDisplayBar.setVisibility(View.VISIBLE);
                    mLlFishEyeDisplayBarWall.setVisibility(View.GONE);
                    mLlFullFishEyeDisplayBar.setVisibility(View.VISIBLE);
                    mLlFullFishEyeDisplayBarWall.setVisibility(View.GONE);
                }
                break;

            // The installation tab hides both display bars, wall and standard, in both screen
            // modes.
            case R.id.sb_installation_mode:
            case R.id.sb_full_installation_mode:
                    mSbInstallationMode.setChecked(true);
                    mSbFullInstallationMode.setChecked(true);
                    mSbDisplayMode.setChecked(false);
                    mSbFullDisplayMode.setChecked(false);
                mLlFishEyeInstallationBar.setVisibility(View.VISIBLE);
                mLlFullFishEyeInstallationBar.setVisibility(View.VISIBLE);
                mLlFishEyeDisplayBar.setVisibility(View.GONE);
                mLlFishEyeDisplayBarWall.setVisibility(View.GONE);
                mLlFullFishEyeDisplayBar.setVisibility(View.GONE);
                mLlFullFishEyeDisplayBarWall.setVisibility(View.GONE);
                break;
            case R.id.iv_full_back:
                exitWithResult();
                break;
            case R.id.iv_play_operate:
            case R.id.iv_full_play_operate:
                // Play/stop all is ignored on rapid clicks or while hasChanges or isLocked is set.
                if (isRapidClick() || hasChanges || isLocked) {
                    break;
                }
                // Closes any open speed, layout or fisheye menu before starting or stopping.
                if (speedButton.isSelected()) showSpeedBar(false);
                if (ivLayoutOperate.isSelected()) {
                    ivLayoutOperate.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                }
                if (fisheyeButton.isSelected()) toggleFishEye(false);
                if (ivAudioToggle.isSelected()) {
                    AppUtils.logInfo(this, "stop all");
                    resetPlaybackState();
                    // When exactly one channel is playing, the play state is set to 0 and both
                    // flags are raised. This blocks the button until they are cleared.
                    if (pagerAdapter.getPlayingCount() == 1) {
                        pagerAdapter.setPlayState(0);
                        hasChanges = true;
                        isLocked = true;
                    }
                } else {
                    AppUtils.logInfo(this, "play all");
                    // Play all always starts from page 0, jumping there without animation.
                    if (currentPage != 0) {
                        currentPage = 0;
                        mViewPager.setCurrentItem(0, false);
                    }
                    showPage(currentPage, -1, null);
                }
                // This event is posted after both play all and stop all.
                EventBus.getDefault().post(new PlaybackEvent(465, 0));
                break;
            default:
                break;
        }
    }
}
