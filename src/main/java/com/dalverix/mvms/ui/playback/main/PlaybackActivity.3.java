package com.dalverix.mvms.ui.playback.main;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.adapter.StreamParamAdapter;
import com.dalverix.mvms.view.ConfigResultView;
import com.dalverix.mvms.view.DeviceRefreshView;
import com.dalverix.mvms.view.PlaybackView;
import com.dalverix.mvms.view.SplitPlayView;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.engine.SlotTaskExecutor;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.TranscodingInfo;
import com.dalverix.mvms.local.event.PlaybackEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.SimpleButton;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlaybackActivity extends BaseDrawerActivity implements DeviceRefreshView, PlaybackView, SplitPlayView, ConfigResultView, View.OnClickListener {

    /**
     * These are static, so they are shared by every instance and survive activity recreation.
     */
    private static int splitCount = 4;
    private static int DEFAULT_SPEED_LEVEL = 2;
    private static long lastActionTime;
    private static boolean isFisheyeMode;

    private ImageView fullSpeedButton;
    private LiveViewPagerAdapter pagerAdapter;

    // transcoding parameter tabs: mode, resolution, frame rate, bit rate
    private TextView startTimeText;
    private TextView endTimeText;
    private FrameLayout flModeContainer;
    private TextView resolutionLabel;
    private TextView resolutionParamText;
    private FrameLayout resolutionLayout;
    private TextView frameRateLabel;
    private TextView frameRateParamText;
    private FrameLayout frameRateLayout;
    private TextView bitrateLabel;
    private TextView bitRateText;
    private FrameLayout bitrateLayout;

    private SimpleButton btnMute;
    private RecyclerView recyclerView;
    private StreamParamAdapter audioTalkManager;
    private TranscodingInfo transcodingConfig;
    MaterialDialog loadingDialog;
    private long playbackStartTime;
    private long endTime;
    private ArrayList<LiveViewInfo> liveViewList;
    private Device currentDevice;
    private MaterialDialog progressDialog;
    private ImageView playButton;
    private MaterialDialog alarmDialog;
    private ImageView ivFullScreen;
    private Thread audioThread;
    private Device alarmDevice;
    private LiveViewInfo currentLiveView;
    private ImageView fisheyeMenuIcon;
    private ImageView fishEyeButton;
    private FrameLayout bottomBarContainer;

    @BindView(R.id.iv_1O_operate)
    ImageView mIvFishEye1O;
    @BindView(R.id.iv_1O3R_operate)
    ImageView mIvFishEye1O3R;
    @BindView(R.id.iv_1O3R_wall_operate)
    ImageView mIvFishEye1O3RWall;
    @BindView(R.id.iv_1O8R_operate)
    ImageView mIvFishEye1O8R;
    @BindView(R.id.iv_1O_wall_operate)
    ImageView mIvFishEye1OWall;
    @BindView(R.id.iv_1P_operate)
    ImageView mIvFishEye1P;
    @BindView(R.id.iv_1P1R_operate)
    ImageView mIvFishEye1P1R;
    @BindView(R.id.iv_ceiling_operate)
    ImageView mIvFishEyeCeiling;
    @BindView(R.id.iv_player_lock)
    ImageView mIvPlayerLock;
    @BindView(R.id.ll_fish_eye_display_bar)
    LinearLayout mLlFishEyeDisplayBar;
    @BindView(R.id.ll_fish_eye_display_bar_wall)
    LinearLayout mLlFishEyeDisplayBarWall;
    @BindView(R.id.ll_fish_eye_installation_bar)
    LinearLayout mLlFishEyeInstallationBar;
    @BindView(R.id.ll_full_ctrl_bar)
    LinearLayout mLlFullCtrlBar;
    @BindView(R.id.ll_full_fish_eye_bar)
    LinearLayout mLlFullFishEyeBar;
    @BindView(R.id.ll_full_fish_eye_display_bar)
    LinearLayout mLlFullFishEyeDisplayBar;
    @BindView(R.id.ll_full_fish_eye_display_bar_wall)
    LinearLayout mLlFullFishEyeDisplayBarWall;
    @BindView(R.id.ll_full_fish_eye_installation_bar)
    LinearLayout mLlFullFishEyeInstallationBar;
    @BindView(R.id.ll_full_mode_bar)
    LinearLayout mLlFullModeBar;
    @BindView(R.id.ll_full_speed_bar)
    LinearLayout mLlFullSpeedBar;
    @BindView(R.id.sb_display_mode)
    SimpleButton mSbDisplayMode;
    @BindView(R.id.sb_full_display_mode)
    SimpleButton mSbFullDisplayMode;
    @BindView(R.id.sb_full_installation_mode)
    SimpleButton mSbFullInstallationMode;
    @BindView(R.id.sb_installation_mode)
    SimpleButton mSbInstallationMode;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;

    private ImageView ivLayoutOperate;
    private LinearLayout controlBar;
    private ImageView fileIconFull;
    private boolean isFullScreen;
    private ImageView fullLoopIcon;
    private com.bigkoo.pickerview.a_2 datePicker;
    // the start calendar
    private Calendar startCalendar;
    // the end calendar
    private Calendar endCalendar;
    // start time label
    private TextView tvStartTime;
    // end time label
    private TextView tvEndTime;
    private LiveViewInfo selectedLiveView;
    private TranscodingInfo selectedTranscoding;
    private int currentPage = 0;
    private int currentChannel = -1;
    private boolean autoPlayEnabled = true;
    // whether the control bars are showing
    private boolean isControlBarShown = false;
    private boolean fullControlsDisabled = false;
    private int audioWindow = -1;
    private StringBuilder logBuilder = new StringBuilder();
    private List<Device> deviceList = new ArrayList<>();
    /**
     * Posted by scheduleHideControls; it runs on messageHandler, so the views are touched on that
     * handler's thread.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };
    private PopupWindow transcodingPopup = null;

    private void showSplitTimePopup() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_split_time_select_pop, null);
        LinearLayout llStart = layout.findViewById(R.id.ll_split_time_start);
        tvStartTime = layout.findViewById(R.id.tv_start_time);
        // The label is kept in a field so the picker callback can update it. showSplitTimePopup
        // must therefore run before showTimePicker, and each new popup replaces the label the
        // callback writes to.
        tvStartTime.setText(formatDateTime(startCalendar.getTime()));
        llStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(true, llStart);
            }
        });
        LinearLayout llEnd = layout.findViewById(R.id.ll_split_time_end);
        tvEndTime = layout.findViewById(R.id.tv_end_time);
        tvEndTime.setText(formatDateTime(endCalendar.getTime()));
        llEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(false, llEnd);
            }
        });

        TextView tvSearch = layout.findViewById(R.id.tv_time_search);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start must be strictly earlier than end, so equal times are refused as well.
                if (startCalendar.getTimeInMillis() >= endCalendar.getTimeInMillis()) {
                    ToastUtils.showToastRes(R.string.split_start_time_later_end_time);
                    return;
                }
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int. A span of exactly 24
                // hours passes and one millisecond more is rejected.
                if (endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis() > 24 * 60 * 60 * 1000) {
                    ToastUtils.showToastRes(R.string.split_time_must_within_24hours);
                    return;
                }

                startPlaybackSearch();
            }
        });
        // In portrait the popup takes a third of the screen height, otherwise half. A 1920 px tall
        // portrait screen gives 640 px, and a 1080 px tall landscape screen gives 540 px.
        int height = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? getResources().getDisplayMetrics().heightPixels / 3 : getResources().getDisplayMetrics().heightPixels / 2;
        showQuickPlayPopup(layout, height);
    }

    private void resetPlaybackState() {
        // Drops queued 10116 messages so none is handled after the reset.
        messageHandler.removeMessages(10116);
        // Passing false also reaches SlotTaskExecutor.setEnabled through setPlaybackPaused.
        setPlaybackPaused(false);
        updateFishEyeDisplay();
        pagerAdapter.stopAllDevices();
        playButton.setSelected(false);
        fileIconFull.setSelected(false);
        ivFullScreen.setSelected(false);
        fullLoopIcon.setSelected(false);
        autoPlayEnabled = false;
        // The pager is always rebuilt from page 0, whatever page was showing.
        if (currentPage != 0) {
            currentPage = 0;
        }
        pagerAdapter.updatePages(currentPage);
    }

    private void showTimePicker(boolean isStartTime, View v) {
        // The picker opens on the calendar being edited. Its callback writes straight into
        // startCalendar or endCalendar, not a copy.
        final Calendar calendar = (isStartTime ? startCalendar : endCalendar);
        // selectable range: ten years back to ten years ahead
        final Calendar calendarEnd = Calendar.getInstance();
        int year = calendarEnd.get(Calendar.YEAR);
        // Calendar months are zero-based, so 11 is December. The latest choice is 31 December, ten
        // years after the current year, at 23:59:59.
        calendarEnd.set(year + 10, 11, 31, 23, 59, 59);
        final Calendar calendarStart = Calendar.getInstance();
        // Month 0 is January, so the earliest choice is 1 January, ten years back, at 01:01:01.
        // The milliseconds keep the current time's value.
        calendarStart.set(year - 10, 0, 1, 1, 1, 1);
        com.bigkoo.pickerview.a_2.b_2 builder = new com.bigkoo.pickerview.a_2.b_2(this, new com.bigkoo.pickerview.a_2.c_2() {
            @Override
            public void a(Date date, View view) {
                if (isStartTime) {
                    startCalendar.setTimeInMillis(date.getTime());
                    tvStartTime.setText(formatDateTime(startCalendar.getTime()));
                } else {
                    endCalendar.setTimeInMillis(date.getTime());
                    tvEndTime.setText(formatDateTime(endCalendar.getTime()));
                }

            }
        });
        builder.h0(R.layout.layout_pickview_time, new com.bigkoo.pickerview.c.a_2() {
            @Override
            public void a(View v) {
            }
        });
        builder.c0(true);
        builder.d0(18);
        builder.i0(true);
        builder.j0(calendarStart, calendarEnd);
        builder.f0(calendar);
        builder.b0(false);
        builder.g0("", "", "", "", "", "");
        builder.e0(false, true, true, true, true, true);
        builder.k0(new boolean[]{true, true, true, true, true, true});
        builder.a0(true);

        datePicker = builder.Z();
        datePicker.u();
    }

    private void refreshTranscodingUi() {
        // Only mode 1 shows the "on" text; every other value shows "off".
        endTimeText.setText(transcodingConfig.mode == 1 ?
                R.string.operate_on : R.string.operate_off);
        resolutionParamText.setText(audioTalkManager.resolutionName(transcodingConfig.resolution));
        // A frame rate of 0 reads "Auto"; 25 reads "25fps".
        frameRateParamText.setText(transcodingConfig.frameRate == 0 ?
                "Auto" :
                transcodingConfig.frameRate + "fps");
        bitRateText.setText(audioTalkManager.bitrateName(transcodingConfig.bitRate) + "kbps");
        updateTranscodingPopupButtons();
        // After a refresh the mode tab is always the one selected.
        selectOperateTab(6);
    }


    /**
     * Auto-hide works only in full screen. Removing before posting restarts the 3 s countdown
     * instead of stacking several hides.
     */
    private void scheduleHideControls() {
        if (mViewPager.isFullScreenMode()) {
            messageHandler.removeCallbacks(hideControlsTask);
            messageHandler.postDelayed(hideControlsTask, 3000);
        }
    }

    private void updateFishEyeDisplay() {
        // Only closes the audio view for audioWindow; no fish-eye state changes here.
        closeAudioView(false, audioWindow);
    }

    private void startPlaybackSearch() {
        showLoadingDialog(getString(R.string.playback_search));
        // Playback is reset and stopped before the wait, so the executor is left to drain before
        // the range request goes out.
        resetPlaybackState();
        pagerAdapter.stopAllPlayback();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // wait until the slot task executor is idle before requesting the range
                do {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (!SlotTaskExecutor.getInstance().isIdle());
                // The request runs on the UI thread and reads the calendars only then, so a time
                // picked during the wait is the one sent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RequestTasks.loadSplitPlayRange(PlaybackActivity.this, selectedLiveView,
                                startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());
                    }
                });
            }
        }).start();
    }

    /**
     * Tab codes are 6 for mode, 2 for resolution, 3 for frame rate and 4 for bit rate. Any other
     * code loads no parameter list and deselects every tab.
     */
    private void selectOperateTab(int type) {
        if (type == 6) {
            audioTalkManager.setParamType(6, transcodingConfig.mode);
        } else if (type == 2) {
            audioTalkManager.setParamType(2, transcodingConfig.resolution);
        } else if (type == 3) {
            audioTalkManager.setParamType(3,
                    transcodingConfig.frameRate);
        } else if (type == 4) {
            audioTalkManager.setParamType(4, transcodingConfig.bitRate);
        }
        flModeContainer.setSelected(type == 6);
        startTimeText.setSelected(type == 6);
        endTimeText.setSelected(type == 6);
        resolutionLayout.setSelected(type == 2);
        resolutionLabel.setSelected(type == 2);
        resolutionParamText.setSelected(type == 2);
        frameRateLayout.setSelected(type == 3);
        frameRateLabel.setSelected(type == 3);
        frameRateParamText.setSelected(type == 3);
        bitrateLayout.setSelected(type == 4);
        bitrateLabel.setSelected(type == 4);
        bitRateText.setSelected(type == 4);
    }

    /**
     * The flag is stored even when fullControlsDisabled leaves the bars untouched. The speed bar
     * wins over the fish-eye bar, which wins over the normal controls.
     */
    private void setControlsVisible(boolean visible) {
        isControlBarShown = visible;
        if (fisheyeMenuIcon.isSelected()) {
            mLlFullSpeedBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if(fishEyeButton.isSelected()){
            mLlFullFishEyeBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }else {
            mIvPlayerLock.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!fullControlsDisabled) {
                mLlFullCtrlBar.setVisibility(visible ? View.VISIBLE : View.GONE);
                mLlFullModeBar.setVisibility(visible ? View.VISIBLE : View.GONE);
                // The page guide stays hidden in full screen and whenever the controls are hidden.
                mTvFullPageGuide.setVisibility(isFullScreen == true || visible == false ? View.GONE : View.VISIBLE);
                if (BaseDrawerActivity.isLandscape) {
                    bottomBarContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
                } else {
                    bottomBarContainer.setVisibility(View.VISIBLE);
                    controlBar.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Entering installation mode always resets the mount to ceiling and the layout to 1O. The
     * normal and full-screen bars are set together.
     */
    private void showInstallationMode() {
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

        updateMountSelection(mIvFishEyeCeiling);
        updateFishEyeSelection(mIvFishEye1O);
    }

    /**
     * Each layout has a normal and a full-screen view, and most also have wall variants. All views
     * of the chosen layout are selected together, so switching bars shows the same choice. A view
     * that matches no group clears every layout.
     */
    private void updateFishEyeSelection(ImageView selected) {
        if (selected == mIvFishEye1O || selected == mIvFullFishEye1O
                || selected == mIvFishEye1OWall || selected == mIvFullFishEye1OWall) {
            mIvFishEye1O.setSelected(true);
            mIvFullFishEye1O.setSelected(true);
            mIvFishEye1OWall.setSelected(true);
            mIvFullFishEye1OWall.setSelected(true);
        } else {
            mIvFishEye1O.setSelected(false);
            mIvFullFishEye1O.setSelected(false);
            mIvFishEye1OWall.setSelected(false);
            mIvFullFishEye1OWall.setSelected(false);
        }

        if (selected == mIvFishEye1P || selected == mIvFullFishEye1P
                || selected == mIvFishEye1PWall || selected == mIvFullFishEye1PWall) {
            mIvFishEye1P.setSelected(true);
            mIvFullFishEye1P.setSelected(true);
            mIvFishEye1PWall.setSelected(true);
            mIvFullFishEye1PWall.setSelected(true);
        } else {
            mIvFishEye1P.setSelected(false);
            mIvFullFishEye1P.setSelected(false);
            mIvFishEye1PWall.setSelected(false);
            mIvFullFishEye1PWall.setSelected(false);
        }

        if (selected == mIvFishEye2P || selected == mIvFullFishEye2P) {
            mIvFishEye2P.setSelected(true);
            mIvFullFishEye2P.setSelected(true);
        } else {
            mIvFishEye2P.setSelected(false);
            mIvFullFishEye2P.setSelected(false);
        }

        if (selected == mIvFishEye4R || selected == mIvFullFishEye4R
                || selected == mIvFishEye4RWall || selected == mIvFullFishEye4RWall) {
            mIvFishEye4R.setSelected(true);
            mIvFullFishEye4R.setSelected(true);
            mIvFishEye4RWall.setSelected(true);
            mIvFullFishEye4RWall.setSelected(true);
        } else {
            mIvFishEye4R.setSelected(false);
            mIvFullFishEye4R.setSelected(false);
            mIvFishEye4RWall.setSelected(false);
            mIvFullFishEye4RWall.setSelected(false);
        }

        if (selected == mIvFishEye1O3R || selected == mIvFullFishEye1O3R
                || selected == mIvFishEye1O3RWall || selected == mIvFullFishEye1O3RWall) {
            mIvFishEye1O3R.setSelected(true);
            mIvFullFishEye1O3R.setSelected(true);
            mIvFishEye1O3RWall.setSelected(true);
            mIvFullFishEye1O3RWall.setSelected(true);
        } else {
            mIvFishEye1O3R.setSelected(false);
            mIvFullFishEye1O3R.setSelected(false);
            mIvFishEye1O3RWall.setSelected(false);
            mIvFullFishEye1O3RWall.setSelected(false);
        }

        if (selected == mIvFishEye1P1R || selected == mIvFullFishEye1P1R
                || selected == mIvFishEye1P1RWall || selected == mIvFullFishEye1P1RWall) {
            mIvFishEye1P1R.setSelected(true);
            mIvFullFishEye1P1R.setSelected(true);
            mIvFishEye1P1RWall.setSelected(true);
            mIvFullFishEye1P1RWall.setSelected(true);
        } else {
            mIvFishEye1P1R.setSelected(false);
            mIvFullFishEye1P1R.setSelected(false);
            mIvFishEye1P1RWall.setSelected(false);
            mIvFullFishEye1P1RWall.setSelected(false);
        }

        if (selected == mIvFishEye1P4R || selected == mIvFullFishEye1P4R
                || selected == mIvFishEye1P4RWall || selected == mIvFullFishEye1P4RWall) {
            mIvFishEye1P4R.setSelected(true);
            mIvFullFishEye1P4R.setSelected(true);
            mIvFishEye1P4RWall.setSelected(true);
            mIvFullFishEye1P4RWall.setSelected(true);
        } else {
            mIvFishEye1P4R.setSelected(false);
            mIvFullFishEye1P4R.setSelected(false);
            mIvFishEye1P4RWall.setSelected(false);
            mIvFullFishEye1P4RWall.setSelected(false);
        }

        if (selected == mIvFishEye1P6R || selected == mIvFullFishEye1P6R) {
            mIvFishEye1P6R.setSelected(true);
            mIvFullFishEye1P6R.setSelected(true);
        } else {
            mIvFishEye1P6R.setSelected(false);
            mIvFullFishEye1P6R.setSelected(false);
        }

        if (selected == mIvFishEye1O8R || selected == mIvFullFishEye1O8R) {
            mIvFishEye1O8R.setSelected(true);
            mIvFullFishEye1O8R.setSelected(true);
        } else {
            mIvFishEye1O8R.setSelected(false);
            mIvFullFishEye1O8R.setSelected(false);
        }
    }

    /**
     * Works like updateFishEyeDisplay's layout groups: at most one mount is selected in both bars.
     * Passing any other view, or null, clears all three.
     */
    private void updateMountSelection(ImageView selected) {
        if (selected == mIvFishEyeCeiling || selected == mIvFullFishEyeCeiling) {
            mIvFishEyeCeiling.setSelected(true);
            mIvFullFishEyeCeiling.setSelected(true);
        } else {
            mIvFishEyeCeiling.setSelected(false);
            mIvFullFishEyeCeiling.setSelected(false);
        }

        if (selected == mIvFishEyeWall || selected == mIvFullFishEyeWall) {
            mIvFishEyeWall.setSelected(true);
            mIvFullFishEyeWall.setSelected(true);
        } else {
            mIvFishEyeWall.setSelected(false);
            mIvFullFishEyeWall.setSelected(false);
        }

        if (selected == mIvFishEyeFlat || selected == mIvFullFishEyeFlat) {
            mIvFishEyeFlat.setSelected(true);
            mIvFullFishEyeFlat.setSelected(true);
        } else {
            mIvFishEyeFlat.setSelected(false);
            mIvFullFishEyeFlat.setSelected(false);
        }

    }


    /**
     * Closes every open menu and panel and returns the pager and both bottom bars to their first
     * page.
     */
    private void resetPlaybackUi() {
        if (transcodingPopup != null) {
            transcodingPopup.dismiss();
        }

        if (controlBar.getVisibility() == View.VISIBLE) {
            controlBar.setVisibility(View.GONE);
        }
        if (fisheyeMenuIcon.isSelected()) {
            fisheyeMenuIcon.setSelected(false);
            fullSpeedButton.setSelected(false);
            mLlSpeedBar.setVisibility(View.GONE);
            mLlFullSpeedBar.setVisibility(View.GONE);
        }

        if (ivLayoutOperate.isSelected()) {
            ivLayoutOperate.setSelected(false);
            mLlModeBar.setVisibility(View.GONE);
        }


        if (fishEyeButton.isSelected()) {
            toggleFishEye(false);
        }

        // In adapter mode 1 the current channel is passed to handleModeChange, and hasChanges and
        // isLocked are then both set.
        if (pagerAdapter.getMode() == 1) {
            pagerAdapter.handleModeChange(currentChannel);
            hasChanges = true;
            isLocked = true;
        }

        // The guide text is rewritten only when the page moves. With 4 pages it reads "1/4".
        if (currentPage != 0) {
            currentPage = 0;
            mViewPager.setCurrentItem(0, false);
            mTvPageGuide.setText("1" + "/" + pagerAdapter.getCount());
            mTvFullPageGuide.setText("1" + "/" + pagerAdapter.getCount());
        }
        // The bottom bars are reset even when already on page 0. The left arrow is hidden because
        // no earlier page exists.
        mVpBottomBar.setCurrentItem(0, false);
        mIvBottomBarLeftArrow.setVisibility(View.GONE);
        mIvBottomBarRightArrow.setVisibility(View.VISIBLE);
        mVpFullBottomBar.setCurrentItem(0, false);
        mIvFullCtrBarLeftArrow.setVisibility(View.GONE);
        mIvFullCtrBarRightArrow.setVisibility(View.VISIBLE);
        org.greenrobot.eventbus.c_2.c().j(new PlaybackEvent(465, 0));
    }

    /**
     * One flag drives both pause icons and the executor's enabled state, so they cannot drift
     * apart.
     */
    private void setPlaybackPaused(boolean paused) {
        ivAudioToggle.setSelected(paused);
        ivFullPlayOperate.setSelected(paused);
        SlotTaskExecutor.getInstance().setEnabled(paused);
    }

}
