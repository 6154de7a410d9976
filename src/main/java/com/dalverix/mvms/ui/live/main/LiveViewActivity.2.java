package com.dalverix.mvms.ui.live.main;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveListAdapter;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.view.ConfigView;
import com.dalverix.mvms.view.AlarmOutputView;
import com.dalverix.mvms.view.StreamView;
import com.dalverix.mvms.view.LiveViewListView;
import com.dalverix.mvms.view.ConfigDetailView;
import com.dalverix.mvms.util.MediaUtils;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.engine.CloseStreamMergeTask;
import com.dalverix.mvms.engine.ChannelTaskExecutor;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.event.AudioEvent;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.SimpleButton;
import com.dalverix.mvms.widget.live.LiveViewItem;
import com.dalverix.mvms.widget.wheel.PresetWheelView;
import org.greenrobot.eventbus.EventBus;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LiveViewActivity extends BaseDrawerActivity implements LiveViewListView, StreamView, ConfigView,
        AlarmOutputView, ConfigDetailView, View.OnClickListener {
    private static int MODE_QUAD = 4;
    ImageView fullRecordIcon;
    private SimpleButton actionButton;
    private Thread workerThread;
    private TextView titleView;
    private TextView messageView;
    private AudioTrack audioTrack;
    private TextView hintView;
    private TextView statusView;
    private FrameLayout frameContainer;
    private RecyclerView recyclerView;
    private LiveListAdapter listAdapter;
    private ImageView audioToggleIcon;
    ImageView fullAudioToggle;
    private ImageView dualMainSnapshot;
    private ImageView audioToggle;
    private int ptzMoveStep;
    @BindView(R.id.iv_player_lock)
    ImageView mIvPlayerLock;
    LiveViewPagerAdapter livePresenter;
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;
    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    int currentPage = 0;
    int currentChannel = -1;
    private boolean audioEnabledFlag = false;
    @BindView(R.id.iv_ptz_zoom_in)
    ImageView mIvPtzZoomIn;
    @BindView(R.id.iv_ptz_zoom_out)
    ImageView mIvPtzZoomOut;
    @BindView(R.id.iv_ptz_focus_add)
    ImageView mIvPtzFocusAdd;
    @BindView(R.id.iv_ptz_focus_sub)
    ImageView mIvPtzFocusSub;
    @BindView(R.id.iv_ptz_iris_add)
    ImageView mIvPtzIrisAdd;
    @BindView(R.id.iv_ptz_iris_sub)
    ImageView mIvPtzIrisSub;
    @BindView(R.id.iv_ptz_white_light)
    ImageView mIvPtzWhitLight;
    @BindView(R.id.iv_full_ptz_zoom_in)
    ImageView mIvFullPtzZoomIn;
    @BindView(R.id.iv_full_ptz_zoom_out)
    ImageView mIvFullPtzZoomOut;
    @BindView(R.id.iv_full_ptz_focus_add)
    ImageView mIvFullPtzFocusAdd;
    @BindView(R.id.iv_full_ptz_focus_sub)
    ImageView mIvFullPtzFocusSub;
    @BindView(R.id.iv_full_ptz_iris_add)
    ImageView mIvFullPtzIrisAdd;
    @BindView(R.id.iv_full_ptz_iris_sub)
    ImageView mIvFullPtzIrisSub;
    @BindView(R.id.iv_full_ptz_white_light)
    ImageView mIvFullPtzWhiteLight;
    @BindView(R.id.fl_ptz_move_layout)
    FrameLayout mFlPtzMoveLayout;
    @BindView(R.id.ll_full_ptz_bar)
    LinearLayout mLlFullPtzBar;
    @BindView(R.id.ll_full_bottom_bar)
    LinearLayout mLlFullBottomBar;
    @BindView(R.id.ll_full_mode_bar)
    LinearLayout mLlFullModeBar;
    @BindView(R.id.ll_ptz_bar_one)
    LinearLayout mLlPtzBarOne;
    @BindView(R.id.ll_ptz_bar_two)
    LinearLayout mLlPtzBarTwo;
    @BindView(R.id.tv_ptz_preset_one)
    PresetWheelView mTvPtzPresetOne;
    @BindView(R.id.tv_ptz_preset_two)
    PresetWheelView mTvPtzPresetTwo;
    @BindView(R.id.iv_full_ptz_cruise)
    ImageView mIvFullPtzCruise;
    @BindView(R.id.iv_ptz_cruise)
    ImageView mIvPtzCruise;
    @BindView(R.id.iv_ptz_preset_call)
    ImageView mIvPtzPresetCall;
    @BindView(R.id.iv_ptz_preset_set)
    ImageView mIvPtzPresetSet;
    @BindView(R.id.iv_ptz_preset_del)
    ImageView mIvPtzPresetDel;
    private boolean audioOn = false;
    private boolean configChanging = false;
    private boolean fullScreen = false;
    private int lastSelectedChannel = -1;
    private int viewMode = 1;
    private boolean audioEnabled = false;
    private String pendingTitle = "";
    private PopupWindow dropdownPopup = null;
    private int pendingStreamIndex = -1;
    private Lock streamLock = new ReentrantLock();
    Lock channelLock = new ReentrantLock();
    private NetBroadcastReceiver netReceiver = new NetBroadcastReceiver();
    private boolean fishEyeWasOn = false;
    private Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10116:
                    // Start and stop requests are acted on only while audioToggleIcon is selected,
                    // and are dropped otherwise.
                    if (audioToggleIcon.isSelected()) {
                        livePresenter.startItem(msg.arg1);
                    }
                    break;
                case 11116:
                    if (audioToggleIcon.isSelected()) {
                        livePresenter.stopItem(msg.arg1);
                    }
                    break;
                case 10087:
                    mViewPager.reset();
                    currentChannel = livePresenter.resumePageAt(currentPage, currentChannel);
                    audioEnabledFlag = false;
                    break;
                case 10012:
                    String path = (String) msg.obj;
                    MediaUtils.scanMediaFile(LiveViewActivity.this, path);
                    break;
                case 10118:
                    ToastUtils.showToast((String) msg.obj);
                    break;
                case 10119:
                    // The full-screen toggles are cleared for any message while a stream index is
                    // pending. Talk is stopped only when the message is for that same index and
                    // its device is no longer active.
                    if (pendingStreamIndex != -1) {
                        fullAudioToggle.setSelected(false);
                        fullRecordIcon.setSelected(false);
                        if (pendingStreamIndex == msg.arg1) {
                            if (!livePresenter.isDeviceActive(pendingStreamIndex)) {
                                // stopTalk runs under channelLock to serialise it with other users
                                // of the channel.
                                channelLock.lock();
                                stopTalk();
                                channelLock.unlock();
                            }
                        }

                    }
                    break;
                case 10016:
                    lastSelectedChannel = msg.arg1;
                    livePresenter.setItemSize(msg.arg1, 9, -1);
                    break;
                case 10117:
                    showUpdateDialog();
                    break;
                case 10086:
                    configChanging = false;
                    livePresenter.hidePage(currentPage);
                    break;
                case 10088:
                    // Sent 1000 ms after the PTZ bar opens. The move layout is resized to the
                    // current item's height only if PTZ is still on by then.
                    if (dualMainSnapshot.isSelected()) {
                        ViewGroup.LayoutParams llp = mFlPtzMoveLayout.getLayoutParams();
                        llp.height = livePresenter.getItemHeight(currentChannel);
                        mFlPtzMoveLayout.setLayoutParams(llp);
                    }
                    break;

                case 10089: {
                    // Cycles the PTZ direction arrow through its frames, then hides it
                    int frame = ptzMoveStep++ % 3;
                    mPtzMoveView.get(msg.arg1).setImageResource(PTZ_MOVE_ICONS[msg.arg1][frame]);
                    // ptzMoveStep counts calls and is never reset here. Starting from 0, the
                    // frames go 0,1,2,0,1,2, and the view is hidden on the sixth call, when the
                    // step reaches 6.
                    if (ptzMoveStep < 6) {
                        showPtzMoveView(msg.arg1, 300);
                        break;
                    }
                    mPtzMoveView.get(msg.arg1).setVisibility(View.GONE);
                    break;
                }
                default:
                    break;
            }
        }
    };

    View.OnTouchListener ptzTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    Device curDevice = DeviceMagDao.getDevice(livePresenter.getItemInfo(currentChannel).getDevId());
                    if (curDevice != null) {
                        // PTZ commands require bit 2 of the device permission. Without it a toast
                        // is shown and nothing is sent.
                        if ((curDevice.getPermission() & 2) > 0) {
                            v.setPressed(true);
                            if (v == mIvPtzZoomIn || v == mIvFullPtzZoomIn) {
                                livePresenter.setItemSize(currentChannel, 10, -1);
                            }
                            if (v == mIvPtzZoomOut || v == mIvFullPtzZoomOut) {
                                livePresenter.setItemSize(currentChannel, 11, -1);
                            }
                            if (v == mIvPtzFocusAdd || v == mIvFullPtzFocusAdd) {
                                livePresenter.setItemSize(currentChannel, 12, -1);
                            }
                            if (v == mIvPtzFocusSub || v == mIvFullPtzFocusSub) {
                                livePresenter.setItemSize(currentChannel, 13, -1);
                            }
                            if (v == mIvPtzIrisAdd || v == mIvFullPtzIrisAdd) {
                                // Iris keeps firing every 500 ms while held, with the first
                                // command 500 ms after the press. The runnable re-posts itself
                                // until ACTION_UP or ACTION_CANCEL removes it.
                                handler = new Handler();
                                pendingTask = new Runnable() {
                                    public void run() {
                                        livePresenter.setItemSize(currentChannel, 15, -1);
                                        handler.postDelayed(this, 500l);
                                    }
                                };
                                handler.postDelayed(pendingTask, 500l);
                            }
                            if (v == mIvPtzIrisSub || v == mIvFullPtzIrisSub) {
                                handler = new Handler();
                                pendingTask = new Runnable() {
                                    public void run() {
                                        livePresenter.setItemSize(currentChannel, 16, -1);
                                        handler.postDelayed(this, 500l);
                                    }
                                };
                                handler.postDelayed(pendingTask, 500l);
                            }
                        } else {
                            ToastUtils.showToastRes(R.string.channel_manager_limited);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // The event is posted on every release or cancel, for any PTZ view, even when
                    // the press sent nothing.
                    EventBus.getDefault().post(new LiveItemEvent(671));
                    v.setPressed(false);
                    if (v == mIvPtzIrisAdd || v == mIvFullPtzIrisAdd || v == mIvPtzIrisSub
                            || v == mIvFullPtzIrisSub) {
                        // handler and pendingTask are replaced on each iris press, so this removes
                        // only the most recently posted repeat.
                        handler.removeCallbacks(pendingTask);
                    }
                    break;

                default:
                    break;
            }

            // Consuming ACTION_DOWN is what delivers the later ACTION_UP or ACTION_CANCEL to this
            // listener.
            return true;
        }
    };

    private Handler handler;
    private Runnable pendingTask;

    private Runnable controlBarRunnable = new Runnable() {
        @Override
        public void run() {
            updateControlBar(false);
        }
    };
    boolean audioPlaying = false;
    private CopyOnWriteArrayList<AudioEvent> audioQueue = new CopyOnWriteArrayList<>();
    // Drains queued audio frames into the AudioTrack while playback is on
    Runnable audioWriteRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on a ChannelTaskExecutor thread until audioPlaying turns false. An empty queue
            // is polled every 100 ms, and the thread returns once playback is switched off.
            outer: while (true) {
                AudioEvent event = null;
                while (audioPlaying) {
                    if (audioQueue.isEmpty()) {
                        try {
                            Thread.sleep(100L);
                            continue;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                    try {
                        // The queue can be drained between the isEmpty check and this remove. The
                        // caught exception leaves event null, so the inner loop just checks again.
                        event = audioQueue.remove(0);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.e("TTT", e.toString());
                    }
                    if (event != null) {
                        try {
                            // streamLock is shared with audioStartRunnable, so audioTrack cannot
                            // be released or swapped while a frame is being written to it.
                            streamLock.lock();
                            if (audioTrack == null) {
                                // A null track ends playback. The continue below then fails the
                                // audioPlaying check, and the thread returns.
                                audioPlaying = false;
                            } else {
                                audioTrack.write(event.mAudioData, 0, event.lenth);
                            }
                        } finally {
                            streamLock.unlock();
                        }
                        // Restarting the outer loop resets event to null, so each frame is written
                        // at most once.
                        continue outer;
                    }
                }
                return;
            }
        }
    };
    private Runnable audioStartRunnable = new Runnable() {
        @Override
        public void run() {
            boolean released;
            try {
                // The old track is released under the same lock the writer holds, so an ongoing
                // write finishes first.
                streamLock.lock();
                released = releaseAudioTrack();
            } finally {
                streamLock.unlock();
            }
            // The 500 ms pause happens only when a track was actually released, giving it time to
            // go before a new one is built.
            if (released) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            initAudioTrack();
            // audioPlaying must be true before the writer starts. Otherwise its loop would see
            // false and return at once.
            audioPlaying = true;
            ChannelTaskExecutor.getInstance().execute(audioWriteRunnable);
        }
    };

    private void togglePtzBar(int type, int cruise) {
        // currentState is the requested state, the opposite of what dualMainSnapshot shows now.
        boolean currentState = !dualMainSnapshot.isSelected();
        if (livePresenter.getMode() != 1 || (!currentState && !livePresenter.isIgnoringSelect())) {
            audioEnabledFlag = true;
        }
        // The bar changes only if handleTouch accepts the switch. On refusal the flag is cleared,
        // and a toast appears only when entering PTZ.
        if (livePresenter.handleTouch(currentChannel, currentState)) {
            audioOn = true;
            dualMainSnapshot.setSelected(currentState);
            mViewPager.setCanScroll(!currentState);
            mLlPtzBarOne.setVisibility(currentState ? View.VISIBLE : View.GONE);
            mIvPtzCruise.setSelected(cruise == 1);
            mIvFullPtzCruise.setSelected(cruise == 1);
            boolean whiteLight = livePresenter.getItem(currentChannel).getPtzWhiteLightStatus();
            mIvPtzWhitLight.setSelected(whiteLight);
            mIvFullPtzWhiteLight.setSelected(whiteLight);
            mLlPtzBarTwo.setVisibility(currentState ? View.VISIBLE : View.GONE);
            mTvPageGuide.setVisibility(currentState ? View.GONE : View.VISIBLE);
            if (fullScreen) {
                mLlFullPtzBar.setVisibility(currentState ? View.VISIBLE : View.GONE);
                mLlFullModeBar.setVisibility(currentState ? View.GONE : View.VISIBLE);
                mLlFullBottomBar.setVisibility(currentState ? View.GONE : View.VISIBLE);
                mTvFullPageGuide.setVisibility(currentState ? View.GONE : View.VISIBLE);
                mIvPlayerLock.setVisibility(currentState ? View.GONE : View.VISIBLE);
            }
            if (currentState) {
                mTvPtzPresetOne.setCurrentItem(0);
                mTvPtzPresetTwo.setCurrentItem(1);
                // The layout height is applied after a delay rather than right away.
                handler2.sendEmptyMessageDelayed(10088, 1000);
            }


            if (currentState) {
                // Disable the controls whose PTZ ability bit is not set
                if ((type & 1) == 0) {
                    mIvPtzCruise.setClickable(false);
                    mIvPtzCruise.setAlpha(0.3f);
                    mIvFullPtzCruise.setClickable(false);
                    mIvFullPtzCruise.setAlpha(0.3f);
                }
                if ((type & 8) == 0) {
                    mIvPtzIrisAdd.setClickable(false);
                    mIvPtzIrisAdd.setAlpha(0.3f);

                    mIvFullPtzIrisAdd.setClickable(false);
                    mIvFullPtzIrisAdd.setAlpha(0.3f);
                    mIvPtzIrisSub.setClickable(false);
                    mIvPtzIrisSub.setAlpha(0.3f);
                    mIvFullPtzIrisSub.setClickable(false);
                    mIvFullPtzIrisSub.setAlpha(0.3f);
                    // Making a view unclickable does not stop its OnTouchListener, so the iris
                    // listeners are removed as well. Zoom and focus have no ability bit and stay
                    // active.
                    mIvPtzIrisAdd.setOnTouchListener(null);
                    mIvPtzIrisSub.setOnTouchListener(null);
                    mIvFullPtzIrisAdd.setOnTouchListener(null);
                    mIvFullPtzIrisSub.setOnTouchListener(null);
                }
                if ((type & 0x10) == 0) {
                    mIvPtzPresetCall.setClickable(false);
                    mIvPtzPresetCall.setAlpha(0.3f);
                    mIvPtzPresetSet.setClickable(false);
                    mIvPtzPresetSet.setAlpha(0.3f);
                    mIvPtzPresetDel.setClickable(false);
                    mIvPtzPresetDel.setAlpha(0.3f);
                }
                if ((type & 0x20) == 0) {
                    mIvPtzWhitLight.setClickable(false);
                    mIvPtzWhitLight.setAlpha(0.3f);
                    mIvFullPtzWhiteLight.setClickable(false);
                    mIvFullPtzWhiteLight.setAlpha(0.3f);
                }
            } else {
                mIvPtzCruise.setClickable(true);
                mIvPtzCruise.setAlpha(1f);
                mIvFullPtzCruise.setClickable(true);
                mIvFullPtzCruise.setAlpha(1f);
                mIvPtzIrisAdd.setClickable(true);
                mIvPtzIrisAdd.setAlpha(1f);

                mIvFullPtzIrisAdd.setClickable(true);
                mIvFullPtzIrisAdd.setAlpha(1f);
                mIvPtzIrisSub.setClickable(true);
                mIvPtzIrisSub.setAlpha(1f);
                mIvFullPtzIrisSub.setClickable(true);
                mIvFullPtzIrisSub.setAlpha(1f);
                mIvPtzPresetCall.setClickable(true);
                mIvPtzPresetCall.setAlpha(1f);
                mIvPtzPresetSet.setClickable(true);
                mIvPtzPresetSet.setAlpha(1f);
                mIvPtzPresetDel.setClickable(true);
                mIvPtzPresetDel.setAlpha(1f);
                mIvPtzWhitLight.setClickable(true);
                mIvPtzWhitLight.setAlpha(1f);
                mIvFullPtzWhiteLight.setClickable(true);
                mIvFullPtzWhiteLight.setAlpha(1f);


                // Leaving PTZ restores the iris listeners that may have been removed above.
                mIvPtzIrisAdd.setOnTouchListener(ptzTouchListener);
                mIvPtzIrisSub.setOnTouchListener(ptzTouchListener);
                mIvFullPtzIrisAdd.setOnTouchListener(ptzTouchListener);
                mIvFullPtzIrisSub.setOnTouchListener(ptzTouchListener);
            }

            // dualMainSnapshot already holds currentState here. Entering PTZ with audio on turns
            // audio off and remembers it in fishEyeWasOn; leaving PTZ turns it back on only in
            // that case.
            if (dualMainSnapshot.isSelected()) {
                if (audioToggle.isSelected()) {
                    fishEyeWasOn = true;
                    toggleAudio();
                }
            } else {
                if (fishEyeWasOn) {
                    fishEyeWasOn = false;
                    toggleAudio();
                }
            }
        } else {
            audioEnabledFlag = false;
            if (currentState)
                ToastUtils.showToastRes(R.string.live_ptz_no_support);
        }
    }

    private void switchStreamType(int streamType) {
        // Type 0 selects the main buttons and 1 the sub buttons. The selection is set first and
        // reverted below if the type is not supported.
        mTvStreamMain.setSelected(streamType == 0);
        mTvStreamSub.setSelected(streamType == 1);
        mTvFullStreamMain.setSelected(streamType == 0);
        mTvFullStreamSub.setSelected(streamType == 1);
        LiveViewItem item = livePresenter.getItem(currentChannel);
        // Choosing the type already playing changes only the buttons.
        if (item.getDataInfo().getStreamType() != streamType) {
            int supStream = item.getSupStreamType();
            // A supported value of 2 accepts either type. Otherwise it must equal the requested
            // type.
            if (supStream == 2 || supStream == streamType) {
                Device device = DeviceMagDao.getDevice(item.getDataInfo().getDevId());
                if (device != null) {
                    // Device types 4, 9 and 10 also get a close task for this channel before the
                    // switch. A missing device skips the close task, but the switch still happens.
                    boolean needToClose = device.getType() == 4 || device.getType() == 9 ||
                            device.getType() == 10;
                    if (needToClose) {
                        // The channel mask has one bit per channel. For example, chanId 3 gives 1L
                        // << 3 = 8.
                        ChannelTaskExecutor.getInstance().execute(new CloseStreamMergeTask(item.getDataInfo().getDevId(),
                                1l << item.getDataInfo().getChanId()));
                    }
                }
                // Playback stops before the type changes and restarts after it, so the new stream
                // opens with the new type.
                item.stopPlayback(false);

                item.getDataInfo().setStreamType(streamType);

                item.startPlayback();
            } else {
                // Inverting the comparisons puts the selection back on the other type. For
                // example, a refused request for 1 leaves main selected and sub unselected.
                mTvStreamMain.setSelected(streamType != 0);
                mTvStreamSub.setSelected(streamType != 1);
                mTvFullStreamMain.setSelected(streamType != 0);
                mTvFullStreamSub.setSelected(streamType != 1);
                ToastUtils.showToastRes(streamType == 1 ? R.string.live_not_open_sub_stream : R.string.live_not_sup_main_stream);
            }
        }
    }

}
