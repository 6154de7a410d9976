package com.dalverix.mvms.ui.playback.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.recycler.e.c_2;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.AlarmDetailAdapter;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.adapter.item.NamedItem;
import com.dalverix.mvms.adapter.item.TextItem;
import com.dalverix.mvms.view.ConfigResultView;
import com.dalverix.mvms.view.DeviceRefreshView;
import com.dalverix.mvms.view.PlaybackView;
import com.dalverix.mvms.view.SplitPlayView;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.engine.SlotTaskExecutor;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.TranscodingInfo;
import com.dalverix.mvms.local.event.AudioEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.SimpleButton;
import com.dalverix.mvms.widget.playback.PlayTimeBar;
import com.dalverix.mvms.util.DensityUtil;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.util.DateUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Playback screen. The static start methods pack the extras this class reads back. Audio plays for
 * at most one window at a time, held in audioWindow, and audio switches run inside an Observable
 * subscription.
 */
public class PlaybackActivity extends BaseDrawerActivity implements DeviceRefreshView, PlaybackView, SplitPlayView, ConfigResultView, View.OnClickListener {
    /**
     * Static, so the rapid-click window is shared by all instances of this screen.
     */
    private static long lastActionTime = 0;
    private static boolean isAudioMuted = false;
    /**
     * Set by startQuickPlay before the screen exists, and it stays set afterwards.
     */
    private static boolean isFisheyeMode = false;

    private static int splitCount = 4;
    private static int DEFAULT_SPEED_LEVEL = 2;
    private TextView fullSubText;
    private TextView frameRateParamText;
    private FrameLayout resolutionLayout;
    private ImageView fullPlayIcon, fullAudioButton;
    private FrameLayout frameRateLayout;
    private FrameLayout flModeContainer;
    private TextView endTimeText;
    private long playbackStartTime;
    private long endTime;
    private MaterialDialog progressDialog;
    private TextView fullTitleText;
    private TextView frameRateLabel;
    private SimpleButton btnMute;
    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;
    @BindView(R.id.time_bar)
    PlayTimeBar mTimeBar;
    RecyclerView channelList;
    @BindView(R.id.full_time_bar)
    PlayTimeBar mFullTimeBar;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;
    @BindView(R.id.iv_full_quick_play)
    ImageView mIvFullQuickPlay;
    @BindView(R.id.iv_quick_live_play)
    ImageView mIvQuickPlay;
    private ImageView ivMenu, audioButton, audioButton2;
    private Device currentDevice;
    /**
     * -1 means no window is selected. Code that indexes pagerAdapter with it checks for -1 first.
     */
    private int currentChannel = -1;
    private boolean autoPlayEnabled = true;
    private TranscodingInfo selectedTranscoding;

    private ArrayList<LiveViewInfo> liveViewList;
    private int pendingIndex = -1;
    private List<Integer> pendingWindows = new ArrayList<>();
    private boolean pendingFlag = false;
    private ImageView fileIconFull;
    private Device alarmDevice;
    private LiveViewPagerAdapter pagerAdapter;
    private AlarmDetailAdapter alarmDetailAdapter;
    private MaterialDialog alarmDialog;
    /**
     * -1 means no window has audio. Otherwise it holds the pager index whose audio is playing.
     */
    private int audioWindow = -1;
    private AudioTrack audioTrack;
    private int sampleRateInHZ = 16000;
    private StringBuilder logBuilder = new StringBuilder();
    /**
     * Guards creation and release of audioTrack across the threads that switch audio.
     */
    private Lock audioLock = new ReentrantLock();
    private boolean audioStarted = false;
    /**
     * Cleared every time the track is released, so queued data for an old window is never played
     * into a new one.
     */
    private CopyOnWriteArrayList<AudioEvent> audioEvents = new CopyOnWriteArrayList<>();
    private LiveViewInfo selectedLiveView;
    private boolean isFullScreen;
    private PopupWindow popupWindow;
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            toggleAudio();
        }
    };
    private LiveViewInfo currentLiveView;
    private ImageView playButton;


    /**
     * The -1 check must come first so getItem is never called with -1.
     */
    private boolean isCurrentChannelValid() {
        return currentChannel != -1 && pagerAdapter.getItem(currentChannel).getDataInfo().isValid();
    }

    /**
     * Zero transitions disable the animation. context must be an Activity, or the cast throws.
     */
    public static void start2(Context context) {
        Intent intent = new Intent(context, PlaybackActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }


    /**
     * The timestamp is updated on every call, so a chain of taps each under 500 ms apart all count
     * as rapid. For example, calls at 1000 ms and 1300 ms give a gap of 300, which returns true. A
     * gap of 0, or a negative gap after a clock change, is not rapid.
     */
    private boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - lastActionTime;
        lastActionTime = currentTime;
        return 0 < diffTime && diffTime < 500;
    }

    /**
     * NEW_TASK lets this start from a non-Activity context.
     */
    public static void startQuickPlay(Context context, Device device, LiveViewInfo liveViewInfo) {
        Intent intent = new Intent(context, PlaybackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable("ResultQuickPlayDeviceBundle", device);
        bundle.putParcelable("ResultQuickPlayLiveinfoBundle", liveViewInfo);
        intent.putExtra("ResultLiveBundle", bundle);
        context.startActivity(intent);
        isFisheyeMode = true;
    }

    public static void startAlarmPlayback(Context context, Device device, ArrayList<LiveViewInfo> liveViewList, long startPlaybackTime, long endTime, boolean isFromBroadcast,
                                          String message, String chanId, String chanName) {
        Intent intent = new Intent(context, PlaybackActivity.class);
        // NEW_TASK is added only for broadcasts, where context may not be an Activity.
        if (isFromBroadcast) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("ResultAlarmDeviceBundle", device);
        bundle.putParcelableArrayList("ResultAlarmLiveinfosBundle", liveViewList);
        bundle.putLong("ResultAlarmStartTime", startPlaybackTime);
        bundle.putLong("ResultAlarmEndTime", endTime);
        bundle.putBoolean("ResultAlarmFromBroadcast", isFromBroadcast);
        bundle.putString("ResultAlarmType", message);
        bundle.putString("ResultChanInfo", chanId);
        bundle.putString("ResultShowMessage", chanName);
        intent.putExtra("ResultAlarmBundle", bundle);
        context.startActivity(intent);
    }

    /**
     * The time bar start is in seconds and stored in milliseconds. For example, 3600 becomes
     * 3600000.
     */
    private void clearChannel(int index) {
        pagerAdapter.stopRecording(index);
        pagerAdapter.getItemInfo(index).setPlaybackTime(mTimeBar.getStartTime(index) * 1000L);
        if (index == currentChannel) {
            playButton.setSelected(false);
            fileIconFull.setSelected(false);
        }
    }


    /**
     * Like toggleAudio, but always starts audio on index. It waits a fixed 1 s after releasing,
     * even when no track existed.
     */
    private void openChannel(int index) {
        if (currentChannel == index) {
            ivMenu.setSelected(true);
            fullPlayIcon.setSelected(true);
        }
        Observable.H("").W(Schedulers.c()).a(new Observer<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull String s) {
                audioEvents.clear();
                try {
                    audioLock.lock();
                    releaseAudioTrack();
                } finally {
                    audioLock.unlock();
                }
                // The sleep blocks whichever thread runs the subscription. An interrupt is only
                // printed, and audio still starts.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                audioWindow = index;
                //创建音频
                startAudioTrack();
                // The flag is set only after the track is created and playing. releaseAudioTrack
                // clears it again.
                audioStarted = true;

                // The play task is queued before the item's audio starts, so it is already running
                // when data arrives.
                SlotTaskExecutor.getInstance().execute(audioPlayTask);
                pagerAdapter.getItem(index).startAudio();
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Shows a toast when there is no current window. Audio is toggled only when isItemMuted is
     * true for that window, and any other state shows the play-failed toast.
     */
    private void togglePlay() {
        int index = currentChannel;
        if (index == -1) {
            ToastUtils.showToastRes(R.string.live_no_device_play);
            return;
        }
        if (pagerAdapter.isItemMuted(index)) {
            // A deselected icon means this toggle turns the current window's audio off. A selected
            // icon means it turns audio on.
            if (currentChannel == audioWindow) {
                ivMenu.setSelected(false);
                fullPlayIcon.setSelected(false);
            } else {
                ivMenu.setSelected(true);
                fullPlayIcon.setSelected(true);
            }
            toggleAudio();
        } else {
            ToastUtils.showToastRes(R.string.live_play_failed);
        }
    }

    /**
     * Stops audio on the old window, then turns audio on for currentChannel if it differs from
     * that window, or turns it off if it is the same. Calling it twice on one channel turns audio
     * on and then off. refreshRunnable also runs it.
     */
    private void toggleAudio() {

        Observable.H("").W(Schedulers.c()).a(new Observer<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull String s) {
                if (audioWindow >= 0) {
                    pagerAdapter.getItem(audioWindow).stopAudio();
                    audioEvents.clear();
                    // The 500 ms pause happens only when a track was really released, so switching
                    // from a silent state does not wait.
                    boolean needSleep = false;
                    try {
                        audioLock.lock();
                        needSleep = releaseAudioTrack();
                    } finally {
                        audioLock.unlock();
                    }
                    if (needSleep) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // This compares against audioWindow as it was before this call, which is what
                // makes the method a toggle.
                if (currentChannel != audioWindow) {
                    audioWindow = currentChannel;
                    //创建音频
                    startAudioTrack();
                    audioStarted = true;

                    SlotTaskExecutor.getInstance().execute(audioPlayTask);
                    pagerAdapter.getItem(currentChannel).startAudio();
                } else {
                    audioWindow = -1;
                    try {
                        audioLock.lock();
                        releaseAudioTrack();
                    } finally {
                        audioLock.unlock();
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    // Returns true when a track was released.
    private boolean releaseAudioTrack() {
        boolean needSleep = false;
        audioStarted = false;
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
            needSleep = true;
        }
        return needSleep;
    }

    /**
     * Does nothing when the sample rate is not positive. audioLock is reentrant, so taking it here
     * is fine even if a caller already holds it.
     */
    private void startAudioTrack() {
        if (sampleRateInHZ <= 0) {
            return;
        }
        try {
            audioLock.lock();
            // These fields are passed to AudioTrack as the channel mask and the encoding. The
            // platform reads 4 as CHANNEL_OUT_MONO and 2 as ENCODING_PCM_16BIT, so changing either
            // field changes the audio format.
            int channelConfig = splitCount;
            int audioFormat = DEFAULT_SPEED_LEVEL;
            // The buffer is the platform minimum for this rate and format. For example, 16000 Hz
            // mono 16-bit is 32000 bytes per second.
            int mAudioMinBufSizePlayBack = AudioTrack.getMinBufferSize(sampleRateInHZ, channelConfig,
                    audioFormat);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHZ, channelConfig, audioFormat,
                    mAudioMinBufSizePlayBack, AudioTrack.MODE_STREAM);
            audioTrack.play();
        } finally {
            audioLock.unlock();
        }
    }

    /**
     * Does nothing when the adapter has no valid item. Playback is paused before the selection
     * changes.
     */
    private void showPage(int page, int curWindow, List<Integer> windows) {
        if (pagerAdapter.hasValidItem()) {
            int targetPage = page;
            setPlaybackPaused(true);
            currentChannel = pagerAdapter.selectItemInRange(page, curWindow, windows);
            mTimeBar.setCurIndex(currentChannel);
            mFullTimeBar.setCurIndex(currentChannel);
            refreshSplitIcons();
            autoPlayEnabled = true;
            mViewPager.setCanScroll(true);
            pendingIndex = -1;
            // The page guide is 1-based. Page 0 of 3 shows "1/3".
            mTvPageGuide.setText((targetPage + 1) + "/" + pagerAdapter.getCount());
            mTvFullPageGuide.setText((targetPage + 1) + "/" + pagerAdapter.getCount());
        }
    }


    /**
     * The main stream gives type 1, the sub stream type 0. isAudioMuted is static, so the choice
     * outlives this instance. currentLiveView must be set.
     */
    private void searchByStream(boolean isMainStream) {
        if (isMainStream) {
            isAudioMuted = true;
            currentLiveView.setStreamType(1);
        } else {
            isAudioMuted = false;
            currentLiveView.setStreamType(0);
        }
        // The existing list object is reused, so anything holding liveViewList sees it reduced to
        // this one entry.
        if (liveViewList != null) {
            liveViewList.clear();
        }else{
            liveViewList = new ArrayList<>();
        }

        liveViewList.add(currentLiveView);
        logBuilder = new StringBuilder();
        showLoadingDialog(getString(R.string.playback_search));
        RequestTasks.searchPlaybackFiles(this, liveViewList, 65535, false);
    }

    /**
     * Every entry gets the same time range. The split flag is 1 when full screen.
     */
    private void searchPlayback(ArrayList<LiveViewInfo> liveViewList) {
        logBuilder = new StringBuilder();
        showLoadingDialog(getString(R.string.playback_search));
        for (LiveViewInfo i : liveViewList) {
            i.setPlaybackStartTime(playbackStartTime);
            i.setPlaybackEndTime(endTime);
            i.setIsSplit(isFullScreen ? 1 : 0);
        }
        RequestTasks.searchPlaybackFiles(this, liveViewList, 65535, true);
    }

    private void showMobileWarning() {
        // The dialog is built once and then only shown again. Its button callback turns off the
        // network reminder setting.
        if (progressDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.z(getString(R.string.warning));
            builder.g(getString(R.string.live_net_mobile_warning));
            builder.c(false);
            builder.u(R.string.yes);
            builder.n(R.string.no);
            builder.t(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    Settings.setNetworkReminder(false);
                }
            });
            progressDialog = builder.b();
        }
        progressDialog.show();
    }

    /**
     * Does nothing without the quick-play bundle. Both parcels are read before checkDeviceAndPlay
     * runs.
     */
    private void parseQuickPlayIntent() {
        Bundle quickBundle = getIntent().getBundleExtra("ResultLiveBundle");
        if (quickBundle != null) {
            currentDevice = quickBundle.getParcelable("ResultQuickPlayDeviceBundle");
            currentLiveView = quickBundle.getParcelable("ResultQuickPlayLiveinfoBundle");
            checkDeviceAndPlay();
        }
    }

    private void stopChannel(int index) {
        // Removes queued handler messages whose what equals the index, so delayed work for this
        // window cannot run after it closes.
        messageHandler.removeMessages(index);
        pagerAdapter.closeItem(index);
        if (audioWindow == index) {
            updateFishEyeDisplay();
        }
    }

    /**
     * From API 24 the popup drops 52 dp below the quick-play icon for the current orientation.
     * Older versions place it bottom-center, raised by the navigation bar height.
     */
    private void showPopupWindow(View view, int height) {
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                popupWindow.showAsDropDown(mIvQuickPlay, 0, (int) DensityUtil.dp2px(this, 52f), Gravity.CENTER_HORIZONTAL);
            } else {
                popupWindow.showAsDropDown(mIvFullQuickPlay, 0, (int) DensityUtil.dp2px(this, 52f), Gravity.TOP);
            }
        } else {
            popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, CommonUtils.getNavigationBarHeight(this));
        }
        // These settings apply to a window that is already showing, which is why update() follows.
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.update();
    }

    // Whether the raw touch point lies within the view's bounds on screen.
    public static boolean isTouchInsideView(View v, MotionEvent event) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        if (event.getRawX() < left || event.getRawX() > left + v.getWidth()
                || event.getRawY() < top || event.getRawY() > top + v.getHeight()) {
            return false;
        }
        return true;
    }

    /**
     * State from any earlier alarm is cleared before the new bundle is read.
     */
    private void parseAlarmIntent() {
        Bundle bundleData = getIntent().getBundleExtra("ResultAlarmBundle");
        if (liveViewList != null) {
            liveViewList.clear();
            alarmDevice = null;
        }
        if (bundleData != null) {
            alarmDevice = bundleData.getParcelable("ResultAlarmDeviceBundle");
            liveViewList = bundleData.getParcelableArrayList("ResultAlarmLiveinfosBundle");
            playbackStartTime = bundleData.getLong("ResultAlarmStartTime");
            endTime = bundleData.getLong("ResultAlarmEndTime");
            String alarmContent = bundleData.getString("ResultAlarmType");
            String channelIds = bundleData.getString("ResultChanInfo");
            String cameraNames = bundleData.getString("ResultShowMessage");
            // From a broadcast with more than 4 channels, the user first picks cameras in a
            // dialog. Otherwise playback starts at once.
            if (bundleData.getBoolean("ResultAlarmFromBroadcast") && liveViewList.size() > 4) {
                // let the user pick which cameras to play
                Map<String, String> cidCnms = new HashMap<>();
                String des = "";
                // channelIds is space-separated. cameraNames is split on CRLF, and the first line
                // containing "Channel" gives a comma list that is paired with the ids by position.
                // For example, ids "1 3" and "Channel: Door,Yard" give {"1"→"Door", "3"→"Yard"}.
                // Names beyond the id count are dropped.
                if (channelIds != null && cameraNames != null && !TextUtils.isEmpty(cameraNames)) {
                    String[] cid = channelIds.split(" ");
                    String[] cnms = cameraNames.split("\\r\\n");
                    for (String cnm : cnms) {
                        if (cnm.contains("Channel")) {
                            des = cnm.replace("Channel: ", "");
                            cnms = des.split(",");
                            for (int j = 0; j < cnms.length; j++) {
                                if (j < cid.length) {
                                    cidCnms.put(cid[j], cnms[j]);
                                }
                            }
                            break;
                        }
                    }

                }

                String channelText = getString(R.string.channel) + " ";
                List<String> cams = new ArrayList<>();
                String occurTime = getString(R.string.time) + " "
                        + DateUtils.formatTimestamp(endTime / 1000L, "yyyy/MM/dd HH:mm:ss");
                final SparseBooleanArray selectedArray = new SparseBooleanArray();
                if (channelIds != null && cameraNames != null && !TextUtils.isEmpty(cameraNames)) {
                    channelText += des;
                    int size = liveViewList.size();
                    for (int i = 0; i < size; i++) {
                        selectedArray.put(i, false);
                        // Keys are chanId + 1 as a string, so the ids are 1-based. A channel with
                        // no name becomes "CAM" plus that number.
                        String cnm = cidCnms.get(String.valueOf(liveViewList.get(i).getChanId() + 1));
                        if (cnm == null || TextUtils.isEmpty(cnm)) {
                            cnm = "CAM" + String.valueOf(liveViewList.get(i).getChanId() + 1);
                        }
                        cams.add(cnm);
                        String nm = liveViewList.get(i).getName();
                        // The device name is prefixed, so "Cam" on device "Dev" becomes "Dev-Cam".
                        liveViewList.get(i).setName(alarmDevice.getDevName() + "-" + nm);
                    }
                } else {
                    int size = liveViewList.size();
                    for (int i = 0; i < size; i++) {
                        selectedArray.put(i, false);
                        cams.add(liveViewList.get(i).getName());
                        // The header lists 1-based channel numbers, each followed by a space.
                        channelText += (liveViewList.get(i).getChanId() + 1) + " ";
                        String nm = liveViewList.get(i).getName();
                        liveViewList.get(i).setName(alarmDevice.getDevName() + "-" + nm);
                    }
                }
                // Only one alarm dialog is kept at a time.
                if (alarmDialog != null && alarmDialog.isShowing()) {
                    alarmDialog.dismiss();
                    alarmDialog = null;
                }
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.a(false);
                builder.y(R.string.nav_alarm);
                builder.h(R.layout.dialog_alarm_details, true);
                builder.u(R.string.channel_search);
                builder.t(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Entry keys run from 0 to size - 1, so the key at position i is i.
                        if (alarmDetailAdapter.countSelected() == 0) {
                            ToastUtils.showToastRes(R.string.select_at_least_one_please);
                            return;
                        }
                        List<c_2> list = alarmDetailAdapter.b0();
                        for (c_2 i : list) {
                            if (i instanceof NamedItem) {
                                NamedItem cie = (NamedItem) i;
                                if (cie.isSelected()) {
                                    selectedArray.put(cie.getIndex(), true);
                                }
                            }
                        }
                        // Unselected entries are removed from the end so earlier positions stay
                        // valid. For example, with 5 entries and {1, 3} selected, positions 4, 2
                        // and 0 are removed.
                        for (int i = selectedArray.size() - 1; i >= 0; i--) {
                            boolean selected = selectedArray.get(i);
                            if (!selected) {
                                liveViewList.remove(i);
                            }
                        }
                        // Indexes are renumbered to be contiguous after the removals.
                        for (int i = 0; i < liveViewList.size(); i++) {
                            liveViewList.get(i).setIndex(i);
                        }
                        startPlaybackSession();
                        dialog.dismiss();
                    }
                });
                builder.p(R.string.cancel);
                builder.s(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
                alarmDialog = builder.x();

                if (alarmDialog.h() != null) {
                    channelList = (RecyclerView) alarmDialog.h().findViewById(R.id.rv_message_details_list);
                    alarmDetailAdapter = new AlarmDetailAdapter();
                    com.dl7.recycler.f.a_2.a(this, channelList, false, alarmDetailAdapter);
                    List<c_2> list = new ArrayList<>();
                    String text = getString(R.string.playable);
                    list.add(new TextItem(alarmDevice.getDevName() + "\n" + getString(R.string.event)
                            + " " + alarmContent + "\n" + occurTime + "\n" +
                            channelText + "\n" +
                            text));
                    String nick;
                    for (int i = 0; i < cams.size(); i++) {
                        nick = cams.get(i);
                        // Each row keeps its list position, which the confirm callback uses to
                        // mark the selection.
                        list.add(new NamedItem(nick, i));
                    }
                    alarmDetailAdapter.Q0(list);
                }
            } else {
                // These device types from a broadcast get the device-name prefix but no picker
                // dialog.
                boolean singleChlist = alarmDevice.getType() == 3
                        || alarmDevice.getType() == 4
                        || alarmDevice.getType() == 6
                        || alarmDevice.getType() == 9
                        || alarmDevice.getType() == 10;
                if (bundleData.getBoolean("ResultAlarmFromBroadcast") && singleChlist) {
                    for (int i = 0; i < liveViewList.size(); i++) {
                        String nm = liveViewList.get(i).getName();
                        liveViewList.get(i).setName(alarmDevice.getDevName() + "-" + nm);
                    }
                }
                startPlaybackSession();
            }
        }

    }

    /**
     * With items loaded, it shows the connecting dialog and stops them on the executor. Otherwise
     * it goes straight to the connection check and search.
     */
    private void startPlaybackSession() {
        if (pagerAdapter.hasValidItem()) {
            showConnectingDialog();
            Runnable stopRunnable = new Runnable() {
                @Override
                public void run() {
                    pagerAdapter.stopAlarm();
                }
            };
            SlotTaskExecutor.getInstance().execute(stopRunnable);
        } else {
            checkConnectAndSearch();
        }
    }

    /**
     * context must be an Activity. The result returns to onActivityResult with request code 547.
     */
    public static void startSplitPlayback(Context context, boolean isSplitPlay, LiveViewInfo liveViewInfo, TranscodingInfo selectTranscoding,
                                          int splitCount, long startTime, long endTime, int limitNum) {
        Intent intent = new Intent(context, PlaybackActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("ResultIsSplitPlayBundle", isSplitPlay);
        bundle.putInt("ResultMultipleValueBundle", splitCount);
        bundle.putLong("ResultStartTimeBundle", startTime);
        bundle.putLong("ResultEndTimeBundle", endTime);
        bundle.putParcelable("ResultSplitPlayInfoBundle", liveViewInfo);
        bundle.putParcelable("ResultSplitTranscodingInfoBundle", selectTranscoding);
        bundle.putInt("ResultSplitLimitNumBundle", limitNum);
        intent.putExtra("ResultSplitBundle", bundle);
        ((Activity) context).startActivityForResult(intent, 547);
    }
}
