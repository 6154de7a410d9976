package com.dalverix.mvms.ui.playback.main;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.view.ConfigResultView;
import com.dalverix.mvms.view.DeviceRefreshView;
import com.dalverix.mvms.view.PlaybackView;
import com.dalverix.mvms.view.SplitPlayView;
import com.dalverix.mvms.engine.SlotTaskExecutor;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.TranscodingInfo;
import com.dalverix.mvms.local.event.AudioEvent;
import com.dalverix.mvms.local.event.HeadsetEvent;
import com.dalverix.mvms.local.event.PlaybackEvent;
import com.dalverix.mvms.local.event.PlaybackTimeEvent;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.ui.playback.channel.PlaybackChannelActivity;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.SimpleButton;
import com.dalverix.mvms.widget.live.LiveViewGroup;
import com.dalverix.mvms.widget.playback.PlayTimeBar;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.dalverix.mvms.util.AppUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.j;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaybackActivity extends BaseDrawerActivity implements DeviceRefreshView, PlaybackView, SplitPlayView, ConfigResultView, View.OnClickListener {

    private int currentPage = 0;
    /**
     * A value of -1 means no channel is selected.
     */
    private int currentChannel = -1;
    private boolean autoPlayEnabled = true;
    private boolean isLocked = false;
    private List<Integer> pendingWindows = new ArrayList<>();
    /**
     * A value of -1 means no window has audio open.
     */
    private int audioWindow = -1;
    /**
     * This is the last sample rate seen. A different rate triggers an audio restart.
     */
    private int audioSampleRate = 16000;
    private static boolean isFisheyeMode;
    /**
     * Static, so the value is shared across all instances of this activity.
     */
    private static int splitCount = 4;

    private OrientationEventListener orientationListener;
    private MaterialDialog progressDialog;
    MaterialDialog loadingDialog;
    private LiveViewInfo selectedLiveView;
    private LiveViewInfo currentLiveView;
    private TranscodingInfo selectedTranscoding;
    /**
     * A copy-on-write list, because events are added from a background thread.
     */
    private CopyOnWriteArrayList<AudioEvent> audioEvents = new CopyOnWriteArrayList<>();


    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;
    @BindView(R.id.time_bar)
    PlayTimeBar mTimeBar;
    @BindView(R.id.full_time_bar)
    PlayTimeBar mFullTimeBar;
    RecyclerView channelList;
    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    private ImageView btnPageSwitch;
    private ImageView audioButton;
    private ImageView playButton;
    private ImageView fullLoopIcon;
    private ImageView fullPlayIcon;
    private ImageView fullSpeedIcon;
    private ImageView fileIconFull;
    private ImageView ivAudioToggle;
    private SimpleButton btnMute;
    private FrameLayout flModeContainer;
    private FrameLayout resolutionLayout;
    private TextView frameRateParamText;
    private TextView endTimeText;
    private LiveViewPagerAdapter pagerAdapter;

    private boolean isFullScreen;
    private boolean isSeeking = false;

    @Override
    public void onDestroy() {
        // The unregister call is guarded because unregistering an object that was never registered
        // is not allowed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        dismissDialog(loadingDialog);
        // Pending callbacks are removed before the handler reference is dropped, so none run after
        // destroy.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HeadsetEvent headsetEvent) {
        closeAudioView(true, -1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventSubThread(AudioEvent pcmEvent) {
        // The buffer is capped by clearing it completely once it holds more than 200 events, not
        // by dropping the oldest one.
        if (audioEvents.size() > 200) {
            audioEvents.clear();
        }
        // A new AudioEvent is built from the received one and stored, rather than keeping the
        // posted instance.
        audioEvents.add(new AudioEvent(pcmEvent));
        // A sample rate change only matters while a window has audio open. Audio is toggled here,
        // the new rate is recorded, and then refreshRunnable toggles it again on the executor so
        // the new rate takes effect.
        if (pcmEvent.sample != audioSampleRate && audioWindow != -1) {
            toggleAudio();
            audioSampleRate = pcmEvent.sample;
            SlotTaskExecutor.getInstance().execute(refreshRunnable);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventTimeThread(PlaybackTimeEvent timeEvent) {
        // Near the end time: clear the channel and stop here
        if (timeEvent.playbackTime > 0
                && mTimeBar.getEndTime(timeEvent.index) - timeEvent.playbackTime <= 10) {
            clearChannel(timeEvent.index);
            return;
        }
        if (timeEvent.index == currentChannel) {
            // Non-positive times are ignored so the time bars are never reset to zero.
            if (timeEvent.playbackTime <= 0) {
                return;
            }
            // The event time is in seconds and the bar takes milliseconds, so 3600 becomes
            // 3,600,000.
            mTimeBar.setCurTime(timeEvent.playbackTime * 1000, pagerAdapter.getItem(currentChannel).isTimeBarSync());
            mFullTimeBar.setCurTime(timeEvent.playbackTime * 1000, pagerAdapter.getItem(currentChannel).isTimeBarSync());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This makes later getIntent calls see the new intent.
        setIntent(intent);
        parseAlarmIntent();
        // Sync page counter text with the new pager adapter
        mTvPageGuide.setText("1/" + pagerAdapter.getCount());
        mTvFullPageGuide.setText("1/" + pagerAdapter.getCount());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any drag in progress is ended before a menu item is handled.
        if (pagerAdapter.currentGroup.getIsDrag()) {
            pagerAdapter.currentGroup.endDrag();
        }
        switch (item.getItemId()) {
            case R.id.menu_channel:
                ArrayList<LiveViewInfo> channelInfos = pagerAdapter.getValidList();
                refreshSplitWindowList();
                if (channelInfos.size() > 0) {
                    // Both paths use request code 567, so the result is handled the same way with
                    // or without cameras.
                    PlaybackChannelActivity.startForCameras(this, 567, channelInfos, false);
                } else {
                    PlaybackChannelActivity.startWithoutCameras(this, 567, false);
                }
                return true;
            default:
                // In full screen, any other item leaves through exitWithResult instead of the
                // default handling.
                if (isFullScreen) {
                    exitWithResult();
                    return false;
                } else {
                    return super.onOptionsItemSelected(item);
                }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disabled here and enabled again in onResume, so orientation changes are tracked only
        // while the activity is resumed.
        orientationListener.disable();
        LiveViewGroup viewGroup = pagerAdapter.currentGroup;
        if (viewGroup != null && viewGroup.getIsDrag()) {
            pagerAdapter.currentGroup.endDrag();
        }
        // Audio is closed before the page is paused, and only if that window still reports it
        // open.
        if (audioWindow != -1 && pagerAdapter.getItem(audioWindow).isAudioOpen()) {
            closeAudioView(false, audioWindow);
        }
        // Pausing happens only when auto play is on, which mirrors the showPage call in onResume.
        if (pagerAdapter.hasValidItem() && autoPlayEnabled) {
            setPlaybackPaused(false);
            playButton.setSelected(false);
            fileIconFull.setSelected(false);
            updateFishEyeDisplay();
            pagerAdapter.pausePage(currentPage);
        }
        resetPlaybackUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        orientationListener.enable();
        if (pagerAdapter.hasValidItem() && autoPlayEnabled) {
            showPage(currentPage, -1, null);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mViewPager.adjustForLandscape();
        }
        EventBus.getDefault().post(new PlaybackEvent(465, 0));
        // Every second advance the time bars and the windows' playback times;
        // every fifth tick is passed on to the background consumer
        j.G(1L, TimeUnit.SECONDS).M(AndroidSchedulers.mainThread())
                .t(new Predicate<Long>() {
                    @Override
                    public boolean test(@NonNull Long along) throws Exception {
                        // While a jump to the next record is in progress, nothing advances and no
                        // tick reaches the consumer below.
                        if (isSeeking) {
                            return false;
                        }
                        if (currentChannel >= 0 && pagerAdapter.getItem(currentChannel).isPlaying()) {
                            mTimeBar.advanceOneSecond();
                            mFullTimeBar.advanceOneSecond();
                            if (mTimeBar.getCurTime() >= mTimeBar.getEndTime(currentChannel)){
                                clearChannel(currentChannel);
                            }
                            // This guards the loop against a negative visible count.
                            int maxSplitNum = Math.max(pagerAdapter.getVisibleCount(), 0);
                            for (int i = 0; i < maxSplitNum; i++) {
                                LiveViewInfo liveViewInfo = pagerAdapter.getItem(i).getDataInfo();
                                // Every visible window gains 1000 ms per tick, not only the
                                // current channel.
                                liveViewInfo.setPlaybackTime(liveViewInfo.getPlaybackTime() + 1000);
                            }
                        }
                        // Only ticks 0, 5, 10 and so on pass the filter. The interval emits 0
                        // after the first second.
                        return along % 5 == 0;
                    }
                }).i(bindUntilEvent(ActivityEvent.PAUSE))
                .M(Schedulers.c())
                .S(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        int maxSplitNum = Math.max(pagerAdapter.getVisibleCount(), 0);
                        for (int i = 0; i < maxSplitNum; i++) {
                            pagerAdapter.getItem(i).getPlaybackTime();
                        }
                    }
                });

        // Every second, move a playing window whose playback time lies past the start
        // but outside the recorded ranges on to the next record start.
        // isSeeking stops further jumps and time advancing once a jump is made.
        j.G(1L, TimeUnit.SECONDS).i(bindUntilEvent(ActivityEvent.PAUSE)).M(Schedulers.c())
                .S(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        if (isSeeking) return;
                        int maxSplitNum = Math.max(pagerAdapter.getVisibleCount(), 0);
                        for (int i = 0; i < maxSplitNum; i++) {
                            LiveViewInfo liveViewInfo = pagerAdapter.getItem(i).getDataInfo();
                            if (pagerAdapter.getItem(i).isPlaying()
                                    && mTimeBar.isSpecialPlaybackType(liveViewInfo.getIndex())) {
                                long normalPlaybackStartTime = mTimeBar.getStartTime(liveViewInfo.getIndex());
                                // Jumps happen only from a time at or past the start that lies
                                // outside every recorded range.
                                if (liveViewInfo.getPlaybackTime() >= normalPlaybackStartTime && !mTimeBar.isTimeInRecord(liveViewInfo.getIndex(), liveViewInfo.getPlaybackTime())) {
                                    long nextTime = mTimeBar.getNextRecordStart(liveViewInfo.getIndex(), liveViewInfo.getPlaybackTime());
                                    // A non-positive result means there is no later record, and
                                    // the window keeps its time.
                                    if (nextTime > 0) {
                                        liveViewInfo.setPlaybackTime(nextTime);
                                        if (currentChannel == liveViewInfo.getIndex()) {
                                            // Only the current channel drives the time bar. Other
                                            // windows just get a new timestamp.
                                            mTimeBar.setCurTime(nextTime, true);
                                        }
                                        pagerAdapter.setItemTimestamp(liveViewInfo.getIndex(), nextTime);
                                        isSeeking = true;
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Toggles audio again so that a new audio sample rate takes effect.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            toggleAudio();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The screen stays on from onStart until onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams
                .FLAG_KEEP_SCREEN_ON);
        // With audio toggled on and auto play off, the page is paused and auto play is turned back
        // on.
        if (ivAudioToggle.isSelected() && !autoPlayEnabled) {
            setPlaybackPaused(false);
            playButton.setSelected(false);
            fileIconFull.setSelected(false);
            updateFishEyeDisplay();
            pagerAdapter.pausePage(currentPage);
            autoPlayEnabled = true;
        }
        // If the app is still in the foreground when this activity stops, auto play is switched
        // off. Playback is then either ended through exitWithResult or stopped for every window.
        if (AppUtils.isAppInForeground(this)) {
            autoPlayEnabled = false;
            if (isFullScreen) {
                exitWithResult();
            } else {
                pagerAdapter.stopAllPlayback();
            }
        }
    }

}
