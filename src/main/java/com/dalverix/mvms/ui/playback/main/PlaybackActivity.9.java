package com.dalverix.mvms.ui.playback.main;
import android.content.res.Configuration;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.view.ConfigResultView;
import com.dalverix.mvms.view.DeviceRefreshView;
import com.dalverix.mvms.view.PlaybackView;
import com.dalverix.mvms.view.SplitPlayView;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.engine.JumpPlaybackTask;
import com.dalverix.mvms.engine.PlayEngineListener;
import com.dalverix.mvms.engine.EngineStatus;
import com.dalverix.mvms.engine.PlaybackReleaseTask;
import com.dalverix.mvms.engine.PlaybackSpeedTask;
import com.dalverix.mvms.engine.SlotTaskExecutor;
import com.dalverix.mvms.engine.StartPlaybackTask;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.TranscodingInfo;
import com.dalverix.mvms.local.event.AlarmEvent;
import com.dalverix.mvms.local.event.PlaybackBlockEvent;
import com.dalverix.mvms.local.event.PlaybackEvent;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.ui.playback.channel.PlaybackChannelActivity;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.playback.PlayTimeBar;
import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaybackActivity extends BaseDrawerActivity implements DeviceRefreshView, PlaybackView, SplitPlayView,
        ConfigResultView, View.OnClickListener {

    // @formatter:off
    @BindView(R.id.view_pager) FlexibleViewPager mViewPager;
    @BindView(R.id.time_bar) PlayTimeBar mTimeBar;
    @BindView(R.id.full_time_bar) PlayTimeBar mFullTimeBar;
    @BindView(R.id.tv_page_guide) TextView mTvPageGuide;
    @BindView(R.id.tv_full_page_guide) TextView mTvFullPageGuide;
    private FrameLayout flModeContainer;
    private TextView bitrateLabel;
    // @formatter:on

    // Widgets
    private LiveViewPagerAdapter pagerAdapter;
    private ImageView audioButton, fullScreenAudioIcon, playButton, fileIconFull, fullPlayIcon;
    private TextView fullSubText;
    private ImageView audioButton2, fullAudioButton;
    private ImageView ivAudioToggle;
    private ImageView ivMenu;
    private ImageView muteIcon;
    private SeekBar speedSeekBar;


    /**
     * Posted to messageHandler and cancelled with removeCallbacks when controls must stay up.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };

    private Runnable toggleAudioTask = new Runnable() {
        @Override
        public void run() {
            toggleAudio();
        }
    };

    private Calendar startCalendar;
    private TranscodingInfo transcodingConfig;
    private TranscodingInfo selectedTranscoding;
    private LiveViewInfo currentLiveView;
    private LiveViewInfo selectedLiveView;
    private int currentPage = 0;
    /**
     * Static, so the value is shared by all instances of this activity.
     */
    private static int splitCount = 4;
    /**
     * -1 means no window is focused.
     */
    private int currentChannel = -1;
    int seekProgress;
    private boolean isLocked = false;
    private boolean isConfigChanging = false;
    /**
     * Static, so the value is shared by all instances of this activity.
     */
    private static boolean isFisheyeMode;
    /**
     * -1 means no pending window.
     */
    private int pendingIndex = -1;
    /**
     * -1 means no window holds audio.
     */
    private int audioWindow = -1;
    private boolean hasChanges = false;
    private boolean isSeeking = false;
    private com.bigkoo.pickerview.a_2 datePicker;

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        // In landscape the pager starts in full screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }
        if (isLandscape) {
            mViewPager.setFullScreen(true);
        }

        // The adapter and view both start in mode 4, with window 0 focused and the guide on the
        // first page.
        pagerAdapter.setMode(4, false);
        setViewMode(4, true);
        currentChannel = 0;
        pagerAdapter.focusItem(currentChannel, true);

        mTvPageGuide.setText("1/" + pagerAdapter.getCount());
        mTvFullPageGuide.setText("1/" + pagerAdapter.getCount());
    }

    public void dismissDialog(MaterialDialog dialog) {
        // Passing null is allowed and does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    protected int getNavItemId() {
        return R.id.nav_playback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playback;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PlaybackEvent event) {
        switch (event.eventType) {
            case 258:
                // Sets the flags that the delayed-handling branch (case 345) reads. The 465 event
                // posted below refreshes every per-channel button for the new focus.
                isLocked = true;
                if (currentChannel != event.index) {
                    pagerAdapter.focusItem(currentChannel, false);
                }
                currentChannel = event.index;
                pagerAdapter.focusItem(currentChannel, true);
                pagerAdapter.handleModeChange(event.index);
                hasChanges = true;
                EventBus.getDefault().post(new PlaybackEvent(465, currentChannel));
                break;
            case 128:
                currentPage = event.index;
                mViewPager.setCurrentItem(currentPage, false);
                // Page indices are zero-based and the guide is one-based, so index 0 of 3 pages
                // shows "1/3".
                mTvPageGuide.setText(event.index + 1 + "/" + pagerAdapter.getCount());
                mTvFullPageGuide.setText(event.index + 1 + "/" + pagerAdapter.getCount());
                break;
            case 465:
                if (currentChannel != -1) {
                    pagerAdapter.focusItem(currentChannel, false);
                }
                currentChannel = event.index;
                pagerAdapter.focusItem(currentChannel, true);
                muteIcon.setSelected(pagerAdapter.isItemMuted(currentChannel));
                fullPlayIcon.setSelected(pagerAdapter.isItemMuted(currentChannel));
                playButton.setSelected(pagerAdapter.isItemSelected(currentChannel));
                fileIconFull.setSelected(pagerAdapter.isItemSelected(currentChannel));
                refreshSplitIcons();
                long time = pagerAdapter.getItemInfo(currentChannel).getPlaybackTime();

                mTimeBar.setCurIndex(currentChannel);
                mFullTimeBar.setCurIndex(currentChannel);
                mTimeBar.setCurTime(time, pagerAdapter.getItem(currentChannel).getTimeOffset());
                mFullTimeBar.setCurTime(time, pagerAdapter.getItem(currentChannel).getTimeOffset());

                audioButton.setSelected(pagerAdapter.isItemTalking(currentChannel));
                fullScreenAudioIcon.setSelected(pagerAdapter.isItemTalking(currentChannel));
                audioButton2.setSelected(pagerAdapter.isItemSplit(currentChannel));
                fullAudioButton.setSelected(pagerAdapter.isItemSplit(currentChannel));
                // currentChannel was just set from event.index, so speed buttons fall back to
                // level 0 only when the event carries -1.
                if (currentChannel != -1) {
                    updateSpeedButtons(pagerAdapter.getItem(currentChannel).getSpeedLevel());
                } else {
                    updateSpeedButtons(0);
                }
                updateSplitPlayButtons();
                break;
            case 205:
                stopChannel(event.index);
                break;
            case 265:
                // Messages are removed by what == event.index. The 10116 message posted for a busy
                // window has what 10116, so those calls do not cancel it.
                messageHandler.removeMessages(event.index);
                if (pagerAdapter.getItem(event.index).isReady()) {
                    pagerAdapter.resetItem(event.index);
                    if (currentChannel == event.index) {
                        playButton.setSelected(true);
                        fileIconFull.setSelected(true);
                    }
                }
                break;
            case 209:
                // An idle window is closed at once and its pending messages dropped. A busy one is
                // handed to the message handler with its index in arg1 instead.
                if (pagerAdapter.isItemIdle(event.index)) {
                    messageHandler.removeMessages(event.index);
                    pagerAdapter.closeItem(event.index);
                } else {
                    Message msg = new Message();
                    msg.what = 10116;
                    msg.arg1 = event.index;
                    messageHandler.sendMessage(msg);
                }
                break;
            case 315:
                pagerAdapter.syncItems();
                if (event.index == audioWindow) {
                    closeAudioView(false, event.index);
                }
                // The closed window is dropped from both time bars. If no valid window remains,
                // focus falls back to channel 0 and the play state is cleared to not paused, with
                // both play buttons deselected.
                mTimeBar.removeChannel(event.index);
                mFullTimeBar.removeChannel(event.index);
                if (pagerAdapter.hasValidItem()) {
                    if (currentChannel != -1) {
                        mTimeBar.setCurIndex(currentChannel);
                        mFullTimeBar.setCurIndex(currentChannel);
                        audioButton.setSelected(pagerAdapter.isItemTalking(currentChannel));
                        fullScreenAudioIcon.setSelected(pagerAdapter.isItemTalking(currentChannel));
                        audioButton2.setSelected(pagerAdapter.isItemSplit(currentChannel));
                        fullAudioButton.setSelected(pagerAdapter.isItemSplit(currentChannel));
                    }
                } else {
                    currentChannel = 0;
                }
                playButton.setSelected(pagerAdapter.isItemSelected(currentChannel));
                fileIconFull.setSelected(pagerAdapter.isItemSelected(currentChannel));
                refreshSplitIcons();
                if (!pagerAdapter.hasValidItem()) {
                    setPlaybackPaused(false);
                    playButton.setSelected(false);
                    fileIconFull.setSelected(false);
                }
                updateSplitPlayButtons();
                break;
            case 345:
                // With the toggle off, both flags are cleared and nothing is scheduled. Otherwise
                // hasChanges is consumed here, so a second event without a new change does
                // nothing.
                if (!ivAudioToggle.isSelected()) {
                    isLocked = false;
                    hasChanges = false;
                    return;
                }
                if (!hasChanges) {
                    return;
                }
                hasChanges = false;
                // Each path cancels its pending message before re-posting it with a 200 ms delay,
                // so a burst of these events runs the handler only once. A config change takes
                // precedence over the locked state.
                if (isConfigChanging) {
                    messageHandler.removeMessages(10086);
                    messageHandler.sendEmptyMessageDelayed(10086, 200L);
                } else if (isLocked) {
                    messageHandler.removeMessages(10087);
                    messageHandler.sendEmptyMessageDelayed(10087, 200L);
                }
                break;
            case 545:
                if (mViewPager.isFullScreen()) {
                    messageHandler.removeCallbacks(hideControlsTask);
                    // In full screen, any pending auto-hide is cancelled first. Index -1 toggles
                    // the controls, and any other index hides them.
                    if (event.index == -1) {
                        toggleControlsVisibility();
                    } else {
                        setControlsVisible(false);
                    }
                }
                break;

            case 637:
                if (mViewPager.isFullScreen()) {
                    scheduleHideControls();
                }
                // newIndex carries the timestamp here and is stored both in the item info and in
                // the adapter. In full screen the auto-hide timer restarts.
                pagerAdapter.getItemInfo(event.index).setPlaybackTime(event.newIndex);
                pagerAdapter.setItemTimestamp(event.index, event.newIndex);
                break;
            case 632:
                // A negative timestamp disables the window.
                if (event.newIndex < 0L) {
                    pagerAdapter.setItemEnabled(event.index, false);
                }
                if (currentChannel == event.index) {
                    refreshSplitIcons();
                }
                break;
            case 631:
                mTimeBar.clearFiles();
                break;
            case 630:
                isSeeking = false;
                break;
            case 634:
                // Applies only to the focused window, or to any window when nothing is focused
                // (-1). The return has the same effect as break here.
                if (event.index != currentChannel && currentChannel != -1) {
                    return;
                }
                audioButton.setSelected(false);
                fullScreenAudioIcon.setSelected(false);
                break;
            case 645:
                pagerAdapter.setItemBitrate(event.index, (int) event.newIndex);
                break;
            case 655:
                pagerAdapter.setItemRate(event.index, (int) event.newIndex);
                break;
            case 665:
                pagerAdapter.setItemQuality(event.index, (int) event.newIndex);
                break;
            case 675:
                pagerAdapter.setItemVolume(event.index, (int) event.newIndex);
                break;
            case 701:
                pagerAdapter.setItemMute(event.index, (int) event.newIndex);
                break;
            case 222:
                pagerAdapter.resetAllItems();
                break;
            case 633:
                // newIndex 0 clears the split state on both buttons, and any other value sets it.
                if (event.index == currentChannel || currentChannel == -1) {
                    if (event.newIndex == 0) {
                        audioButton2.setSelected(false);
                        fullAudioButton.setSelected(false);
                    } else {
                        audioButton2.setSelected(true);
                        fullAudioButton.setSelected(true);
                    }
                }
                break;
            case 685:
                // Acts only while the toggle is selected and the window is not stopped. newIndex
                // -1 pauses the window, and any other value starts it.
                if (ivAudioToggle.isSelected()
                        && !pagerAdapter.getItem(event.index).isStopped()) {
                    if (event.newIndex == -1) {
                        pagerAdapter.pauseItem(event.index);
                    } else {
                        pagerAdapter.startItem(event.index);
                    }
                }
                break;
            case 687:
                // Index -1 asks to go back to the first page. With no valid window the guide is
                // fixed at "1/1".
                boolean resetPage = event.index == -1;
                if (!pagerAdapter.hasValidItem()) {
                    if (ivAudioToggle.isSelected()) {
                        resetPlaybackState();
                    }
                    pagerAdapter.refreshItems();
                    mTvPageGuide.setText("1/1");
                    mTvFullPageGuide.setText("1/1");
                } else if (resetPage) {
                    currentPage = 0;
                    mViewPager.setCurrentItem(currentPage,false);
                    mTvPageGuide.setText("1/" + pagerAdapter.getCount());
                    mTvFullPageGuide.setText("1/" + pagerAdapter.getCount());
                }
                break;
            case 224:
                pagerAdapter.refreshAll();
                break;
            case 689:
                // The window index is kept until the channel screen opened with request code 557
                // returns. Whether cameras are passed depends on whether any valid window exists.
                pendingIndex = event.index;
                ArrayList<LiveViewInfo> windows = pagerAdapter.getValidList();
                refreshSplitWindowList();
                if (windows.size() > 0) {
                    PlaybackChannelActivity.startForCameras(this, 557, windows, true);
                } else {
                    PlaybackChannelActivity.startWithoutCameras(this, 557, true);
                }
                break;
            case 808:
                // Both time bars swap from the old focused window before currentChannel is
                // reassigned, so this order must stay; the adapter swap below uses event.index as
                // its source instead.
                mTimeBar.swapItems(currentChannel, (int) event.newIndex);
                mFullTimeBar.swapItems(currentChannel, (int) event.newIndex);
                currentChannel = (int) event.newIndex;
                // The audio window follows the swap: a window at the source index moves to the
                // target, and one at the target moves to the source. -1 means no audio window and
                // is left alone.
                if (audioWindow != -1) {
                    if (audioWindow == event.index) {
                        audioWindow = (int) event.newIndex;
                    } else if (audioWindow == event.newIndex) {
                        audioWindow = event.index;
                    }
                }
                mTimeBar.setCurIndex(currentChannel);
                mFullTimeBar.setCurIndex(currentChannel);
                pagerAdapter.swapItems(event.index, (int) event.newIndex);
                break;
            case 699:
                if (mViewPager.isFullScreen()) {
                    // In full screen the controls stay visible during a seek. isSeeking is cleared
                    // by event 630.
                    messageHandler.removeCallbacks(hideControlsTask);
                    setControlsVisible(true);
                }
                isSeeking = true;
                break;
            case 700:
                seekProgress = event.index;
                speedSeekBar.setProgress(seekProgress);
                break;
        }
    }

    //  SubThread
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventSubThread(PlaybackBlockEvent event) {
        if (event.eventType == 4) {
            // Moves the window's slot on to its next task, then reopens the audio window if its
            // audio is not open yet.
            SlotTaskExecutor.getInstance().dispatchNext(event.index);
            if (audioWindow != -1 && !pagerAdapter.getItem(audioWindow).isAudioOpened()) {
                openChannel(audioWindow);
            }
        } else if (event.eventType == 1) {
            // Playback start is queued only while the toggle is selected.
            if (ivAudioToggle.isSelected()) {
                SlotTaskExecutor.getInstance().submit(new StartPlaybackTask(event.devId, event.chanId, event.index, event.time, event.isReOpenStream, event.param, event.isSplit, event.splitId), event.index);
            }
        } else if (event.eventType == 3) {
            SlotTaskExecutor.getInstance().submit(new EngineStatus(event.devId, event.chanId, event.index, event.isSplit, event.splitId), event.index);
        } else if (event.eventType == 5) {
            pagerAdapter.stopAll();
        } else if (event.eventType == 6) {
            // The release task is handed over before the slot for this window is cleared.
            SlotTaskExecutor.getInstance().execute(new PlaybackReleaseTask(event.devId, event.chanId, event.index, event.isSplit, event.splitId));
            SlotTaskExecutor.getInstance().clearSlot(event.index);
        } else if (event.eventType == 7) {
            pagerAdapter.removeDevice(event.devId);
        } else if (event.eventType == 9) {
            SlotTaskExecutor.getInstance().execute(new PlayEngineListener(event.devId, event.chanId, event.index, event.isSplit, event.splitId));
        } else if (event.eventType == 8) {
            SlotTaskExecutor.getInstance().execute(new PlaybackSpeedTask(event.devId, event.chanId, event.index, event.speed, event.isSplit, event.splitId));
        } else if (event.eventType == 10) {
            SlotTaskExecutor.getInstance().execute(new JumpPlaybackTask(event.devId, event.chanId, event.time, event.index, event.isSplit, event.splitId));
        } else if (event.eventType == 11) {
            pagerAdapter.stopAllPlayback();
            // After all playback stops, focus returns to window 0.
            currentChannel = 0;
            refreshSplitIcons();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlarmEvent event) {
        if (event.eventType == 2) {
            checkConnectAndSearch();
        } else if (event.eventType == 3) {
            // The playback state is reset only while the toggle is selected. The mobile warning is
            // shown only when the setting asks for it.
            if (ivAudioToggle.isSelected()) {
                resetPlaybackState();
            }
            if (Settings.isNetworkReminder()) {
                showMobileWarning();
            }
        } else if (event.eventType == 4) {
            closeDrawer();
        }
    }

}
