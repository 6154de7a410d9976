package com.dalverix.mvms.ui.live.main;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.adapter.StreamValueAdapter;
import com.dalverix.mvms.adapter.TwoWayAudioAdapter;
import com.dalverix.mvms.view.AlarmOutputView;
import com.dalverix.mvms.view.ConfigDetailView;
import com.dalverix.mvms.view.ConfigView;
import com.dalverix.mvms.view.LiveViewListView;
import com.dalverix.mvms.view.StreamView;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.engine.ChannelTaskExecutor;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.local.bean.LastPlayInfo;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.event.AudioEvent;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.table.TwoWayAudioInfo;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.SimpleButton;
import com.dalverix.mvms.widget.gl.PlayView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LiveViewActivity extends BaseDrawerActivity implements LiveViewListView, StreamView, ConfigView, AlarmOutputView, ConfigDetailView, View.OnClickListener {

    ImageView audioIcon;
    ImageView fullRecordIcon;
    private TwoWayAudioAdapter mPlayAdapter;
    List<TwoWayAudioInfo> mAudioInfos;
    private Thread mAudioThread;
    private FrameLayout videoContainer;
    private TextView titleText;
    private TextView subtitleText;
    private FrameLayout fullVideoContainer;
    EditText mEtInput;
    private FrameLayout streamPanel;
    private ImageView headerIcon;
    private RecyclerView streamRecyclerView;
    private StreamValueAdapter streamValueAdapter;
    LiveViewPagerAdapter livePresenter;
    ImageView audioButton;
    ImageView fullAudioToggle;
    private ImageView dualMainSnapshot;
    @BindView(com.dalverix.mvms.R.id.iv_1O_operate)
    ImageView mIvFishEye1O;
    @BindView(com.dalverix.mvms.R.id.iv_1O3R_operate)
    ImageView mIvFishEye1O3R;
    @BindView(com.dalverix.mvms.R.id.iv_1O3R_wall_operate)
    ImageView mIvFishEye1O3RWall;
    @BindView(com.dalverix.mvms.R.id.iv_1O8R_operate)
    ImageView mIvFishEye1O8R;
    @BindView(com.dalverix.mvms.R.id.iv_1O_wall_operate)
    ImageView mIvFishEye1OWall;
    @BindView(com.dalverix.mvms.R.id.iv_1P_operate)
    ImageView mIvFishEye1P;
    @BindView(com.dalverix.mvms.R.id.iv_1P1R_operate)
    ImageView mIvFishEye1P1R;
    @BindView(com.dalverix.mvms.R.id.iv_1P1R_wall_operate)
    ImageView mIvFishEye1P1RWall;
    @BindView(com.dalverix.mvms.R.id.iv_ceiling_operate)
    ImageView mIvFishEyeCeiling;
    @BindView(com.dalverix.mvms.R.id.iv_player_lock)
    ImageView mIvPlayerLock;
    @BindView(com.dalverix.mvms.R.id.ll_fish_eye_display_bar)
    LinearLayout mLlFishEyeDisplayBar;
    @BindView(com.dalverix.mvms.R.id.ll_fish_eye_display_bar_wall)
    LinearLayout mLlFishEyeDisplayBarWall;
    @BindView(com.dalverix.mvms.R.id.ll_fish_eye_installation_bar)
    LinearLayout mLlFishEyeInstallationBar;
    @BindView(com.dalverix.mvms.R.id.ll_full_bottom_bar)
    LinearLayout mLlFullBottomBar;
    @BindView(com.dalverix.mvms.R.id.ll_full_fish_eye_bar)
    LinearLayout mLlFullFishEyeBar;
    @BindView(com.dalverix.mvms.R.id.ll_full_fish_eye_display_bar)
    LinearLayout mLlFullFishEyeDisplayBar;
    @BindView(com.dalverix.mvms.R.id.ll_full_fish_eye_display_bar_wall)
    LinearLayout mLlFullFishEyeDisplayBarWall;
    @BindView(com.dalverix.mvms.R.id.ll_full_fish_eye_installation_bar)
    LinearLayout mLlFullFishEyeInstallationBar;
    @BindView(com.dalverix.mvms.R.id.ll_full_mode_bar)
    LinearLayout mLlFullModeBar;
    @BindView(com.dalverix.mvms.R.id.ll_full_ptz_bar)
    LinearLayout mLlFullPtzBar;
    @BindView(com.dalverix.mvms.R.id.ll_full_stream_bar)
    LinearLayout mLlFullStreamBar;
    @BindView(com.dalverix.mvms.R.id.sb_display_mode)
    SimpleButton mSbDisplayMode;
    @BindView(com.dalverix.mvms.R.id.sb_full_display_mode)
    SimpleButton mSbFullDisplayMode;
    @BindView(com.dalverix.mvms.R.id.sb_full_installation_mode)
    SimpleButton mSbFullInstallationMode;
    @BindView(com.dalverix.mvms.R.id.sb_installation_mode)
    SimpleButton mSbInstallationMode;
    @BindView(com.dalverix.mvms.R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    @BindView(com.dalverix.mvms.R.id.tv_page_guide)
    TextView mTvPageGuide;
    @BindView(com.dalverix.mvms.R.id.view_pager)
    FlexibleViewPager mViewPager;
    private ImageView fishEyeIcon;
    private ImageView videoCodeToggle;
    private int mSelectIndex;
    private int mLastPlayId;
    private int mPtzMoveIndex;
    /**
     * currentChannel and currentWindow use -1 for none. currentWindow is set to currentChannel
     * when listening audio opens.
     */
    int currentPage = 0;
    int currentChannel = -1;
    boolean mIsPlaying = false;
    private boolean fullScreen = false;
    private boolean mIsLocked = false;
    private int mLayoutMode = 1;
    int currentWindow = -1;
    private int firstChannel = -1;
    /**
     * streamLock guards releasing the audio track. channelLock serialises the audio open and close
     * steps.
     */
    private Lock streamLock = new ReentrantLock();
    Lock channelLock = new ReentrantLock();
    private boolean mFirstResume = true;
    private boolean alarmNeedsRestore = false;
    private NetBroadcastReceiver netReceiver = new NetBroadcastReceiver();
    private boolean mReceiverRegistered = false;
    /**
     * Posted by scheduleHideBar to hide the full-screen bars after 3 s.
     */
    private Runnable hideGuideRunnable = new Runnable() {
        @Override
        public void run() {
            LiveViewActivity.this.setFullBarVisible(false);
        }
    };
    boolean audioPlaying = false;
    private CopyOnWriteArrayList<AudioEvent> audioEvents = new CopyOnWriteArrayList<>();

    /**
     * Does nothing unless livePresenter has a valid item.
     */
    private void startPlayback(int index) {
        if (livePresenter.hasValidItem()) {
            // alarmNeedsRestore is one-shot. It is cleared before loading the last play, so later
            // calls take the normal path.
            if (alarmNeedsRestore) {
                alarmNeedsRestore = false;
                mLastPlayId = livePresenter.getMode();
                RequestTasks.loadLastPlay(this,
                        new LastPlayInfo(livePresenter.getMode(), livePresenter.getValidInfos()));
            } else {
                FavoriteMagDao.handleClickStart();
                setAudioEnabled(true);
                // selectPage returns the channel that is current after the page change. The event
                // below carries that value.
                currentChannel = livePresenter.selectPage(index, currentChannel);
                mIsPlaying = true;
                mViewPager.setCanScroll(true);
                // The page guide is 1-based, e.g. index 0 of 4 pages shows "1/4". The normal and
                // full-screen guides are set together so they stay in sync.
                mTvPageGuide.setText((index + 1) + "/" + livePresenter.getCount());
                mTvFullPageGuide.setText((index + 1) + "/" + livePresenter.getCount());
                org.greenrobot.eventbus.c_2.c().j(new LiveItemEvent(465, currentChannel));
            }
        }
    }

    /**
     * Pending messages 10116 and 11116 are removed first, so nothing queued acts after playback
     * stops.
     */
    private void stopPlayback() {
        handler2.removeMessages(10116);
        handler2.removeMessages(11116);
        setAudioEnabled(false);
        resetPlayState();
        livePresenter.stopAllDevices();
        mIsPlaying = false;
        PlayView.sIsNetPoor = false;
        if (currentPage != 0) {
            currentPage = 0;
        }
        // Pages are rebuilt from page 0 after every stop.
        livePresenter.updatePages(currentPage);
        FavoriteMagDao.handleClickStop();
        // Clears the saved last play, so a stopped session is not brought back.
        Settings.setLastPlay(null);
    }

    /**
     * Opens or closes audio for currentChannel. With talk it starts talk to the channel's device,
     * otherwise it opens listening on that item. The device id is read here, when the call is
     * made, while openAudio below reads currentChannel when the step runs.
     */
    final void toggleAudio(boolean enabled, boolean talk, SwitchCompat switchView) {
        if (enabled) {
            LiveViewInfo info = livePresenter.getItem(currentChannel).getDataInfo();
            String string;
            // Order of checks: any item playing gives the audio warning; otherwise recording or an
            // open NVR talk gives the two-way warning. An empty string means nothing else will be
            // closed, so no dialog is shown.
            if (livePresenter.hasItemPlaying()) {
                string = getString(com.dalverix.mvms.R.string.other_audio_will_disabled);
            } else if (livePresenter.hasItemRecording() || livePresenter.hasNvrTalkOpen()) {
                string = getString(com.dalverix.mvms.R.string.other_two_way_audio_will_disabled);
            } else {
                string = "";
            }
            if (!TextUtils.isEmpty(string)) {
                // Other audio will be closed, so ask before opening this one
                MaterialDialog.d builder = new MaterialDialog.d(this);
                builder.y(com.dalverix.mvms.R.string.reminder);
                builder.g(string);
                builder.c(false);
                builder.u(com.dalverix.mvms.R.string.ok);
                builder.n(com.dalverix.mvms.R.string.cancel);
                builder.t((MaterialDialog.k) (dialog, which) -> {
                    showWaitDialog();
                    fullAudioToggle.setSelected(true);
                    fullRecordIcon.setSelected(true);
                    io.reactivex.j.H("").W(io.reactivex.z.a_2.c()).a(new io.reactivex.o<String>() {

                        @Override
                        public void onSubscribe(@androidx.annotation.NonNull io.reactivex.disposables.b_2 disposable) {
                        }

                        @Override
                        public void onNext(@androidx.annotation.NonNull String string2) {
                            // channelLock covers starting the track, setting audioPlaying and
                            // opening audio, so these steps don't interleave with another toggle.
                            // It is released before the sleep so the 500 ms wait does not hold it.
                            channelLock.lock();
                            startAudioTrack();
                            audioPlaying = true;
                            ChannelTaskExecutor.getInstance().execute(audioWriter);
                            if (talk) {
                                startTalk(info.getDevId());
                            } else {
                                livePresenter.getItem(currentChannel).openAudio();
                                currentWindow = currentChannel;
                            }
                            channelLock.unlock();
                            try {
                                // Waits 500 ms before refreshAudioState reads back the open state
                                // of the item and the NVR talk.
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The audio state and the dialog are views, so they are updated on the
                            // UI thread.
                            LiveViewActivity.this.runOnUiThread(() -> {
                                refreshAudioState();
                                hideLoadingDialog();
                            });
                        }

                        @Override
                        public void onError(@androidx.annotation.NonNull Throwable th) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                });
                // Cancel unchecks the switch, so it doesn't show audio as on when nothing was
                // opened.
                builder.r((MaterialDialog.k) (dialog, which) -> {
                    dialog.dismiss();
                    switchView.setChecked(false);
                });
                builder.x();
            } else {
                showWaitDialog();
                fullAudioToggle.setSelected(true);
                fullRecordIcon.setSelected(true);
                io.reactivex.j.H("").W(io.reactivex.z.a_2.c()).a(new io.reactivex.o<String>() {

                    @Override
                    public void onSubscribe(@androidx.annotation.NonNull io.reactivex.disposables.b_2 disposable) {
                    }

                    @Override
                    public void onNext(@androidx.annotation.NonNull String string2) {
                        channelLock.lock();
                        startAudioTrack();
                        audioPlaying = true;
                        ChannelTaskExecutor.getInstance().execute(audioWriter);
                        if (talk) {
                            startTalk(info.getDevId());
                        } else {
                            livePresenter.getItem(currentChannel).openAudio();
                            currentWindow = currentChannel;
                        }
                        channelLock.unlock();
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        LiveViewActivity.this.runOnUiThread(() -> {
                            refreshAudioState();
                            hideLoadingDialog();
                        });
                    }

                    @Override
                    public void onError(@androidx.annotation.NonNull Throwable th) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        } else {
            // Closing path: stopUnusedStreams runs under channelLock, then the same wait and
            // refresh as opening.
            showWaitDialog();
            fullAudioToggle.setSelected(false);
            fullRecordIcon.setSelected(false);
            io.reactivex.j.H("").W(io.reactivex.z.a_2.c()).a(new io.reactivex.o<String>() {

                @Override
                public void onSubscribe(@androidx.annotation.NonNull io.reactivex.disposables.b_2 disposable) {
                }

                @Override
                public void onNext(@androidx.annotation.NonNull String string2) {
                    channelLock.lock();
                    stopUnusedStreams();
                    channelLock.unlock();
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LiveViewActivity.this.runOnUiThread(() -> {
                        refreshAudioState();
                        hideLoadingDialog();
                    });
                }

                @Override
                public void onError(@androidx.annotation.NonNull Throwable th) {
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }

    /**
     * Needs at least two entries in mAudioInfos. Entry 0 mirrors listening on the current channel
     * and entry 1 mirrors NVR talk for its own device id. With fewer entries get throws.
     */
    final void refreshAudioState() {
        mAudioInfos.get(0).setIsOpen(livePresenter.getItem(currentChannel).isAudioOpen());
        TwoWayAudioInfo info = mAudioInfos.get(1);
        info.setIsOpen(livePresenter.isNvrTalkOpen(info.getDevId()));
        mPlayAdapter.h();
        updatePlaybackControls();
    }

    /**
     * Removes any pending hide before posting, so repeated calls restart the 3 s timer instead of
     * stacking hides.
     */
    private void scheduleHideBar() {
        if (mViewPager.Z()) {
            handler2.removeCallbacks(hideGuideRunnable);
            handler2.postDelayed(hideGuideRunnable, 3000L);
        }
    }

    /**
     * Puts the sentinels back to -1 and clears both the normal and full-screen audio icons. The
     * audio track is released under streamLock.
     */
    private void resetPlayState() {
        firstChannel = -1;
        audioButton.setSelected(false);
        audioIcon.setSelected(false);
        currentWindow = -1;
        fullAudioToggle.setSelected(false);
        fullRecordIcon.setSelected(false);
        // Copy-on-write lets another thread iterate the events while they are cleared here.
        audioEvents.clear();
        try {
            streamLock.lock();
            releaseAudioTrack();
        } finally {
            streamLock.unlock();
        }
    }

    /**
     * A delay of 0 restarts the sequence: pending 10089 messages are dropped, mPtzMoveIndex goes
     * back to 0 and only the view at position is shown. With a delay above 0, earlier messages
     * stay queued. A 10089 message carrying position is always posted.
     */
    private void showPtzMoveView(int position, int delay) {
        if (delay == 0) {
            handler2.removeMessages(10089);
            mPtzMoveIndex = 0;
            int size = mPtzMoveView.size();
            for (int i = 0; i < size; i++) {
                mPtzMoveView.get(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
            }
        }
        Message message = new Message();
        message.what = 10089;
        message.arg1 = position;
        handler2.sendMessageDelayed(message, delay);
    }

    /**
     * Only one bar group is toggled, in this order: PTZ bar when dualMainSnapshot is selected,
     * then the stream bar, then the fish-eye bar, then the default controls. fullScreen records
     * the requested state even when no group changes.
     */
    private void setFullBarVisible(boolean visible) {
        fullScreen = visible;
        boolean selected = dualMainSnapshot.isSelected();
        // 0 is the value of View.VISIBLE.
        int shown = 0;
        if (selected) {
            mLlFullPtzBar.setVisibility(!visible ? View.GONE : shown);
        } else if (videoCodeToggle.isSelected()) {
            mLlFullStreamBar.setVisibility(!visible ? View.GONE : shown);
        } else if (fishEyeIcon.isSelected()) {
            mLlFullFishEyeBar.setVisibility(!visible ? View.GONE : shown);
        } else {
            mIvPlayerLock.setVisibility(visible ? View.VISIBLE : View.GONE);
            // While locked, only the lock icon changes and the mode, bottom and page-guide bars
            // keep their state.
            if (!mIsLocked) {
                mLlFullModeBar.setVisibility(visible ? View.VISIBLE : View.GONE);
                mLlFullBottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
                mTvFullPageGuide.setVisibility(!visible ? View.GONE : shown);
            }
        }
    }

    /**
     * Checks installation mode in both the normal and full-screen bars and hides every display
     * bar. It then resets to ceiling mounting with the 1O mode as defaults.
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
        selectCeilingMode(mIvFishEyeCeiling);
        selectFishEyeMode(mIvFishEye1O);
    }

    /**
     * Each mode has copies in the normal and full-screen bars, and most also in the wall bars.
     * Passing any copy selects every copy of that mode and deselects every other mode. A view that
     * matches no mode clears them all. 2P, 1P6R and 1O8R have only normal and full-screen copies.
     */
    private void selectFishEyeMode(ImageView selectView) {
        if (selectView == mIvFishEye1O || selectView == mIvFullFishEye1O || selectView == mIvFishEye1OWall || selectView == mIvFullFishEye1OWall) {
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

        if (selectView == mIvFishEye1P || selectView == mIvFullFishEye1P || selectView == mIvFishEye1PWall || selectView == mIvFullFishEye1PWall) {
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

        if (selectView == mIvFishEye2P || selectView == mIvFullFishEye2P) {
            mIvFishEye2P.setSelected(true);
            mIvFullFishEye2P.setSelected(true);
        } else {
            mIvFishEye2P.setSelected(false);
            mIvFullFishEye2P.setSelected(false);
        }

        if (selectView == mIvFishEye4R || selectView == mIvFullFishEye4R || selectView == mIvFishEye4RWall || selectView == mIvFullFishEye4RWall) {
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

        if (selectView == mIvFishEye1O3R || selectView == mIvFullFishEye1O3R || selectView == mIvFishEye1O3RWall || selectView == mIvFullFishEye1O3RWall) {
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

        if (selectView == mIvFishEye1P1R || selectView == mIvFullFishEye1P1R || selectView == mIvFishEye1P1RWall || selectView == mIvFullFishEye1P1RWall) {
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

        if (selectView == mIvFishEye1P4R || selectView == mIvFullFishEye1P4R || selectView == mIvFishEye1P4RWall || selectView == mIvFullFishEye1P4RWall) {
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

        if (selectView == mIvFishEye1P6R || selectView == mIvFullFishEye1P6R) {
            mIvFishEye1P6R.setSelected(true);
            mIvFullFishEye1P6R.setSelected(true);
        } else {
            mIvFishEye1P6R.setSelected(false);
            mIvFullFishEye1P6R.setSelected(false);
        }

        if (selectView == mIvFishEye1O8R || selectView == mIvFullFishEye1O8R) {
            mIvFishEye1O8R.setSelected(true);
            mIvFullFishEye1O8R.setSelected(true);
        } else {
            mIvFishEye1O8R.setSelected(false);
            mIvFullFishEye1O8R.setSelected(false);
        }
    }

    /**
     * The same rule applies to mounting type: passing either copy of ceiling, wall or flat selects
     * both copies and deselects the other two types.
     */
    private void selectCeilingMode(ImageView selectView) {
        if (selectView == mIvFishEyeCeiling || selectView == mIvFullFishEyeCeiling) {
            mIvFishEyeCeiling.setSelected(true);
            mIvFullFishEyeCeiling.setSelected(true);
        } else {
            mIvFishEyeCeiling.setSelected(false);
            mIvFullFishEyeCeiling.setSelected(false);
        }
        if (selectView == mIvFishEyeWall || selectView == mIvFullFishEyeWall) {
            mIvFishEyeWall.setSelected(true);
            mIvFullFishEyeWall.setSelected(true);
        } else {
            mIvFishEyeWall.setSelected(false);
            mIvFullFishEyeWall.setSelected(false);
        }
        if (selectView == mIvFishEyeFlat || selectView == mIvFullFishEyeFlat) {
            mIvFishEyeFlat.setSelected(true);
            mIvFullFishEyeFlat.setSelected(true);
        } else {
            mIvFishEyeFlat.setSelected(false);
            mIvFullFishEyeFlat.setSelected(false);
        }
    }

}
