package com.dalverix.mvms.ui.playback.main;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.recycler.BaseQuickAdapter;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.adapter.StreamParamAdapter;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.TranscodingInfo;
import com.dalverix.mvms.local.event.PlaybackEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.view.ConfigResultView;
import com.dalverix.mvms.view.DeviceRefreshView;
import com.dalverix.mvms.view.PlaybackView;
import com.dalverix.mvms.view.SplitPlayView;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.SimpleButton;
import com.dalverix.mvms.widget.playback.PlayTimeBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlaybackActivity extends BaseDrawerActivity implements PlaybackView, SplitPlayView, DeviceRefreshView, ConfigResultView, View.OnClickListener {

    private static int defaultViewMode = 4;
    static long lastActionTime;
    private static boolean isAudioMuted;
    private ImageView fullSpeedButton;
    private ImageView fullAudioButton;
    private LiveViewPagerAdapter pagerAdapter;
    private TextView transcodingText;
    private TextView transcodingParamText;
    private FrameLayout flModeContainer;
    private TextView fullTitleText;
    private TextView fullSubText;
    private FrameLayout resolutionLayout;
    private TextView frameRateLabel;
    private TextView frameRateParamText;
    private OrientationEventListener orientationListener;
    private FrameLayout frameRateLayout;
    private int currentOrientation;
    private TextView bitrateLabel;
    private TextView bitRateText;
    private FrameLayout bitrateLayout;
    private SimpleButton btnMute;
    private RecyclerView channelRecycler;
    private StreamParamAdapter audioTalkManager;
    TranscodingInfo transcodingConfig;
    MaterialDialog loadingDialog;
    private ImageView ivLayoutOperateSecondary;
    private ImageView ivAudioToggle;
    private LiveViewInfo selectedLiveView;
    private ImageView fisheyeMenuIcon;
    private ImageView fishEyeButton;
    private FrameLayout bottomBarContainer;
    @BindView(R.id.iv_full_speed_fast_2x)
    ImageView mIvFullSpeedFast2x;
    @BindView(R.id.iv_full_speed_fast_4x)
    ImageView mIvFullSpeedFast4x;
    @BindView(R.id.iv_full_speed_normal)
    ImageView mIvFullSpeedNormal;
    @BindView(R.id.iv_full_speed_slow_2x)
    ImageView mIvFullSpeedSlow2x;
    @BindView(R.id.iv_full_speed_slow_4x)
    ImageView mIvFullSpeedSlow4x;
    @BindView(R.id.iv_full_view_mode_1)
    ImageView mIvFullViewMode1;
    @BindView(R.id.iv_full_view_mode_4)
    ImageView mIvFullViewMode4;
    @BindView(R.id.iv_full_view_mode_4s)
    ImageView mIvFullViewMode4s;
    @BindView(R.id.iv_full_view_mode_9)
    ImageView mIvFullViewMode9;
    @BindView(R.id.iv_player_lock)
    ImageView mIvPlayerLock;
    @BindView(R.id.iv_speed_fast_2x)
    ImageView mIvSpeedFast2x;
    @BindView(R.id.iv_speed_fast_4x)
    ImageView mIvSpeedFast4x;
    @BindView(R.id.iv_speed_normal)
    ImageView mIvSpeedNormal;
    @BindView(R.id.iv_speed_slow_2x)
    ImageView mIvSpeedSlow2x;
    @BindView(R.id.iv_speed_slow_4x)
    ImageView mIvSpeedSlow4x;
    @BindView(R.id.iv_view_mode_1)
    ImageView mIvViewMode1;
    @BindView(R.id.iv_view_mode_4)
    ImageView mIvViewMode4;
    @BindView(R.id.iv_view_mode_4s)
    ImageView mIvViewMode4s;
    @BindView(R.id.iv_view_mode_9)
    ImageView mIvViewMode9;
    @BindView(R.id.ll_fish_eye_bar)
    LinearLayout mLlFishEyeBar;
    @BindView(R.id.ll_full_ctrl_bar)
    LinearLayout mLlFullCtrlBar;
    @BindView(R.id.ll_full_fish_eye_bar)
    LinearLayout mLlFullFishEyeBar;
    @BindView(R.id.ll_full_mode_bar)
    LinearLayout mLlFullModeBar;
    @BindView(R.id.ll_full_speed_bar)
    LinearLayout mLlFullSpeedBar;
    @BindView(R.id.ll_split_time_select)
    LinearLayout mLlSplitTimeSelect;
    @BindView(R.id.time_bar)
    PlayTimeBar mTimeBar;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;
    private ImageView ivLayoutOperate;
    private ImageView audioButton2;
    private boolean isFullScreen;
    LiveViewInfo currentLiveView;
    private TranscodingInfo selectedTranscoding;
    private int currentPage = 0;
    private int currentChannel = -1;
    private boolean needInit = true;
    private boolean modeChanged = false;
    private boolean isControlBarShown = false;
    private boolean isLocked = false;
    private boolean hasChanges = false;
    private StringBuilder logBuilder = new StringBuilder();
    private List<Device> deviceList = new ArrayList<>();
    private boolean audioPausedByFishEye = false;
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            showControlBar(false);
        }
    };
    private PopupWindow transcodingPopup = null;

    /**
     * Shows nothing when the list is empty. With one entry it only toasts and returns before the
     * clear below, so that entry stays in deviceList.
     */
    private void showDisconnectedDevicesDialog() {
        if (deviceList.size() == 0) {
            return;
        }

        // 如果只有一个设备断开，直接显示Toast提示
        if (deviceList.size() == 1) {
            ToastUtils.showToast(deviceList.get(0).getDevName() + " " +
                    getString(R.string.failed_to_send_request_try_again));
            return;
        }

        // 构建设备信息字符串
        StringBuilder deviceInfo = new StringBuilder();
        for (Device device : deviceList) {
            deviceInfo.append(device.getDevName())
                    .append(" - ")
                    .append(device.getAddr())
                    .append("\n");
        }
        // 清空当前设备列表
        deviceList.clear();

        // 如果有多个设备断开，显示对话框列表
        // 创建对话框构建器
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);

        // 设置对话框内容
        dialogBuilder.y(R.string.channel_disconnect_device);
        dialogBuilder.g(deviceInfo.toString());
        dialogBuilder.u(R.string.channel_close_dialog);

        // 设置确定按钮点击事件
        dialogBuilder.t(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });

        // 显示对话框
        dialogBuilder.x();
    }

    private void showErrorDialog(boolean showWindowList) {
        if (logBuilder.length() == 0) {
            return;
        }

        // 构建错误信息
        String errorMessage = logBuilder.toString();

        // 创建对话框构建器
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);

        // 设置对话框内容
        dialogBuilder.y(R.string.warning);
        dialogBuilder.g(errorMessage);
        dialogBuilder.u(R.string.channel_close_dialog);

        // 设置确定按钮点击事件
        dialogBuilder.t(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });

        // 显示对话框
        dialogBuilder.x();
    }

    /**
     * Rebinds the popup's view fields on every call, so they always point at the most recently
     * inflated popup.
     */
    private void showTranscodingPopup() {
        // 使用LayoutInflater加载布局
        View popupView = LayoutInflater.from(this).inflate(R.layout.dialog_transcoding_pop, null);

        // 初始化控件
        transcodingText = popupView.findViewById(R.id.tv_transcoding);
        transcodingParamText = popupView.findViewById(R.id.tv_transcoding_param);
        flModeContainer = popupView.findViewById(R.id.fl_transcoding);

        fullTitleText = popupView.findViewById(R.id.tv_resolution);
        fullSubText = popupView.findViewById(R.id.tv_resolution_param);
        resolutionLayout = popupView.findViewById(R.id.fl_resolution);

        frameRateLabel = popupView.findViewById(R.id.tv_frame_rate);
        frameRateParamText = popupView.findViewById(R.id.tv_frame_rate_param);
        frameRateLayout = popupView.findViewById(R.id.fl_frame_rate);

        bitrateLabel = popupView.findViewById(R.id.tv_bitrate);
        bitRateText = popupView.findViewById(R.id.tv_bitrate_param);
        bitrateLayout = popupView.findViewById(R.id.fl_bitrate);

        btnMute = popupView.findViewById(R.id.sb_confirm);
        channelRecycler = popupView.findViewById(R.id.rv_stream_list);

        // 处理点击事件
        flModeContainer.setOnClickListener(this);
        resolutionLayout.setOnClickListener(this);
        frameRateLayout.setOnClickListener(this);
        bitrateLayout.setOnClickListener(this);
        btnMute.setOnClickListener(this);

        // 初始化码流参数
        transcodingConfig = pagerAdapter.getTranscodingInfo2(currentChannel);
        // Full screen is stored as 1 and windowed as 0 on the channel's transcoding info before
        // the list is built.
        transcodingConfig.isSplit = (isFullScreen ? 1 : 0);

        // 设置码流视图参数
        audioTalkManager = new StreamParamAdapter(R.layout.adapter_video_stream);
        audioTalkManager.L(channelRecycler);
        com.dl7.recycler.f.a_2.a(this, channelRecycler, true, audioTalkManager);

        // 显示PopupWindow
        showPopupWindow(popupView, 300);

        // 设置码流列表点击监听
        audioTalkManager.S0(new BaseQuickAdapter.g() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                int paramType = audioTalkManager.getParamType();
                setTranscodingOption(paramType, position);
            }
        });

        // Runs last, after the popup is shown and the listener is set.
        refreshTranscodingUi();
    }

    /**
     * Keeps a single connecting dialog. Later calls update its text and show it again only if it
     * is hidden, so repeated calls never stack dialogs.
     */
    private void showConnectingDialog() {
        if (loadingDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.g(getString(R.string.device_connect));
            builder.w(true, 0);
            builder.c(false);
            loadingDialog = builder.x();
        } else {
            loadingDialog.q(getString(R.string.device_connect));
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Mode codes: 3 is single, 4 is four-way, 5 is "4s", 9 is nine-way. With isForce false only
     * the buttons and icon are synced, and the adapter and change flags are left alone.
     */
    private void setViewMode(int mode, boolean isForce) {
        if (isForce) {
            modeChanged = true;
            pagerAdapter.setMode(mode, isForce);
            hasChanges = true;
        }

        // The windowed and full-screen button sets are kept in step, so exactly one pair is
        // selected for a known mode.
        mIvViewMode1.setSelected(mode == 3);
        mIvFullViewMode1.setSelected(mode == 3);
        mIvViewMode4.setSelected(mode == 4);
        mIvFullViewMode4.setSelected(mode == 4);
        mIvViewMode4s.setSelected(mode == 5);
        mIvFullViewMode4s.setSelected(mode == 5);
        mIvViewMode9.setSelected(mode == 9);
        mIvFullViewMode9.setSelected(mode == 9);

        // The page guide is reset to the first page only while ivAudioToggle is selected. For
        // example, an adapter count of 3 shows "1/3".
        if (ivAudioToggle.isSelected()) {
            mTvPageGuide.setText("1/" + pagerAdapter.getCount());
            mTvFullPageGuide.setText("1/" + pagerAdapter.getCount());
        }

        // Any other mode value leaves the current layout icon unchanged.
        switch (mode) {
            case 3:
                ivLayoutOperate.setImageResource(R.drawable.sel_view_mode_single);
                break;
            case 4:
                ivLayoutOperate.setImageResource(R.drawable.sel_view_mode_4);
                break;
            case 5:
                ivLayoutOperate.setImageResource(R.drawable.sel_view_mode_4s);
                break;
            case 9:
                ivLayoutOperate.setImageResource(R.drawable.sel_view_mode_9);
                break;
        }

        // Posted on every call, whether forced or not.
        EventBus.getDefault().j(new PlaybackEvent(465, 0));
    }

    // 更新所有速度按钮的选中状态
    private void updateSpeedButtons(int speed) {
        mIvSpeedSlow4x.setSelected(speed == -2);
        mIvFullSpeedSlow4x.setSelected(speed == -2);

        mIvSpeedSlow2x.setSelected(speed == -1);
        mIvFullSpeedSlow2x.setSelected(speed == -1);

        mIvSpeedNormal.setSelected(speed == 0);
        mIvFullSpeedNormal.setSelected(speed == 0);

        mIvSpeedFast2x.setSelected(speed == 1);
        mIvFullSpeedFast2x.setSelected(speed == 1);

        mIvSpeedFast4x.setSelected(speed == 2);
        mIvFullSpeedFast4x.setSelected(speed == 2);

        switch (speed) {
            case -2:
                fisheyeMenuIcon.setImageResource(R.drawable.sel_btn_speed_slow4x);
                fullSpeedButton.setImageResource(R.drawable.sel_btn_speed_slow4x);
                break;
            case -1:
                fisheyeMenuIcon.setImageResource(R.drawable.sel_btn_speed_slow2x);
                fullSpeedButton.setImageResource(R.drawable.sel_btn_speed_slow2x);
                break;
            case 0:
                fisheyeMenuIcon.setImageResource(R.drawable.sel_btn_speed_normal);
                fullSpeedButton.setImageResource(R.drawable.sel_btn_speed_normal);
                break;
            case 1:
                fisheyeMenuIcon.setImageResource(R.drawable.sel_btn_speed_fast2x);
                fullSpeedButton.setImageResource(R.drawable.sel_btn_speed_fast2x);
                break;
            case 2:
                fisheyeMenuIcon.setImageResource(R.drawable.sel_btn_speed_fast4x);
                fullSpeedButton.setImageResource(R.drawable.sel_btn_speed_fast4x);
                break;
        }
    }

    private void toggleControlsVisibility() {
        showControlBar(!isControlBarShown);
        // 显示后3秒自动隐藏
        if (isControlBarShown) {
            messageHandler.postDelayed(hideControlsTask, 3000L);
        }
    }

    /**
     * With checkFlag set, the channel must pass isItemMuted first, or a play-failed toast is shown
     * and nothing changes.
     */
    private void toggleFishEye(boolean checkFlag) {
        if (checkFlag && !pagerAdapter.isItemMuted(currentChannel)) {
            ToastUtils.showToastRes(R.string.live_play_failed);
            return;
        }
        boolean isEnable = !fishEyeButton.isSelected();
        // modeChanged is raised before the adapter is asked and cleared again below if it refuses.
        if (pagerAdapter.getSplitMode() != 1 || (!isEnable && !pagerAdapter.isFishEyeActive())) {
            modeChanged = true;
        }

        if (pagerAdapter.handlePageChange(currentChannel, isEnable)) {
            hasChanges = true;
            fishEyeButton.setSelected(isEnable);
            // While fish-eye is on, paging, the time bar and the bottom bar are off, so the view
            // stays on one channel.
            mViewPager.setCanScroll(!isEnable);
            mLlFishEyeBar.setVisibility(isEnable ? View.VISIBLE : View.GONE);
            mTvPageGuide.setVisibility(isFullScreen || isEnable ? View.GONE : View.VISIBLE);
            mTimeBar.setVisibility(isEnable ? View.GONE : View.VISIBLE);
            bottomBarContainer.setVisibility(isEnable ? View.GONE : View.VISIBLE);
            mLlSplitTimeSelect.setVisibility(isEnable || !isFullScreen ? View.GONE : View.VISIBLE);
            // The full-screen bars are only touched while the control bar is visible.
            if (isControlBarShown) {
                mLlFullFishEyeBar.setVisibility(isEnable ? View.VISIBLE : View.GONE);
                mLlFullCtrlBar.setVisibility(isEnable ? View.GONE : View.VISIBLE);
                mLlFullModeBar.setVisibility(isEnable ? View.GONE : View.VISIBLE);
                mTvFullPageGuide.setVisibility(isFullScreen || isEnable ? View.GONE : View.VISIBLE);
                mIvPlayerLock.setVisibility(isEnable ? View.GONE : View.VISIBLE);
            }

            if (isEnable) {
                hideSpeedBar();
            }
            // Audio that was on when fish-eye starts is switched off and remembered. On exit it is
            // switched back on only if fish-eye was what turned it off.
            if (fishEyeButton.isSelected()) {
                if (audioButton2.isSelected()) {
                    audioPausedByFishEye = true;
                    toggleAudio2();
                }
            } else {
                if (audioPausedByFishEye) {
                    audioPausedByFishEye = false;
                    toggleAudio2();
                }
            }
        } else {
            modeChanged = false;
            // A refusal while turning fish-eye off is silent. Only a failed enable shows a toast.
            if (isEnable) {
                ToastUtils.showToastRes(R.string.device_not_support_function);
            }
        }
    }

    private void toggleScreenLock() {
        isLocked = !isLocked;
        mIvPlayerLock.setSelected(isLocked);
        mLlFullCtrlBar.setVisibility(isLocked ? View.GONE : View.VISIBLE);
        mLlFullModeBar.setVisibility(isLocked ? View.GONE : View.VISIBLE);
        mTvFullPageGuide.setVisibility(isLocked || isFullScreen ? View.GONE : View.VISIBLE);
        bottomBarContainer.setVisibility(isLocked ? View.GONE : View.VISIBLE);
        mViewPager.setCanScroll(!isLocked);
        mDrawerLayout.setDrawerLockMode(isLocked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        pagerAdapter.setPageForbidTouch(currentPage, isLocked);

        // Locking pins the landscape side the device is held in. OrientationEventListener reports
        // degrees clockwise, so 60–120 maps to reverse landscape and 240–300 to landscape. Outside
        // those ranges the requested orientation is left as it is.
        if (isLocked) {
            // Disabled while locked so rotating the device does not react until unlock.
            orientationListener.disable();
            if (currentOrientation >= 60 && currentOrientation <= 120) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (currentOrientation >= 240 && currentOrientation <= 300) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            // Unlocking hands orientation back to the sensor before the listener is re-enabled.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            orientationListener.enable();
        }
    }

    private void toggleSpeedBar(boolean checkFlag) {
        // Does nothing without a valid channel.
        if (!isCurrentChannelValid()) return;
        if (checkFlag && !pagerAdapter.isItemMuted(currentChannel)) {
            ToastUtils.showToastRes(R.string.live_play_failed);
            return;
        }
        if (fisheyeMenuIcon.isSelected()) {
            fisheyeMenuIcon.setSelected(false);
            fullSpeedButton.setSelected(false);
            mLlSpeedBar.setVisibility(View.GONE);
            mLlFullSpeedBar.setVisibility(View.GONE);
        } else {
            fisheyeMenuIcon.setSelected(true);
            fullSpeedButton.setSelected(true);
            mLlSpeedBar.setVisibility(View.VISIBLE);
            // Opening the bar syncs the buttons to the channel's own speed level.
            updateSpeedButtons(pagerAdapter.getItem(currentChannel).getSpeedLevel());
            // In full screen with controls shown, every other bar is hidden so only the speed bar
            // is visible.
            if (isControlBarShown) {
                mLlFullFishEyeBar.setVisibility(View.GONE);
                mLlFullCtrlBar.setVisibility(View.GONE);
                mLlFullModeBar.setVisibility(View.GONE);
                mTvFullPageGuide.setVisibility(View.GONE);
                mIvPlayerLock.setVisibility(View.GONE);
                bottomBarContainer.setVisibility(View.GONE);
                mLlFullSpeedBar.setVisibility(View.VISIBLE);
            }
        }
    }

    // 音频切换方法
    private void toggleAudio2() {
        // The buttons flip only if the adapter accepts the new state, so the UI never shows a
        // state the channel refused.
        boolean isSelected = !audioButton2.isSelected();
        if (pagerAdapter.checkItemFlag(currentChannel, isSelected)) {
            hasChanges = true;
            audioButton2.setSelected(isSelected);
            fullAudioButton.setSelected(isSelected);
        }
    }

    private void updateSplitPlayButtons() {
        // This branch applies only to a channel that is playing and not ready. Every other case
        // enables all buttons.
        if (pagerAdapter.getItem(currentChannel).isPlaying() && !pagerAdapter.isItemReady(currentChannel)) {
            if (pagerAdapter.getItem(currentChannel).canSplitPlay()) {
                mIvSplitPlay.setClickable(true);
                // An alpha of 1 marks an enabled button and 0.6 a disabled one, matching the
                // clickable flag.
                mIvSplitPlay.setAlpha(1f);
                mIvFullSplitPlay.setClickable(true);
                mIvFullSplitPlay.setAlpha(1f);
            } else {
                mIvSplitPlay.setClickable(false);
                mIvSplitPlay.setAlpha(0.6f);
                mIvFullSplitPlay.setClickable(false);
                mIvFullSplitPlay.setAlpha(0.6f);
            }

            if (pagerAdapter.isItemCurrent(currentChannel)) {
                ivFullScreen.setClickable(true);
                ivFullScreen.setAlpha(1f);
                fullLoopIcon.setClickable(true);
                fullLoopIcon.setAlpha(1f);
            } else {
                ivFullScreen.setClickable(false);
                ivFullScreen.setAlpha(0.6f);
                fullLoopIcon.setClickable(false);
                fullLoopIcon.setAlpha(0.6f);
            }

            int audioState = pagerAdapter.getItem(currentChannel).getAudioState();
            // A negative audio state is resolved on a background thread. Any earlier query thread
            // still alive is interrupted first.
            if (audioState < 0) {
                if (audioThread != null && audioThread.isAlive()) {
                    audioThread.interrupt();
                }

                // 在后台查询音频信息，完成后若通道未切换则刷新按钮
                audioThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Captured when the thread runs, so a result that arrives after the user
                        // switches channel is dropped instead of applied to the new channel.
                        final int channel = currentChannel;
                        LiveViewInfo dataInfo = pagerAdapter.getItem(channel).getDataInfo();
                        MsNdkCtrl.getNvrAudioInfo(dataInfo.getDevId(), dataInfo.getChanId());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (channel == currentChannel) {
                                    int newState = pagerAdapter.getItem(channel).getAudioState();
                                    setSplitButtonsEnabled(newState);
                                }
                            }
                        });
                    }
                });
                audioThread.start();
            }

            // Applied at once with the current state. A negative state keeps menu and play
            // disabled until the query result arrives.
            setSplitButtonsEnabled(audioState);
        } else {
            mIvSplitPlay.setClickable(true);
            mIvSplitPlay.setAlpha(1f);
            mIvFullSplitPlay.setClickable(true);
            mIvFullSplitPlay.setAlpha(1f);
            ivFullScreen.setClickable(true);
            ivFullScreen.setAlpha(1f);
            fullLoopIcon.setClickable(true);
            fullLoopIcon.setAlpha(1f);
            ivMenu.setClickable(true);
            ivMenu.setAlpha(1f);
            playButton.setClickable(true);
            playButton.setAlpha(1f);
        }
    }

    /**
     * Rebuilds pendingWindows from scratch with the indexes of the visible windows that are live.
     * For example, with 4 visible and windows 0 and 2 live, it holds 0 and 2.
     */
    private void refreshSplitWindowList() {
        pendingWindows.clear();
        int count = pagerAdapter.getVisibleCount();
        for (int i = 0; i < count; i++) {
            if (pagerAdapter.isItemLive(i)) {
                pendingWindows.add(i);
            }
        }
    }

    /**
     * Only state 1 enables the menu and play buttons. Every other value, including unknown
     * negatives, disables them.
     */
    private void setSplitButtonsEnabled(int audioState) {
        if (audioState == 1) {
            ivMenu.setClickable(true);
            ivMenu.setAlpha(1f);
            playButton.setClickable(true);
            playButton.setAlpha(1f);
        } else {
            ivMenu.setClickable(false);
            ivMenu.setAlpha(0.6f);
            playButton.setClickable(false);
            playButton.setAlpha(0.6f);
        }
    }

    /**
     * Resolution, frame rate and bitrate can be edited only when mode is 1, which shows the darker
     * background. Otherwise they are unclickable and lighter.
     */
    private void updateTranscodingPopupButtons() {
        bitrateLayout.setClickable(transcodingConfig.mode == 1);
        bitrateLayout.setBackgroundColor(transcodingConfig.mode == 1 ? Color.parseColor("#606060") : Color.parseColor("#999999"));

        resolutionLayout.setClickable(transcodingConfig.mode == 1);
        resolutionLayout.setBackgroundColor(transcodingConfig.mode == 1 ? Color.parseColor("#606060") : Color.parseColor("#999999"));

        frameRateLayout.setClickable(transcodingConfig.mode == 1);
        frameRateLayout.setBackgroundColor(transcodingConfig.mode == 1 ? Color.parseColor("#606060") : Color.parseColor("#999999"));
    }
}
