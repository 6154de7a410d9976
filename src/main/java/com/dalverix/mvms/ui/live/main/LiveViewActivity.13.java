package com.dalverix.mvms.ui.live.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.adapter.StreamValueAdapter;
import com.dalverix.mvms.view.ConfigView;
import com.dalverix.mvms.view.AlarmOutputView;
import com.dalverix.mvms.view.StreamView;
import com.dalverix.mvms.view.LiveViewListView;
import com.dalverix.mvms.view.ConfigDetailView;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.engine.CloseStreamTask;
import com.dalverix.mvms.engine.OpenStreamTask;
import com.dalverix.mvms.engine.ChannelTaskExecutor;
import com.dalverix.mvms.engine.ReopenStreamTask;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.event.BlockEvent;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.ui.live.channel.LiveChannelActivity;
import com.dalverix.mvms.widget.FlexibleViewPager;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Live view screen. BlockEvents arrive on a background thread and queue stream open and close
 * tasks; LiveItemEvents arrive on the main thread and update windows, paging and toolbar state.
 */
public class LiveViewActivity extends BaseDrawerActivity implements LiveViewListView, StreamView, ConfigView, AlarmOutputView, ConfigDetailView, View.OnClickListener {

    private ImageView fullSnapshotIcon;
    private ImageView fullVideoCodeToggle;
    ImageView audioIcon;
    ImageView fullRecordIcon;
    private PopupWindow popupWindow;
    private ImageView fullAudioIcon;
    private FrameLayout playContainer;
    private ImageView moreIcon;
    private RecyclerView recyclerView;
    private ImageView recordFullIcon;
    private StreamValueAdapter streamValueAdapter;
    private ImageView audioToggleIcon;
    LiveViewPagerAdapter livePresenter;
    ImageView audioButton;
    ImageView fullAudioToggle;
    @BindView(R.id.iv_full_ptz_cruise)
    ImageView mIvFullPtzCruise;
    @BindView(R.id.iv_full_ptz_white_light)
    ImageView mIvFullPtzWhiteLight;
    @BindView(R.id.iv_ptz_cruise)
    ImageView mIvPtzCruise;
    @BindView(R.id.iv_ptz_white_light)
    ImageView mIvPtzWhitLight;
    @BindView(R.id.ll_full_stream_bar)
    LinearLayout mLlFullStreamBar;
    @BindView(R.id.ll_video_code_bar)
    LinearLayout mLlVideoCodeBar;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    @BindView(R.id.tv_full_stream_main)
    TextView mTvFullStreamMain;
    @BindView(R.id.tv_full_stream_sub)
    TextView mTvFullStreamSub;
    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;
    @BindView(R.id.tv_stream_main)
    TextView mTvStreamMain;
    @BindView(R.id.tv_stream_sub)
    TextView mTvStreamSub;
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;
    private ImageView videoCodeToggle;
    private ImageView audioToggle;
    private OrientationEventListener orientationListener;

    int currentPage = 0;
    /**
     * In these index fields, -1 means none.
     */
    int currentChannel = -1;
    private boolean audioEnabledFlag = false;
    private boolean audioOn = false;
    private boolean configChanging = false;

    private int lastSelectedChannel = -1;
    private int viewMode = 1;
    private int lastSelectedMode = -1;

    int currentWindow = -1;
    private int firstChannel = -1;
    /**
     * Starts true and is cleared by the first connectivity broadcast, so it works as a first-time
     * flag for the receiver.
     */
    private boolean audioWasOn = true;

    private NetBroadcastReceiver netReceiver = new NetBroadcastReceiver();
    private boolean stopped = false;
    private Runnable hideGuideRunnable = new Runnable() {
        @Override
        public void run() {
            LiveViewActivity.this.setFullBarVisible(false);
        }
    };
    boolean audioPlaying = false;

    /**
     * EventBus delivers this on a background thread, so follow-up work after a close is sent
     * through handler2 messages rather than run here.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventSubThread(BlockEvent event) {
        if (event.eventType == 4) {
            // Lets the executor dispatch the next task queued for this window index. After that,
            // the talk window and the current window are restarted if their streams are not
            // playing.
            ChannelTaskExecutor.getInstance().dispatchNext(event.index);
            if (firstChannel != -1 && !livePresenter.getItem(firstChannel).isPlaying()) {
                connectChannel(firstChannel);
            }
            if (currentWindow != -1 && !livePresenter.getItem(currentWindow).isPlaying()) {
                playChannel(currentWindow);
            }
        } else if (event.eventType == 1) {
            ChannelTaskExecutor.getInstance().submit(new OpenStreamTask(event.devId, event.chanId, event.index,
                    event.streamType, event.isReOpenStream), event.index);

        } else if (event.eventType == 3) {
            // If the closed window holds talk or playback state, that state is reset before the
            // close task is queued.
            if (firstChannel == event.index || currentWindow == event.index) {
                resetPlayState();
            }
            ChannelTaskExecutor.getInstance().execute(new CloseStreamTask(
                    event.devId, event.chanId, event.index));
            // Message 10119 carries the device id in arg1 and fires one second after the close is
            // queued.
            Message message = new Message();
            message.what = 10119;
            message.arg1 = event.devId;
            handler2.sendMessageDelayed(message, 1000L);
        } else if (event.eventType == 5) {
            livePresenter.stopAll();
        } else if (event.eventType == 6) {
            ChannelTaskExecutor.getInstance().execute(new CloseStreamTask(
                    event.devId, event.chanId, event.index));
            // Unlike type 3, this clears the executor's entries for this window, leaves
            // firstChannel and currentWindow unchanged, and sends 10119 after 500 ms instead.
            ChannelTaskExecutor.getInstance().clearChannel(event.index);
            Message message = new Message();
            message.what = 10119;
            message.arg1 = event.devId;
            handler2.sendMessageDelayed(message, 500L);
        } else if (event.eventType == 7) {
            livePresenter.removeDevice(event.devId);
        } else if (event.eventType == 8) {
            ChannelTaskExecutor.getInstance().submit(new ReopenStreamTask(event.devId,
                    event.chanId, event.index, event.streamType, true), event.index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LiveItemEvent event) {
        switch (event.eventType) {
            case 128:
                currentPage = event.index;
                mViewPager.setCurrentItem(currentPage, false);
                // The page guide is 1-based: index 2 with five pages shows "3/5".
                mTvPageGuide.setText((event.index + 1) + "/" + livePresenter.getCount());
                mTvFullPageGuide.setText((event.index + 1) + "/" + livePresenter.getCount());
                break;
            case 205:
                // Cancels any pending handler2 message whose what equals this window index before
                // the window is closed.
                handler2.removeMessages(event.index);
                livePresenter.closeItem(event.index);
                break;
            case 209: {
                // An idle window closes at once. Otherwise the check is repeated after 3 s through
                // message 10116, with the index in arg1.
                if (livePresenter.isItemIdle(event.index)) {
                    handler2.removeMessages(event.index);
                    livePresenter.closeItem(event.index);
                } else {
                    Message message = new Message();
                    message.what = 10116;
                    message.arg1 = event.index;
                    handler2.sendMessageDelayed(message, 3000L);
                }
                break;
            }
            case 222:
                livePresenter.refreshAll();
                break;
            case 224:
                livePresenter.closeAll();
                break;
            case 258:
                FavoriteMagDao.cleanPlayingIndex();
                currentChannel = event.index;
                livePresenter.focusItem(currentChannel, true);
                livePresenter.activateItem(event.index);
                audioOn = true;
                audioEnabledFlag = true;
                // The post comes from the main thread, so the MAIN-mode 465 case runs at once and
                // refreshes the toolbar for the newly activated window.
                EventBus.getDefault().post(new LiveItemEvent(465, currentChannel));
                break;
            case 265:
                handler2.removeMessages(event.index);
                if (livePresenter.getItem(event.index).isStreamOpened()) {
                    livePresenter.resetItem(event.index);
                }
                if (currentChannel == event.index) {//更新imageView
                    EventBus.getDefault().post(new LiveItemEvent(465, currentChannel));
                }
                break;
            case 315:
                if (videoCodeToggle.isSelected()) {
                    videoCodeToggle.setSelected(false);
                    mLlVideoCodeBar.setVisibility(View.GONE);
                }
                FavoriteMagDao.cleanPlayingIndex();
                livePresenter.updateHasValid();
                if (event.index == firstChannel) {
                    stopTalkForChannel(false, event.index);
                }
                // Resetting currentWindow to -1 stops the type 4 background event from restarting
                // a window that has just been closed.
                if (event.index == currentWindow) {
                    livePresenter.getItem(currentWindow).stopTalk();
                    fullAudioToggle.setSelected(false);
                    fullRecordIcon.setSelected(false);
                    currentWindow = -1;
                }
                if (!livePresenter.hasValidItem()) {//一路都没开着
                    setAudioEnabled(false);
                }
                updatePlaybackControls();
                break;
            case 345:
                // With the toggle off, both flags are cleared and nothing is scheduled.
                if (!audioToggleIcon.isSelected()) {
                    audioEnabledFlag = false;
                    audioOn = false;
                    return;
                }
                if (!audioOn) {
                    return;
                }
                // audioOn is cleared first, so a repeated 345 returns at the check above. Each
                // message is removed before it is re-sent, so a burst of events within 200 ms
                // collapses into one 10086 or 10087.
                audioOn = false;
                if (configChanging) {
                    handler2.removeMessages(10086);
                    handler2.sendEmptyMessageDelayed(10086, 200L);
                    break;
                }
                if (audioEnabledFlag) {
                    handler2.removeMessages(10087);
                    handler2.sendEmptyMessageDelayed(10087, 200L);
                }
                break;
            case 444: {
                if (livePresenter.isItemIdle(event.index)) {
                    handler2.removeMessages(event.index);
                    livePresenter.closeItem(event.index);
                } else {
                    Message message = new Message();
                    message.what = 11116;
                    message.arg1 = event.index;
                    handler2.sendMessage(message);
                }
                break;
            }
            case 465: {
                currentChannel = event.index;
                livePresenter.focusItem(currentChannel, true);
                // Toolbar icons mirror the focused window's state. currentChannel must be a valid
                // index here because getItem is called on it.
                audioButton.setSelected(livePresenter.isItemPaused(currentChannel));
                audioIcon.setSelected(livePresenter.isItemPaused(currentChannel));
                LiveViewInfo dataInfo = livePresenter.getItem(currentChannel).getDataInfo();
                fullAudioToggle.setSelected(livePresenter.isItemFocused(currentChannel) || livePresenter.isNvrTalkOpen(dataInfo.getDevId()));
                fullRecordIcon.setSelected(livePresenter.isItemFocused(currentChannel) || livePresenter.isNvrTalkOpen(dataInfo.getDevId()));

                int streamType = livePresenter.getItem(currentChannel).getStreamType();
                mTvStreamMain.setSelected(streamType == 0);
                mTvStreamSub.setSelected(streamType == 1);
                mTvFullStreamMain.setSelected(streamType == 0);
                mTvFullStreamSub.setSelected(streamType == 1);

                recordFullIcon.setSelected(livePresenter.isItemTalking(currentChannel));
                fullSnapshotIcon.setSelected(livePresenter.isItemTalking(currentChannel));
                audioToggle.setSelected(livePresenter.isItemSplit(currentChannel));
                fullAudioIcon.setSelected(livePresenter.isItemSplit(currentChannel));
                // The video code bars are closed when the newly focused window has no fisheye
                // support.
                if (videoCodeToggle.isSelected() && !isFishEyeAvailable()) {
                    videoCodeToggle.setSelected(false);
                    fullVideoCodeToggle.setSelected(false);
                    mLlVideoCodeBar.setVisibility(View.GONE);
                    mLlFullStreamBar.setVisibility(View.GONE);
                }
                updatePlaybackControls();
                break;
            }
            case 545:
                if (mViewPager.isFullMode()) {
                    // In full mode, any tap cancels the pending auto-hide. Index -1 toggles the
                    // bars and any other index hides them. Outside full mode the event is ignored.
                    handler2.removeCallbacks(hideGuideRunnable);
                    if (event.index == -1) {
                        toggleBars();
                    } else {
                        setFullBarVisible(false);
                    }
                }
                break;
            case 645:
                livePresenter.setItemBitrate(event.index, event.newIndex);
                break;
            case 652:
                livePresenter.getItem(event.index).getDataInfo().setStreamType(event.newIndex);
                if (videoCodeToggle.isSelected() && currentChannel == event.index) {
                    mTvStreamMain.setSelected(livePresenter.getItem(event.index).getDataInfo().getStreamType() == 0);
                    mTvStreamSub.setSelected(livePresenter.getItem(event.index).getDataInfo().getStreamType() == 1);
                    mTvFullStreamMain.setSelected(livePresenter.getItem(event.index).getDataInfo().getStreamType() == 0);
                    mTvFullStreamSub.setSelected(livePresenter.getItem(event.index).getDataInfo().getStreamType() == 1);
                }
                break;
            case 655:
                livePresenter.setItemMute(event.index, event.newIndex);
                break;
            case 657:
                livePresenter.setItemVolume(event.index, event.newIndex);
                break;
            case 658:
                ToastUtils.showToastRes(R.string.live_bad_network_tip);
                break;
            case 665:
                livePresenter.setItemRate(event.index, event.newIndex);
                break;
            case 670: {
                handler2.removeMessages(10016);
                // Every 670 cancels a pending 10016. Only index 9 with a negative newIndex
                // schedules a new one, 500 ms later, for lastSelectedChannel. Case 671 sends the
                // same 9/-1 pair through controlPtz.
                if (event.index == 9 && event.newIndex < 0) {
                    Message message = new Message();
                    message.what = 10016;
                    message.arg1 = lastSelectedChannel;
                    handler2.sendMessageDelayed(message, 500L);
                }
                break;
            }
            case 671:
                mIvPtzCruise.setSelected(false);
                mIvFullPtzCruise.setSelected(false);
                // The channel is stored so that a later delayed 10016 still targets it if focus
                // moves in the meantime.
                lastSelectedChannel = currentChannel;
                livePresenter.controlPtz(lastSelectedChannel, 9, -1);
                break;
            case 675:
                livePresenter.setItemQuality(event.index, event.newIndex);
                break;
            case 679:
                showPtzMoveView(event.index, 0);
                break;
            case 685:
                // Recording is stopped first. The stream is then paused when newIndex is -1 and
                // stopped otherwise, but only while audioToggleIcon is selected.
                if (livePresenter.getItem(event.index).isRecording()) {
                    livePresenter.getItem(event.index).stopRecord();
                }
                if (audioToggleIcon.isSelected()) {
                    if (event.newIndex == -1) {
                        livePresenter.pauseItem(event.index);
                    } else {
                        livePresenter.stopItem(event.index);
                    }
                }
                break;
            case 687: {
                // Index -1 reloads every item and jumps to page 0, so with four pages the guides
                // read "1/4". With no valid item, the list is rebuilt and both guides show "1/1".
                // In every case focus returns to window 0 through 465.
                boolean refreshAll = event.index == -1;
                if (refreshAll)
                    livePresenter.reloadItems();
                if (!livePresenter.hasValidItem()) {
                    if (audioToggleIcon.isSelected()) {
                        stopPlayback();
                    }
                    livePresenter.refreshItems();
                    mTvPageGuide.setText("1/1");
                    mTvFullPageGuide.setText("1/1");
                } else if (refreshAll) {
                    currentPage = 0;
                    mViewPager.setCurrentItem(0, false);
                    mTvPageGuide.setText("1/" + livePresenter.getCount());
                    mTvFullPageGuide.setText("1/" + livePresenter.getCount());
                }
                EventBus.getDefault().post(new LiveItemEvent(465, 0));
                break;
            }
            case 688: {
                boolean whiteLightStatus = livePresenter.getItem(currentChannel).getPtzWhiteLightStatus();
                mIvPtzWhitLight.setSelected(whiteLightStatus);
                mIvFullPtzWhiteLight.setSelected(whiteLightStatus);
                break;
            }
            case 689: {
                lastSelectedMode = event.index;
                ArrayList<LiveViewInfo> infos = livePresenter.getValidList();
                // Both launches use request code 527. The picker receives the playing list only
                // when some window is valid and audioToggleIcon is selected.
                if (infos.size() > 0 && audioToggleIcon.isSelected()) {
                    LiveChannelActivity.startForPlayingNow(this, 527, infos, true);
                } else {
                    LiveChannelActivity.startForAdd(this, 527, true);
                }
                break;
            }
            case 700:
                // Index 0 locks paging; any other value unlocks it.
                if (event.index == 0) {
                    mViewPager.setCanScroll(false);
                    break;
                }
                mViewPager.setCanScroll(true);
                break;
            case 701:
                // -1 means no window is focused, so a change on any window refreshes the toolbar.
                if (event.index == currentChannel || currentChannel == -1) {
                    EventBus.getDefault().post(new LiveItemEvent(465, currentChannel));
                }
                break;
            case 702:
                if (event.index == currentChannel || currentChannel == -1) {
                    recordFullIcon.setSelected(false);
                    fullSnapshotIcon.setSelected(false);
                }
                break;
            case 808: {
                FavoriteMagDao.cleanPlayingIndex();
                // Focus follows the item to its new position.
                int newIndex = event.newIndex;
                currentChannel = newIndex;
                // Swapping windows a and b moves the talk and current-window markers with their
                // items. For example, swapping 2 and 5 turns a firstChannel of 2 into 5 and a
                // firstChannel of 5 into 2, and leaves any other value alone. Both markers are
                // remapped before swapItems, so they already match the new positions.
                if (firstChannel != -1) {
                    if (firstChannel == event.index) {
                        firstChannel = newIndex;
                    } else if (firstChannel == newIndex) {
                        firstChannel = event.index;
                    }
                }
                if (currentWindow != -1) {
                    if (currentWindow == event.index) {
                        currentWindow = event.newIndex;
                    } else if (currentWindow == event.newIndex) {
                        currentWindow = event.index;
                    }
                }
                livePresenter.swapItems(event.index, event.newIndex);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected int getNavId() {
        return R.id.nav_live_view;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_live_view;
    }

    public class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                // On the first change, skip the check when a last play is remembered but not set to resume
                if (audioWasOn) {
                    // The flag is cleared before the settings check, so only the first broadcast
                    // can be skipped; every later change runs checkNetworkState.
                    audioWasOn = false;
                    String rememeberLastPlay = Settings.getLastPlay();
                    int rememberMode = Settings.getRememberLastPlay();
                    // The skip happens only when a last play is stored and remember mode is not 1.
                    if (!TextUtils.isEmpty(rememeberLastPlay) && rememberMode != 1) {
                        return;
                    }
                }
                checkNetworkState();
            }
        }
    }
}
