package com.dalverix.mvms.ui.playback.main;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.BottomBarPagerAdapter;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.view.ConfigResultView;
import com.dalverix.mvms.view.DeviceRefreshView;
import com.dalverix.mvms.view.PlaybackView;
import com.dalverix.mvms.view.SplitPlayView;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.TranscodingInfo;
import com.dalverix.mvms.local.event.PlaybackEvent;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.playback.PlayTimeBar;
import com.orhanobut.logger.b_2;
import org.greenrobot.eventbus.c_2;

import io.reactivex.annotations.NonNull;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlaybackActivity extends BaseDrawerActivity implements DeviceRefreshView, PlaybackView, SplitPlayView, ConfigResultView, View.OnClickListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.fl_view_mode_1)
    FrameLayout mFlViewMode1;
    @BindView(R.id.fl_view_mode_4s)
    FrameLayout mFlViewMode4s;
    @BindView(R.id.fl_view_mode_9)
    FrameLayout mFlViewMode9;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;
    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;
    @BindView(R.id.time_bar)
    PlayTimeBar mTimeBar;
    @BindView(R.id.full_time_bar)
    PlayTimeBar mFullTimeBar;
    @BindView(R.id.ll_bottom_fix_bar)
    LinearLayout mLlBottomFixBar;
    @BindView(R.id.ll_full_bottom_fix_bar)
    LinearLayout mLlFullBottomFixBar;
    @BindView(R.id.ll_full_split_time_select)
    LinearLayout mLlFullSplitTimeSelect;
    @BindView(R.id.ll_split_time_select)
    LinearLayout mLlSplitTimeSelect;
    @BindView(R.id.fl_split_play)
    FrameLayout mFlSplitPlay;
    @BindView(R.id.fl_bottom_slide_bar)
    FrameLayout mFlBottomSlideBar;
    @BindView(R.id.fl_full_bottom_slide_bar)
    FrameLayout mFlFullBottomSlideBar;
    @BindView(R.id.iv_full_split_play)
    ImageView mIvFullSplitPlay;
    @BindView(R.id.iv_full_view_mode_1)
    ImageView mIvFullViewMode1;
    @BindView(R.id.iv_full_view_mode_4s)
    ImageView mIvFullViewMode4s;
    @BindView(R.id.iv_full_view_mode_9)
    ImageView mIvFullViewMode9;
    @BindView(R.id.iv_left_arrow_bar)
    ImageView mIvBottomBarLeftArrow;
    @BindView(R.id.iv_right_arrow_bar)
    ImageView mIvBottomBarRightArrow;
    @BindView(R.id.iv_full_left_arrow_bar)
    ImageView mIvFullCtrBarLeftArrow;
    @BindView(R.id.iv_full_right_arrow_bar)
    ImageView mIvFullCtrBarRightArrow;
    @BindView(R.id.vp_bottom_bar)
    ViewPager mVpBottomBar;
    @BindView(R.id.vp_full_bottom_bar)
    ViewPager mVpFullBottomBar;
    @BindView(R.id.iv_full_back)
    ImageView mIvFullBack;
    @BindView(R.id.iv_full_left_menu)
    ImageView mIvFullLeftMenu;
    @BindView(R.id.iv_full_channel)
    ImageView mIvFullChannel;

    private boolean isFullScreen;
    private int currentPage = 0;
    /**
     * -1 means no window is focused yet. It lies outside every page's index range, so the first
     * refocus moves it to the first window of the current page.
     */
    private int currentChannel = -1;
    private boolean isLocked = false;
    private boolean isSwitching = false;
    int multipleValue;
    MaterialDialog loadingDialog;
    private LiveViewPagerAdapter pagerAdapter;
    private ArrayList<LiveViewInfo> liveViewList;
    private LiveViewInfo currentLiveView;
    private LiveViewInfo selectedLiveView;
    private TranscodingInfo selectedTranscoding;
    private LinearLayout controlBar;
    private SeekBar speedSeekBar;
    private Calendar mCurrentCalendar;
    private FrameLayout bottomBarContainer;
    private FrameLayout flModeContainer;
    private int currentOrientation;
    private OrientationEventListener orientationListener;
    private ImageView fisheyeMenuIcon;
    private ImageView audioButton;
    private ImageView playButton;
    private ImageView fishEyeButton;
    private ImageView ivAudioToggle;
    private ImageView ivFullScreen;
    private ImageView ivCaptureOperate;
    private ImageView ivMenu;
    private ImageView ivLayoutOperate;
    private ImageView audioButton2;
    private ImageView fileIconFull;
    private ImageView ivFullPlayOperate;
    private ImageView ivFullCaptureOperate;
    private ImageView fullSpeedButton;
    private ImageView fullAudioButton;
    private ImageView fullPlayIcon;
    private ImageView fullSpeedIcon;
    private ImageView fullScreenAudioIcon;
    private ImageView fullLoopIcon;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private StringBuilder logBuilder = new StringBuilder();
    /**
     * These fields are static, so their values are shared by all instances and persist across
     * activity recreation for as long as the process lives.
     */
    private static boolean isAudioMuted;
    private static int splitCount = 4;
    private static boolean isFisheyeMode;
    /**
     * This default is kept only when no bundle arrives.
     */
    private int maxSplitCount = 4;

    @Override
    public void showPlaybackProgress(int devId, int chanId, int splitId, int msg) {
        // The count is read once; this holds only because the loop breaks right after the single
        // removal, so indices never shift under it. An empty list does nothing.
        int channelCount = liveViewList.size();
        // msg 1 is reported as a failed connection; any other value is reported as no recorded
        // file found.
        String reason = msg == 1 ? getString(R.string.failed_to_connect_device_refresh_and_try_again) :
                getString(R.string.playback_search_no_file);
        for (int i = 0; i < channelCount; i++) {
            // Outside split play an entry is matched by device and channel alone. In split play
            // the same channel can appear once per split, so splitId must match too, and only that
            // one split is dropped.
            if (!isFullScreen) {
                if (liveViewList.get(i).getDevId() == devId && liveViewList.get(i).getChanId() == chanId) {
                    // Single-view failures go to the front of the log, so the newest reads first.
                    // Split failures below are appended in arrival order.
                    logBuilder.insert(0, liveViewList.get(i).getName() + " " + reason + "\n");
                    liveViewList.remove(i);
                    break;
                }
            } else {
                if (liveViewList.get(i).getDevId() == devId && liveViewList.get(i).getChanId() == chanId
                        && liveViewList.get(i).getSplitId() == splitId) {
                    // The split number is shown 1-based: splitId 0 prints as 1.
                    logBuilder.append(liveViewList.get(i).getName() + " - "
                            + getString(R.string.live_new_favorite_prefix) + (liveViewList.get(i).getSplitId() + 1)
                            + " " + reason + "\n");
                    liveViewList.remove(i);
                    break;
                }
            }
        }
        // isFisheyeMode is static, so this reset outlives this activity instance.
        if (!isAudioMuted) {
            isFisheyeMode = false;
        }
    }

    @Override
    public void onSplitError(@NonNull Throwable throwable) {
        // The dialog is closed before the null check, so a failure never leaves the loading dialog
        // up, even when no throwable is passed.
        dismissDialog(loadingDialog);
        if (throwable != null) {
            b_2.a(throwable.getMessage());
            ToastUtils.showToast(throwable.getMessage());
        }
    }

    @Override
    protected void initData() {
        // Without the bundle every option keeps its default, which selects the non-split layout.
        // With the bundle, a missing int or long key reads as 0, so maxSplitCount becomes 0 rather
        // than staying at 4.
        Bundle bundle = getIntent().getBundleExtra("ResultSplitBundle");
        if (bundle != null) {
            isFullScreen = bundle.getBoolean("ResultIsSplitPlayBundle");
            multipleValue = bundle.getInt("ResultMultipleValueBundle");
            // Both time bars get the same multiplier so the docked bar and the full-screen bar
            // stay in step.
            mTimeBar.setMultipleValue(multipleValue);
            mFullTimeBar.setMultipleValue(multipleValue);

            long startTime = bundle.getLong("ResultStartTimeBundle");
            long endTime = bundle.getLong("ResultEndTimeBundle");
            updateTimeRangeText(startTime, endTime);
            selectedLiveView = bundle.getParcelable("ResultSplitPlayInfoBundle");
            selectedTranscoding = bundle.getParcelable("ResultSplitTranscodingInfoBundle");
            maxSplitCount = bundle.getInt("ResultSplitLimitNumBundle");
        }
        if (!isFullScreen) {
            setupToolbarWithTitleRes(mToolbar, true, R.string.nav_playback);
        } else {
            setupToolbarWithTitleRes(mToolbar, true, R.string.split_play);
            mToolbar.setNavigationIcon(R.drawable.jpush_ic_richpush_actionbar_back);
            // In split play the drawer stays closed and cannot be swiped open. The toolbar shows a
            // back icon instead.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        pagerAdapter = new LiveViewPagerAdapter(this, mViewPager, true, isFullScreen);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setIsPlaybackMode(true);
        // b refocuses a window on the current page when called with 0. c records a page change and
        // plays the page being left.
        mViewPager.c(new ViewPager.k() {
            @Override
            public void b(int position) {
                b_2.c("onPageSelected " + position + " - " + currentPage);
                super.b(position);
                // isLocked suppresses exactly one call here and is cleared by it. The c callback
                // below also does nothing while it is set.
                if (isLocked) {
                    isLocked = false;
                    return;
                }

                // With a single page there is nothing to refocus.
                if (pagerAdapter.getCount() == 1) {
                    return;
                }
                if (position == 0) {
                    if (ivAudioToggle.isSelected()) {
                        // resumePage returns -1 when nothing resumed, and the previous focus is
                        // kept in that case.
                        int playingIndex = pagerAdapter.resumePage(currentPage);
                        if (playingIndex != -1) {
                            currentChannel = playingIndex;
                        }
                    } else {
                        // 当前焦点不在本页时，聚焦本页第一个窗口
                        if (currentChannel < currentPage * pagerAdapter.getPageSize()
                                || currentChannel >= (currentPage+1) * pagerAdapter.getPageSize()) {
                            // Each page holds getPageSize() windows. With 4 per page and
                            // currentPage 2, the range is 8 to 11, so a focus of 3, or the initial
                            // -1, moves to 8.
                            currentChannel = currentPage * pagerAdapter.getPageSize();
                        }
                    }
                    // Focus is applied first and then posted on the event bus with the resolved
                    // index, so receivers see the final channel.
                    pagerAdapter.focusItem(currentChannel, true);
                    c_2.c().j(new PlaybackEvent(465, currentChannel));
                }
            }

            @Override
            public void c(int position) {
                b_2.a("onPageSelected " + position + " - " + currentPage);
                if (currentPage != position && !isLocked) {
                    // playPage receives the page being left, so it must run before currentPage is
                    // overwritten.
                    pagerAdapter.playPage(currentPage);
                    currentPage = position;
                    // The guide is 1-based: position 0 of 3 pages reads "1/3".
                    mTvPageGuide.setText((position + 1) + "/" + pagerAdapter.getCount());
                    mTvFullPageGuide.setText((position + 1) + "/" + pagerAdapter.getCount());
                }
            }
        });

        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN is ignored, so the last known angle is kept instead of being
                // replaced with the unknown value.
                currentOrientation = orientation == ORIENTATION_UNKNOWN ? currentOrientation : orientation;
            }
        };
        orientationListener.enable();

        //底部导航栏，播放控制
        LayoutInflater inflater = getLayoutInflater();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked(v);
            }
        };
        List<View> bottomBarPageList = new ArrayList<>();
        List<View> fullBottomBarPageList = new ArrayList<>();
        // Non-split play builds four docked pages and two full-screen pages. The docked page count
        // must match the last-page index checked in the pager listener below.
        if (!isFullScreen) {
            // 单窗口播放时底部导航栏View
            View page1 = inflater.inflate(R.layout.layout_playback_bottom_bar_page1, null);
            playButton = page1.findViewById(R.id.iv_file_play_operate);
            playButton.setOnClickListener(clickListener);
            ivFullScreen = page1.findViewById(R.id.iv_transcoding_operate);
            ivFullScreen.setOnClickListener(clickListener);
            ivAudioToggle = page1.findViewById(R.id.iv_play_operate);
            ivAudioToggle.setOnClickListener(clickListener);
            View page2 = inflater.inflate(R.layout.layout_playback_bottom_bar_page2, null);
            ivCaptureOperate = page2.findViewById(R.id.iv_capture_operate);
            ivCaptureOperate.setOnClickListener(clickListener);
            audioButton = page2.findViewById(R.id.iv_record_operate);
            audioButton.setOnClickListener(clickListener);
            fisheyeMenuIcon = page2.findViewById(R.id.iv_speed_operate);
            fisheyeMenuIcon.setOnClickListener(clickListener);
            View page3 = inflater.inflate(R.layout.layout_playback_bottom_bar_page3, null);
            fishEyeButton = page3.findViewById(R.id.iv_fisheye_operate);
            fishEyeButton.setOnClickListener(clickListener);
            ivLayoutOperate = page3.findViewById(R.id.iv_layout_operate);
            ivLayoutOperate.setOnClickListener(clickListener);
            ivMenu = page3.findViewById(R.id.iv_sound_operate);
            ivMenu.setOnClickListener(clickListener);
            View page4 = inflater.inflate(R.layout.layout_playback_bottom_bar_page4, null);
            audioButton2 = page4.findViewById(R.id.iv_zoom_operate);
            audioButton2.setOnClickListener(clickListener);
            bottomBarPageList.add(page1);
            bottomBarPageList.add(page2);
            bottomBarPageList.add(page3);
            bottomBarPageList.add(page4);

            // 全屏播放时底部导航栏View
            View fullPage1 = inflater.inflate(R.layout.layout_full_playback_bottom_bar_page1, null);
            fileIconFull = fullPage1.findViewById(R.id.iv_full_file_play_operate);
            fileIconFull.setOnClickListener(clickListener);
            fullLoopIcon = fullPage1.findViewById(R.id.iv_full_transcoding_operate);
            fullLoopIcon.setOnClickListener(clickListener);
            ivFullPlayOperate = fullPage1.findViewById(R.id.iv_full_play_operate);
            ivFullPlayOperate.setOnClickListener(clickListener);
            ivFullCaptureOperate = fullPage1.findViewById(R.id.iv_full_capture_operate);
            ivFullCaptureOperate.setOnClickListener(clickListener);
            fullScreenAudioIcon = fullPage1.findViewById(R.id.iv_full_record_operate);
            fullScreenAudioIcon.setOnClickListener(clickListener);
            fullSpeedButton = fullPage1.findViewById(R.id.iv_full_speed_operate);
            fullSpeedButton.setOnClickListener(clickListener);
            View fullPage2 = inflater.inflate(R.layout.layout_full_playback_bottom_bar_page2, null);
            fullSpeedIcon = fullPage2.findViewById(R.id.iv_full_fisheye_operate);
            fullSpeedIcon.setOnClickListener(clickListener);
            fullPlayIcon = fullPage2.findViewById(R.id.iv_full_sound_operate);
            fullPlayIcon.setOnClickListener(clickListener);
            fullAudioButton = fullPage2.findViewById(R.id.iv_full_zoom_operate);
            fullAudioButton.setOnClickListener(clickListener);
            fullBottomBarPageList.add(fullPage1);
            fullBottomBarPageList.add(fullPage2);
        } else {
            // Weights of 1 and 4 with a weight of 0 for the split-play button leave that button no
            // width in split play.
            mLlBottomFixBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            mFlBottomSlideBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4.0f));
            mFlSplitPlay.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0f));
            // 组播时底部导航栏View
            View page1 = inflater.inflate(R.layout.layout_playback_split_bottom_bar_page1, null);
            ivLayoutOperate = page1.findViewById(R.id.iv_layout_operate);
            ivLayoutOperate.setOnClickListener(clickListener);
            playButton = page1.findViewById(R.id.iv_file_play_operate);
            playButton.setOnClickListener(clickListener);
            ivFullScreen = page1.findViewById(R.id.iv_transcoding_operate);
            ivFullScreen.setOnClickListener(clickListener);
            ivAudioToggle = page1.findViewById(R.id.iv_play_operate);
            ivAudioToggle.setOnClickListener(clickListener);
            View page2 = inflater.inflate(R.layout.layout_playback_split_bottom_bar_page2, null);
            ivCaptureOperate = page2.findViewById(R.id.iv_capture_operate);
            ivCaptureOperate.setOnClickListener(clickListener);
            audioButton = page2.findViewById(R.id.iv_record_operate);
            audioButton.setOnClickListener(clickListener);
            fisheyeMenuIcon = page2.findViewById(R.id.iv_speed_operate);
            fisheyeMenuIcon.setOnClickListener(clickListener);
            fishEyeButton = page2.findViewById(R.id.iv_fisheye_operate);
            fishEyeButton.setOnClickListener(clickListener);
            View page3 = inflater.inflate(R.layout.layout_playback_split_bottom_bar_page3, null);
            ivMenu = page3.findViewById(R.id.iv_sound_operate);
            ivMenu.setOnClickListener(clickListener);
            audioButton2 = page3.findViewById(R.id.iv_zoom_operate);
            audioButton2.setOnClickListener(clickListener);

            bottomBarPageList.add(page1);
            bottomBarPageList.add(page2);
            bottomBarPageList.add(page3);

            // The full-screen bar is split 2 to 8 between the fixed part and the sliding part.
            mLlFullBottomFixBar.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 2.0f));
            mFlFullBottomSlideBar.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 8.0f));
            mIvFullBack.setVisibility(View.VISIBLE);
            mIvFullLeftMenu.setVisibility(View.GONE);
            mIvFullChannel.setVisibility(View.GONE);
            mIvFullSplitPlay.setVisibility(View.GONE);
            // 全屏组播时底部导航栏View
            View fullPage1 = inflater.inflate(R.layout.layout_full_playback_split_bottom_bar_page1, null);
            fileIconFull = fullPage1.findViewById(R.id.iv_full_file_play_operate);
            fileIconFull.setOnClickListener(clickListener);
            fullLoopIcon = fullPage1.findViewById(R.id.iv_full_transcoding_operate);
            fullLoopIcon.setOnClickListener(clickListener);
            ivFullPlayOperate = fullPage1.findViewById(R.id.iv_full_play_operate);
            ivFullPlayOperate.setOnClickListener(clickListener);
            ivFullCaptureOperate = fullPage1.findViewById(R.id.iv_full_capture_operate);
            ivFullCaptureOperate.setOnClickListener(clickListener);
            fullScreenAudioIcon = fullPage1.findViewById(R.id.iv_full_record_operate);
            fullScreenAudioIcon.setOnClickListener(clickListener);
            fullSpeedButton = fullPage1.findViewById(R.id.iv_full_speed_operate);
            fullSpeedButton.setOnClickListener(clickListener);
            fullSpeedIcon = fullPage1.findViewById(R.id.iv_full_fisheye_operate);
            fullSpeedIcon.setOnClickListener(clickListener);
            fullPlayIcon = fullPage1.findViewById(R.id.iv_full_sound_operate);
            fullPlayIcon.setOnClickListener(clickListener);
            View fullPage2 = inflater.inflate(R.layout.layout_full_playback_split_bottom_bar_page2, null);
            fullAudioButton = fullPage2.findViewById(R.id.iv_full_zoom_operate);
            fullAudioButton.setOnClickListener(clickListener);

            fullBottomBarPageList.add(fullPage1);
            fullBottomBarPageList.add(fullPage2);

            // Split play offers only the nine-window mode, and it shows time selectors in place of
            // the page guides.
            mFlViewMode1.setVisibility(View.GONE);
            mFlViewMode4s.setVisibility(View.GONE);
            mFlViewMode9.setVisibility(View.VISIBLE);
            mIvFullViewMode1.setVisibility(View.GONE);
            mIvFullViewMode4s.setVisibility(View.GONE);
            mIvFullViewMode9.setVisibility(View.VISIBLE);
            mTvPageGuide.setVisibility(View.GONE);
            mTvFullPageGuide.setVisibility(View.GONE);
            mLlSplitTimeSelect.setVisibility(View.VISIBLE);
            mLlFullSplitTimeSelect.setVisibility(View.VISIBLE);
        }
        // 关联底部导航栏View和Pager
        BottomBarPagerAdapter adapter = new BottomBarPagerAdapter(bottomBarPageList);
        mVpBottomBar.setAdapter(adapter);
        mVpBottomBar.c(new ViewPager.h() {
            @Override
            public void c(int position) {
                if (position == 0) {
                    mIvBottomBarLeftArrow.setVisibility(View.GONE);
                    mIvBottomBarRightArrow.setVisibility(View.VISIBLE);
                } else if ((!isFullScreen && position == 3) || (isFullScreen && position == 2)) {
                    mIvBottomBarLeftArrow.setVisibility(View.VISIBLE);
                    mIvBottomBarRightArrow.setVisibility(View.GONE);
                } else {
                    mIvBottomBarLeftArrow.setVisibility(View.VISIBLE);
                    mIvBottomBarRightArrow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void b(int state) {}
        });
        // 关联底部导航栏View和Pager
        BottomBarPagerAdapter fullAdapter = new BottomBarPagerAdapter(fullBottomBarPageList);
        mVpFullBottomBar.setAdapter(fullAdapter);
        mVpFullBottomBar.c(new ViewPager.h() {
            @Override
            public void c(int position) {
                // The full-screen bar has exactly two pages in both modes, so only positions 0 and
                // 1 occur.
                if (position == 0) {
                    mIvFullCtrBarLeftArrow.setVisibility(View.GONE);
                    mIvFullCtrBarRightArrow.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    mIvFullCtrBarLeftArrow.setVisibility(View.VISIBLE);
                    mIvFullCtrBarRightArrow.setVisibility(View.GONE);
                }
            }

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void b(int state) {}
        });

        // Inflated with no parent, so the root's own layout attributes are not applied. The
        // container is then added straight into the activity's content frame, above the existing
        // layout.
        bottomBarContainer = (FrameLayout)inflater
                .inflate(R.layout.layout_playback_time_bar_multiple, null);
        ViewGroup content = findViewById(android.R.id.content);
        content.addView(bottomBarContainer);
        controlBar = bottomBarContainer.findViewById(R.id.ll_multiple_bar);
        speedSeekBar = bottomBarContainer.findViewById(R.id.sb_time_bar_multiple);
        ImageView iv = bottomBarContainer.findViewById(R.id.iv_time_bar_multiple);
        iv.setOnClickListener(clickListener);
        speedSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // This listener is never removed, so layoutQuickMenu runs after every layout pass of the
        // tree, not just once.
        mTimeBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        layoutQuickMenu();
                    }
                });
    }
}
