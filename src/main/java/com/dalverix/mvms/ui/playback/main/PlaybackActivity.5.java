package com.dalverix.mvms.ui.playback.main;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.adapter.StreamParamAdapter;
import com.dalverix.mvms.view.ConfigResultView;
import com.dalverix.mvms.view.DeviceRefreshView;
import com.dalverix.mvms.view.PlaybackView;
import com.dalverix.mvms.view.SplitPlayView;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.util.DensityUtil;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.engine.SlotTaskExecutor;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.bean.ConfigResponse;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.PlaybackFileInfo;
import com.dalverix.mvms.local.bean.RefreshDevice;
import com.dalverix.mvms.local.bean.SplitPlayTimeRange;
import com.dalverix.mvms.local.bean.TranscodingInfo;
import com.dalverix.mvms.local.event.PlaybackEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.playback.PlayTimeBar;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class PlaybackActivity extends BaseDrawerActivity implements DeviceRefreshView, PlaybackView, SplitPlayView, ConfigResultView, View.OnClickListener {
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;
    @BindView(R.id.time_bar)
    PlayTimeBar mTimeBar;
    @BindView(R.id.ll_mode_bar)
    LinearLayout mLlModeBar;
    @BindView(R.id.ll_speed_bar)
    LinearLayout mLlSpeedBar;
    @BindView(R.id.full_time_bar)
    PlayTimeBar mFullTimeBar;
    @BindView(R.id.tv_split_time_select)
    TextView mTvSplitTime;
    @BindView(R.id.tv_full_split_time_select)
    TextView mTvFullSplitTime;
    @BindView(R.id.ll_bottom_buttons_bar)
    LinearLayout mLlBottomButtonsBar;
    @BindView(R.id.ll_full_speed_bar)
    LinearLayout mLlFullSpeedBar;
    private LiveViewPagerAdapter pagerAdapter;
    private ImageView ivFullScreen, ivLayoutOperate,
            fullLoopIcon, playButton, fileIconFull,
            fisheyeMenuIcon, fullSpeedButton, fullSpeedIcon;
    private LinearLayout controlBar;
    private FrameLayout bottomBarContainer;
    private SeekBar speedSeekBar;
    private boolean isFullScreen;
    private Calendar startCalendar, endCalendar;
    private static int splitCount = 4;
    private int currentPage = 0;
    private int currentChannel = -1;
    private boolean autoPlayEnabled = true;
    private boolean isVideoInterrupted = false;
    private int pendingIndex = -1;
    private List<Integer> pendingWindows = new ArrayList<>();
    private boolean isLocked = false;
    private boolean hasChanges = false;
    private StringBuilder logBuilder = new StringBuilder();
    private List<Device> deviceList = new ArrayList<>();
    private int maxSplitCount = 4;
    private ArrayList<LiveViewInfo> liveViewList;
    private Device alarmDevice;
    private LiveViewInfo selectedLiveView;
    private LiveViewInfo currentLiveView;
    private TranscodingInfo selectedTranscoding;
    private Runnable hideControlsTask = (new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    });
    private PopupWindow transcodingPopup = null;
    private TextView bitRateText;
    private FrameLayout resolutionLayout;
    private TextView bitrateLabel, frameRateParamText, fullSubText, endTimeText;
    private FrameLayout frameRateLayout;
    private RecyclerView channelRecycler;
    private PopupWindow popupWindow;
    /**
     * These static flags are shared by every instance of this activity and survive its recreation.
     */
    private static boolean isFisheyeMode = false;
    private static boolean isAudioMuted = false;
    private StreamParamAdapter audioTalkManager;
    private TranscodingInfo transcodingConfig;
    private static long lastActionTime = 0;
    MaterialDialog loadingDialog;

    private void setTranscodingOption(int optionType, int value) {
        // The option codes match the tab numbers passed to selectOperateTab in onClick: 6 mode, 2
        // resolution, 3 frame rate, 4 bitrate.
        if (optionType == 6) {
            endTimeText.setText(value == 1 ? R.string.operate_on : R.string.operate_off);
            transcodingConfig.mode = value;
            updateTranscodingPopupButtons();
        } else if (optionType == 2) {
            fullSubText.setText(audioTalkManager.resolutionName(value));
            transcodingConfig.resolution = value;
        } else if (optionType == 3) {
            // A frame rate of 0 is shown as "Auto".
            frameRateParamText.setText(value == 0 ? "Auto" : value + "fps");
            transcodingConfig.frameRate = value;
        } else if (optionType == 4) {
            bitRateText.setText(audioTalkManager.bitrateName(value) + "kbps");
            transcodingConfig.bitRate = value;
        }
        // The adapter's selection is updated even for an unknown option type.
        audioTalkManager.setSelectedValue(value);
    }

    private void refreshSplitIcons() {
        // Both icons show whether the current channel's pager item has started.
        boolean started = pagerAdapter.isItemStarted(currentChannel);
        ivFullScreen.setSelected(started);
        fullLoopIcon.setSelected(started);
    }

    private void layoutQuickMenu() {
        final Rect anchorBounds = new Rect();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mFullTimeBar.getGlobalVisibleRect(anchorBounds);
        } else {
            mTimeBar.getGlobalVisibleRect(anchorBounds);
        }
        // The quick menu has a fixed size of 36 x 216 dp and is placed relative to whichever time
        // bar is visible in the current orientation.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomBarContainer.getLayoutParams();
        params.width = (int) DensityUtil.dp2px(this, 36);
        params.height = (int) DensityUtil.dp2px(this, 216);
        bottomBarContainer.setLayoutParams(params);
        final String lang = getResources().getConfiguration().locale.getLanguage();
        // For Hebrew the menu is pinned 20 dp from the left edge. Otherwise its left side sits 56
        // dp inside the bar's right edge.
        if ("he_IL".equals(lang) || "iw".equals(lang)) {
            bottomBarContainer.setX(DensityUtil.dp2px(this, 20));
        } else {
            bottomBarContainer.setX(anchorBounds.right - DensityUtil.dp2px(this, 56));
        }
        // The menu is raised 180 dp above the bar top but is 216 dp tall, so it overlaps the bar
        // by 36 dp. At density 2 with the bar top at 1000 px, y = 640 and the menu bottom is at
        // 1072.
        bottomBarContainer.setY(anchorBounds.top - DensityUtil.dp2px(this, 180));
    }

    private void showTranscodingPopup(View anchor, int heightDp) {
        int h = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, this.getResources().getDisplayMetrics()));
        transcodingPopup = new PopupWindow(anchor, ViewGroup.LayoutParams.MATCH_PARENT, h, true);
        // The popup is not focusable, and a background plus outside touchability let a tap outside
        // dismiss it.
        transcodingPopup.setBackgroundDrawable(new BitmapDrawable());
        transcodingPopup.setClippingEnabled(false);
        transcodingPopup.setFocusable(false);
        transcodingPopup.setOutsideTouchable(true);

        // From API 24 the popup hangs 52 dp below the play button in portrait, or below the file
        // icon in landscape. Earlier versions place it at the screen bottom, raised by the
        // navigation bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                transcodingPopup.showAsDropDown(playButton, 0, (int) DensityUtil.dp2px(this, 52), Gravity.CENTER_HORIZONTAL);
            } else {
                transcodingPopup.showAsDropDown(fileIconFull, 0, (int) DensityUtil.dp2px(this, 52), Gravity.TOP);
            }
        } else {
            transcodingPopup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, CommonUtils.getNavigationBarHeight(this));
        }
        transcodingPopup.update();
    }

    private String formatDateTime(Date date) {
        // A new formatter per call avoids sharing a non-thread-safe SimpleDateFormat. It uses the
        // default locale and time zone.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return fmt.format(date);
    }

    private void checkConnectAndSearch() {
        if (alarmDevice.getIsConnect()) {
            searchPlayback(liveViewList);
        } else {
            showLoadingDialog(getString(R.string.device_connect));
            List<Device> deviceList = new ArrayList<>();
            deviceList.add(alarmDevice);
            RequestTasks.refreshDevices(this, deviceList, 0x20);
        }
    }

    @Override
    public void onPlaybackStart() {
        // With no windows, the search retries by stream only while isAudioMuted is set. Otherwise
        // message 710 is posted.
        if (liveViewList.size() == 0) {
            if (isAudioMuted) {
                searchByStream(false);
            } else {
                dismissDialog(loadingDialog);
                messageHandler.sendEmptyMessage(710);
            }
        } else {
            dismissDialog(loadingDialog);
        }
    }

    @Override
    public void showSplitRange(SplitPlayTimeRange timeRange) {
        // Rejects a non-positive start or end, an empty or inverted range, and a start at or after
        // the current end calendar. In each case the loading dialog is closed and no search runs.
        if (timeRange.startMillis <= 0 || timeRange.endMillis <= 0 || timeRange.startMillis >= timeRange.endMillis || timeRange.startMillis >= endCalendar.getTimeInMillis()) {
            dismissDialog(loadingDialog);
            ToastUtils.showToastRes(R.string.playback_search_no_file);
            return;
        }
        // An end beyond the selected end time is clamped, so no split searches past the user's
        // range.
        if (timeRange.endMillis > endCalendar.getTimeInMillis()) {
            timeRange.endMillis = endCalendar.getTimeInMillis();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // This rebuilds both calendars as new objects. Because both values were just read and are
        // positive, the text shows the same range as before.
        updateTimeRangeText(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timeRange.startMillis);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        boolean isStartOfDay = (hour == 0 && minute == 0 && second == 0);
        if (liveViewList != null) {
            liveViewList.clear();
        } else {
            liveViewList = new ArrayList<>();
        }
        logBuilder = new StringBuilder();
        // Duration is in whole seconds; the sub-second remainder is truncated.
        long duration = (timeRange.endMillis - timeRange.startMillis) / 1000;
        // Ranges shorter than 60 s are not split. One window with split id 0 covers the whole
        // range.
        if (duration < 60) {
            LiveViewInfo liveViewInfo = new LiveViewInfo(selectedLiveView.getDevId(), selectedLiveView.getChanId(), selectedLiveView.getName(), 0, selectedLiveView.getStreamType(), 1, 0);
            liveViewInfo.setPlaybackStartTime(timeRange.startMillis);
            liveViewInfo.setPlaybackEndTime(timeRange.endMillis);
            liveViewList.add(liveViewInfo);
            RequestTasks.searchPlaybackFiles(this, liveViewList, 0xFFFF, false);
        } else {
            // The number of splits is the page count capped at maxSplitCount. When the cap
            // applies, the toast says that not every page gets a split.
            int count = pagerAdapter.getPageSize();
            if (pagerAdapter.getPageSize() > maxSplitCount) {
                count = maxSplitCount;
            }
            if (count < pagerAdapter.getPageSize()) {
                ToastUtils.showToastRes(R.string.split_play_out_memory);
            }
            // Equal segments, each widened by 2 s on its inner edges
            long segment = duration / count;
            for (int i = 0; i < count; i++) {
                LiveViewInfo info = new LiveViewInfo(selectedLiveView.getDevId(), selectedLiveView.getChanId(), selectedLiveView.getName(), i, selectedLiveView.getStreamType(), 1, i);
                info.setPlaybackStartTime(timeRange.startMillis);
                info.setPlaybackEndTime(timeRange.endMillis);
                // Split 0 keeps the exact range start only when that start is 00:00:00. Otherwise
                // (segment * 0) - 2 makes it begin 2 s before startMillis, the same widening the
                // other splits get.
                if (i == 0 && isStartOfDay) {
                    info.setPlaybackStartTime(timeRange.startMillis);
                } else {
                    info.setPlaybackStartTime(timeRange.startMillis + ((segment * i) - 2) * 1000);
                }
                if (i == count - 1) {
                    info.setPlaybackEndTime(timeRange.endMillis);
                } else {
                    info.setPlaybackEndTime(timeRange.startMillis + ((segment * (i + 1)) + 2) * 1000);
                }
                liveViewList.add(info);
            }
            RequestTasks.searchPlaybackFiles(this, liveViewList, 0xFFFF, false);
        }
    }

    public void updateTimeRangeText(long startMillis, long endMillis) {
        endCalendar = new GregorianCalendar();
        startCalendar = new GregorianCalendar();
        // The default window is the 24 hours ending now (86 400 000 ms). It is replaced only when
        // both arguments are positive; a single zero falls back to the default.
        startCalendar.setTimeInMillis(endCalendar.getTimeInMillis() - 1000 * 24 * 60 * 60);
        if (startMillis > 0 && endMillis > 0) {
            startCalendar.setTimeInMillis(startMillis);
            endCalendar.setTimeInMillis(endMillis);
        }
        mTvSplitTime.setText(formatDateTime(startCalendar.getTime()) + " - " + formatDateTime(endCalendar.getTime()));
        mTvFullSplitTime.setText(formatDateTime(startCalendar.getTime()) + " - " + formatDateTime(endCalendar.getTime()));
    }

    @Override
    public void onDeviceUpdated(Device device) {
        deviceList.add(device);
    }

    public void showLoadingDialog(String message) {
        // One dialog is built on first use. Later calls change its text and show it again if it is
        // hidden.
        if (loadingDialog == null) {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
            dialogBuilder.g(message);
            dialogBuilder.progress(true, 0);
            dialogBuilder.c(false);
            loadingDialog = dialogBuilder.x();
        } else {
            loadingDialog.q(message);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    public void exitWithResult() {
        showLoadingDialog(getString(R.string.operating));
        resetPlaybackState();
        pagerAdapter.stopAllPlayback();
        // Polls every 500 ms off the UI thread and leaves the loop only once the app executor
        // reports idle. Setting the result and finishing therefore always wait until queued stop
        // tasks have drained. An interrupt is only printed and polling goes on.
        new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (SlotTaskExecutor.getAppExecutor().isIdle()) {
                        ((Activity) PlaybackActivity.this).runOnUiThread(new Runnable() {
                            public void run() {
                                // The field is cleared even if dismissing throws. The next
                                // showLoadingDialog then builds a fresh dialog instead of reusing
                                // one whose activity has finished.
                                try {
                                    dismissDialog(loadingDialog);
                                } finally {
                                    loadingDialog = null;
                                }
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // These keys are the same ones onActivityResult reads for request
                                // 0x223.
                                bundle.putBoolean("ResultIsSplitTurnBackBackgroundBundle",
                                        AppUtils.isAppInForeground(PlaybackActivity.this));
                                bundle.putParcelable("ResultKeySplitTranscodingInfoBundle", selectedTranscoding);
                                intent.putExtra("ResultPlaybackAddBundle", bundle);
                                setResult(Activity.RESULT_OK, intent);
                                PlaybackActivity.this.finish();
                            }
                        });
                        break;
                    }
                }
            }
        }).start();
    }

    @Override
    public void showConfig(ConfigResponse msgData) {
        if (msgData.isOk) {
            pagerAdapter.getItem(msgData.index).setTranscodingInfo(msgData.info);
        } else {
            ToastUtils.showToast(msgData.msg);
        }
        // The icons are refreshed whether the config call succeeded or failed.
        refreshSplitIcons();
    }

    @Override
    public void showPlaybackFiles(List<PlaybackFileInfo> list) {
        if (list.size() == 0) {
            return;
        }
        if (isFullScreen) {
            // Each returned file must match a window in liveViewList by device, channel and split
            // id. The window's split id also picks the time bar slot and the pager item.
            for (PlaybackFileInfo fileInfo : list) {
                LiveViewInfo viewInfo = null;
                for (LiveViewInfo item : liveViewList) {
                    if (item.getDevId() == fileInfo.devId && item.getChanId() == fileInfo.chanId && item.getSplitId() == fileInfo.splitId) {
                        viewInfo = item;
                        break;
                    }
                }
                mTimeBar.bindPlaybackInfo(viewInfo.getSplitId(), viewInfo, fileInfo);
                mFullTimeBar.bindPlaybackInfo(viewInfo.getSplitId(), viewInfo, fileInfo);
                pagerAdapter.setItemInfo(viewInfo.getSplitId(), viewInfo, currentPage);
            }
            // In full screen, every page that is transcoding gets the last confirmed transcoding
            // settings again.
            for (int i = 0; i < pagerAdapter.getPageSize(); i++) {
                if (pagerAdapter.getItem(i).isTranscoding()) {
                    pagerAdapter.getItem(i).setTranscodingInfo(selectedTranscoding);
                }
            }
        } else {
            showErrorDialog(true);
            ArrayList<PlaybackFileInfo> playbackList = new ArrayList<>();
            for (PlaybackFileInfo fileInfo : list) {
                playbackList.add(fileInfo);
            }
            mTimeBar.syncPlaybackInfos(liveViewList, playbackList);
            mFullTimeBar.syncPlaybackInfos(liveViewList, playbackList);
            pagerAdapter.setInfos(liveViewList);
            // Outside full screen, the saved settings go only to transcoding pages whose device
            // and channel match selectedTranscoding.
            for (int index = 0; index < liveViewList.size(); index++) {
                if (pagerAdapter.getItem(index).isTranscoding() && selectedTranscoding != null) {
                    if (pagerAdapter.getItem(index).getDataInfo().getDevId() == selectedTranscoding.devId &&
                            pagerAdapter.getItem(index).getDataInfo().getChanId() == selectedTranscoding.chanId) {
                        pagerAdapter.getItem(index).setTranscodingInfo(selectedTranscoding);
                    }
                }
            }
        }
        // After any non-empty result, the selection goes back to channel 0 on page 0. Fisheye mode
        // is turned off before the first page is shown. An empty result leaves all of this
        // untouched.
        currentChannel = 0;
        mTimeBar.setCurIndex(currentChannel);
        mFullTimeBar.setCurIndex(currentChannel);
        currentPage = 0;
        autoPlayEnabled = true;
        mViewPager.setCurrentItem(currentPage, false);
        if (isFisheyeMode) {
            isFisheyeMode = false;
            setViewMode(0x3, false);
            pagerAdapter.setMode(0x3, false);
        }
        showPage(currentPage, -1, null);
        EventBus.getDefault().j(new PlaybackEvent(0x1d1, currentChannel));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 0 is ACTION_DOWN and 8 is View.GONE. Only the first touch of a gesture closes the menus.
        if (ev.getActionMasked() == 0) {
            if (!BaseDrawerActivity.isLandscape) {
                // In portrait, a tap outside an open menu closes it. The bottom button bar counts
                // as inside, so tapping its toggle does not close and reopen the menu.
                if (ivLayoutOperate.isSelected() && !isTouchInsideView(mLlModeBar, ev) && !isTouchInsideView(mLlBottomButtonsBar, ev)) {
                    ivLayoutOperate.setSelected(false);
                    mLlModeBar.setVisibility(8);
                }
                if (fisheyeMenuIcon.isSelected() && !isTouchInsideView(mLlSpeedBar, ev) && !isTouchInsideView(mLlBottomButtonsBar, ev)) {
                    fisheyeMenuIcon.setSelected(false);
                    fullSpeedButton.setSelected(false);
                    mLlSpeedBar.setVisibility(8);
                }
            }
            if (controlBar.getVisibility() == 0 && !isTouchInsideView(bottomBarContainer, ev)) {
                controlBar.setVisibility(8);
            }
        }
        // The event is always passed on, so the tap that closes a menu still reaches the view
        // under it.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRefreshError(Throwable t) {
        dismissDialog(loadingDialog);
        // The collected devices are kept when the error is null.
        if (t != null) {
            deviceList.clear();
            com.orhanobut.logger.b_2.a(t.getMessage());
            ToastUtils.showToast(t.getMessage());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so that the closing animation is suppressed.
        overridePendingTransition(0, 0);
    }

    @Override
    public void hideRefresh() {
        dismissDialog(loadingDialog);
        // The search goes ahead only if no device was reported through onDeviceUpdated. Otherwise
        // the disconnected-devices dialog is shown instead.
        if (deviceList.size() == 0) {
            searchPlayback(liveViewList);
        } else {
            showDisconnectedDevicesDialog();
        }
    }

    @Override
    public void showRefreshDevice(RefreshDevice refreshDevice) {
        Device device = DaoProvide.getDeviceDao().load(refreshDevice.device.getId());
        device.setIsConnect(true);
    }

    @Override
    public void onPlaybackError(Throwable e) {
        dismissDialog(loadingDialog);
        messageHandler.sendEmptyMessage(710);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            final DalverixApplication ctx = (DalverixApplication) getApplication();
            if (requestCode == 0x237) {
                ArrayList<LiveViewInfo> list = data.getBundleExtra("ResultPlaybackBundle").getParcelableArrayList("ResultPlaybackKeyChannel");
                ArrayList<PlaybackFileInfo> history = ctx.getPlaybackList();
                mTimeBar.syncPlaybackInfos(list, history);
                mFullTimeBar.syncPlaybackInfos(list, history);
                pagerAdapter.setInfos(list);
                currentPage = 0;
                mViewPager.setCurrentItem(currentPage, false);
                autoPlayEnabled = true;
            } else if (requestCode == 0x22d) {
                LiveViewInfo viewInfo = data.getBundleExtra("ResultPlaybackAddBundle").getParcelable("ResultPlaybackKeyChannel");
                final PlaybackFileInfo fileInfo = ctx.getCurrentPlayback();
                // The slot chosen before the add screen opened is filled only when the returned
                // channel, the application's current playback and a pending index are all present.
                if (viewInfo != null && fileInfo != null && pendingIndex != -1) {
                    mTimeBar.bindPlaybackInfo(pendingIndex, viewInfo, fileInfo);
                    mFullTimeBar.bindPlaybackInfo(pendingIndex, viewInfo, fileInfo);
                    pagerAdapter.setItemInfo(pendingIndex, viewInfo, currentPage);
                    currentChannel = pendingIndex;
                }
                autoPlayEnabled = true;
            } else if (requestCode == 0x223) {
                if (!EventBus.getDefault().h(this)) {
                    EventBus.getDefault().n(this);
                }
                if (!data.getBundleExtra("ResultPlaybackAddBundle").getBoolean("ResultIsSplitTurnBackBackgroundBundle")) {
                    showLoadingDialog(getString(R.string.playback_search));
                    logBuilder = new StringBuilder();
                    selectedTranscoding = data.getBundleExtra("ResultPlaybackAddBundle").getParcelable("ResultKeySplitTranscodingInfoBundle");
                    RequestTasks.searchPlaybackFiles(PlaybackActivity.this, liveViewList, 0xFFFF, false);
                }
            }
            playButton.setSelected(false);
            fileIconFull.setSelected(false);
            mTimeBar.setCurIndex(currentChannel);
            mFullTimeBar.setCurIndex(currentChannel);
            refreshSplitIcons();
        } else {
            // Any cancelled result discards the pending slot.
            pendingIndex = -1;
        }
        // Paging is enabled again after every result, whether or not it was OK.
        mViewPager.setCanScroll(true);
    }

    @Override
    public void onBackPressed() {
        if (isFullScreen) {
            // In full screen, back does not finish at once. It waits for playback to stop and
            // returns a result.
            exitWithResult();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_resolution:
                selectOperateTab(2);
                break;
            case R.id.fl_frame_rate:
                selectOperateTab(3);
                break;
            case R.id.fl_bitrate:
                selectOperateTab(4);
                break;
            case R.id.fl_transcoding:
                selectOperateTab(6);
                break;
            case R.id.sb_confirm:
                if (transcodingPopup != null) {
                    transcodingPopup.dismiss();
                }
                if (!isFullScreen) {
                    RequestTasks.setTranscodingParam(this, transcodingConfig);
                } else {
                    // In full screen, one request per transcoding page carries the shared values
                    // together with that page's own device, channel, index and split ids.
                    for (int i = 0; i < pagerAdapter.getPageSize(); i++) {
                        if (pagerAdapter.getItem(i).isTranscoding()) {
                            TranscodingInfo info = new TranscodingInfo(pagerAdapter.getItemInfo(i).getDevId(), pagerAdapter.getItemInfo(i).getChanId());
                            info.index = pagerAdapter.getItemInfo(i).getIndex();
                            info.status = transcodingConfig.status;
                            info.mode = transcodingConfig.mode;
                            info.resolution = transcodingConfig.resolution;
                            info.frameRate = transcodingConfig.frameRate;
                            info.bitRate = transcodingConfig.bitRate;
                            info.isSplit = pagerAdapter.getItemInfo(i).getIsSplit();
                            info.splitId = pagerAdapter.getItemInfo(i).getSplitId();
                            RequestTasks.setTranscodingParam(PlaybackActivity.this, info);
                        }
                    }
                    // The confirmed values are copied into selectedTranscoding so that
                    // showPlaybackFiles can apply them again after the next search.
                    selectedTranscoding.status = transcodingConfig.status;
                    selectedTranscoding.mode = transcodingConfig.mode;
                    selectedTranscoding.resolution = transcodingConfig.resolution;
                    selectedTranscoding.frameRate = transcodingConfig.frameRate;
                    selectedTranscoding.bitRate = transcodingConfig.bitRate;
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While locked, a rotation leaves popups, menus and playback exactly as they are.
        if (isLocked) {
            return;
        }
        if (transcodingPopup != null) {
            transcodingPopup.dismiss();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (fisheyeMenuIcon.isSelected()) {
            fisheyeMenuIcon.setSelected(false);
            fullSpeedButton.setSelected(false);
            mLlSpeedBar.setVisibility(8);
            mLlFullSpeedBar.setVisibility(8);
        }
        if (ivLayoutOperate.isSelected()) {
            ivLayoutOperate.setSelected(false);
            mLlModeBar.setVisibility(8);
        }
        isVideoInterrupted = true;
        pagerAdapter.releasePage(currentPage);
        hasChanges = true;
        // The pending hide task is cancelled first, so it cannot fire against the new layout.
        messageHandler.removeCallbacks(hideControlsTask);
        setControlsVisible(false);
        mViewPager.applyConfiguration(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().h(this)) {
            EventBus.getDefault().n(this);
        }
        // isFullScreen is read only after both intent parsers have run.
        parseAlarmIntent();
        parseQuickPlayIntent();
        if (isFullScreen) {
            startPlaybackSearch();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In full screen no items are inflated, but true is still returned.
        if (!isFullScreen) {
            getMenuInflater().inflate(R.menu.channel, menu);
        }
        return true;
    }
}
