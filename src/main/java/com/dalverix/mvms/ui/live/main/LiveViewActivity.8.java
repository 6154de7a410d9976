package com.dalverix.mvms.ui.live.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.recycler.BaseQuickAdapter;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.adapter.StreamValueAdapter;
import com.dalverix.mvms.view.ConfigView;
import com.dalverix.mvms.view.AlarmOutputView;
import com.dalverix.mvms.view.StreamView;
import com.dalverix.mvms.view.LiveViewListView;
import com.dalverix.mvms.view.ConfigDetailView;
import com.dalverix.mvms.util.CodecUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.util.SharedPrefs;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.local.event.AudioEvent;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.widget.AudioTalker;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.SimpleButton;
import com.dalverix.mvms.widget.gl.PlayView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * Live-view screen: a pager of play windows with view-mode, stream, fish-eye and talk controls,
 * kept in step across the normal and full-screen bars.
 */
public class LiveViewActivity extends BaseDrawerActivity implements LiveViewListView, StreamView,
        ConfigView, AlarmOutputView, ConfigDetailView, View.OnClickListener {

    @BindView(R.id.play_view)
    PlayView mTalkPlayView;

    private ImageView iconView;
    private ImageView ivModeSwitch;
    private ImageView ivPageToggle;
    private ImageView fishEyeIcon;
    private ImageView audioToggle;
    ImageView iconButton;
    LiveViewPagerAdapter livePresenter;
    private AudioTalker loadingView;
    private boolean audioEnabledFlag = false;
    private boolean audioOn = false;

    private TextView resolutionText, smartStreamText, frameRateText,
            bitrateText, frameRateText2, bitRateText, iFrameText, iFrameText2, labelO,
            labelD, tvStreamInfo, resolutionLabel;

    private SimpleButton btnPlayStop, primaryButtonN, confirmButton;
    private FrameLayout frameT, frameQ, bitRateLayout, smartStreamLayout;
    private FrameLayout frameRateLayout, flBottomContainer;
    private StreamValueAdapter channelAdapter;
    private RecyclerView channelRecyclerView;

    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;

    @BindView(R.id.tv_full_stream_main)
    TextView mTvFullStreamMain;

    @BindView(R.id.tv_full_stream_sub)
    TextView mTvFullStreamSub;

    @BindView(R.id.tv_stream_main)
    TextView mTvStreamMain;

    @BindView(R.id.tv_stream_sub)
    TextView mTvStreamSub;

    @BindView(R.id.iv_view_mode_4s)
    ImageView mIvViewMode4s;

    @BindView(R.id.iv_view_mode_4)
    ImageView mIvViewMode4;

    @BindView(R.id.iv_view_mode_1)
    ImageView mIvViewMode1;

    @BindView(R.id.iv_view_mode_9)
    ImageView mIvViewMode9;

    @BindView(R.id.iv_view_mode_16)
    ImageView mIvViewMode16;

    @BindView(R.id.iv_full_view_mode_1)
    ImageView mIvFullViewMode1;

    @BindView(R.id.iv_full_view_mode_4s)
    ImageView mIvFullViewMode4s;

    @BindView(R.id.iv_full_view_mode_4)
    ImageView mIvFullViewMode4;

    @BindView(R.id.iv_full_view_mode_9)
    ImageView mIvFullViewMode9;

    @BindView(R.id.iv_full_view_mode_16)
    ImageView mIvFullViewMode16;

    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;

    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;

    @BindView(R.id.ll_fish_eye_bar)
    LinearLayout mLlFishEyeBar;

    @BindView(R.id.ll_full_fish_eye_bar)
    LinearLayout mLlFullFishEyeBar;

    @BindView(R.id.ll_full_mode_bar)
    LinearLayout mLlFullModeBar;

    @BindView(R.id.ll_full_bottom_bar)
    LinearLayout mLlFullBottomBar;

    @BindView(R.id.iv_player_lock)
    ImageView mIvPlayerLock;

    /**
     * The context must be an Activity, since it is cast for overridePendingTransition; passing 0,
     * 0 opens the screen with no transition animation.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, LiveViewActivity.class));
        ((Activity) context).overridePendingTransition(0, 0);
    }

    public static void launchWithDevice(Context context, Device device) {
        Bundle bundle = new Bundle();
        // The device travels inside a nested Bundle, so a reader must unwrap "LivePlayKeyBundle"
        // first and then read "LivePlayKey".
        bundle.putParcelable("LivePlayKey", device);
        Intent intent = new Intent(context, LiveViewActivity.class);
        intent.putExtra("LivePlayKeyBundle", bundle);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    private void showUpdateDialog(){
        // In this dialog audioEnabled holds the "do not remind" checkbox state, reset to false
        // each time the dialog opens.
        audioEnabled = false;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.y(R.string.update_now);
        builder.h(R.layout.dialog_last_play_content, true);
        builder.u(R.string.yes);
        builder.n(R.string.no);
        builder.t(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                materialDialog.dismiss();

                new RxPermissions(LiveViewActivity.this).n("android.permission.WRITE_EXTERNAL_STORAGE")
                        .S(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    // The choice is saved only once the storage permission is
                                    // granted; on denial nothing is stored.
                                    SharedPrefs.getDefault().putBoolean("KeyIsNotRemind", audioEnabled);
                                    downloadUpdate();
                                } else {
                                    ToastUtils.showToastRes(R.string.system_permission_is_not_enabled);
                                }
                            }
                        });
            }
        });

        builder.r(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction dialogAction) {
                // Either button saves the checkbox state under the same key.
                SharedPrefs.getDefault().putBoolean("KeyIsNotRemind", audioEnabled);
                dialog.dismiss();
            }
        });
        MaterialDialog dialog = builder.b();
        // The listener is attached before show() so every toggle lands in audioEnabled.
        final AppCompatCheckBox checkBox = dialog.h().findViewById(R.id.cb_remember_option);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                audioEnabled = isChecked;
            }
        });
        ((TextView)dialog.h().findViewById(R.id.tv_title)).setText(getString(R.string.update_new_version_now));
        ((TextView)dialog.h().findViewById(R.id.tv_option)).setText(getString(R.string.do_not_remind_this_version));
        ((TextView)dialog.h().findViewById(R.id.tv_content)).setText("");
        dialog.show();
    }

    /**
     * Whether the raw touch position lies within the view's bounds on screen.
     */
    public static boolean isTouchInside(View view, MotionEvent motionEvent) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        // Both edges count as inside. A view at (100, 200) sized 50x40 accepts raw x 100..150 and
        // y 200..240. Raw coordinates are used because getLocationOnScreen also works in screen
        // space.
        if (motionEvent.getRawX() < left || motionEvent.getRawX() > right
                || motionEvent.getRawY() < top || motionEvent.getRawY() > bottom) {
            return false;
        }
        return true;
    }

    private void showStreamPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_video_stream_pop, null);
        // The popup views are looked up again on every open, so these fields always point at the
        // newest popup.
        btnPlayStop = view.findViewById(R.id.sb_primary);
        primaryButtonN = view.findViewById(R.id.sb_secondary);
        labelO = view.findViewById(R.id.tv_video_codec);
        tvStreamInfo = view.findViewById(R.id.tv_video_codec_param);
        frameQ = view.findViewById(R.id.fl_video_codec);
        resolutionLabel = view.findViewById(R.id.tv_resolution);
        resolutionText = view.findViewById(R.id.tv_resolution_param);
        frameT = view.findViewById(R.id.fl_resolution);
        frameRateText = view.findViewById(R.id.tv_frame_rate);
        frameRateText2 = view.findViewById(R.id.tv_frame_rate_param);
        frameRateLayout = view.findViewById(R.id.fl_frame_rate);
        bitrateText = view.findViewById(R.id.tv_bitrate);
        bitRateText = view.findViewById(R.id.tv_bitrate_param);
        bitRateLayout = view.findViewById(R.id.fl_bitrate);
        iFrameText = view.findViewById(R.id.tv_i_frame);
        iFrameText2 = view.findViewById(R.id.tv_i_frame_param);
        flBottomContainer = view.findViewById(R.id.fl_i_frame);
        labelD = view.findViewById(R.id.tv_smart_stream);
        smartStreamText = view.findViewById(R.id.tv_smart_stream_param);
        smartStreamLayout = view.findViewById(R.id.fl_smart_stream);
        confirmButton = view.findViewById(R.id.sb_confirm);
        channelRecyclerView = view.findViewById(R.id.rv_stream_list);

        frameQ.setOnClickListener(this);
        frameT.setOnClickListener(this);
        frameRateLayout.setOnClickListener(this);
        bitRateLayout.setOnClickListener(this);
        flBottomContainer.setOnClickListener(this);
        smartStreamLayout.setOnClickListener(this);
        btnPlayStop.setOnClickListener(this);
        primaryButtonN.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        channelAdapter = new StreamValueAdapter(R.layout.adapter_video_stream);
        channelAdapter.L(channelRecyclerView);
        com.dl7.recycler.f.a_2.a(this, channelRecyclerView, true, channelAdapter);
        // selectStream writes into the views above and reads streamParam, so both must be ready
        // before this call.
        selectStream(streamParam.streamType);

        showPopupWindow(view, 340);

        channelAdapter.S0(new BaseQuickAdapter.g() {
            @Override
            public void a(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                applyStreamOption(i);
                channelAdapter.setSelectedPosition(i);
                // Item 7 (smart stream) changes which parameters apply, so they are reapplied at
                // once.
                if (streamParam.mainSelectItem == 7 || streamParam.subSelectItem == 7) {
                    applyStreamParams();
                }
            }
        });
    }

    int currentChannel = -1;

    final void showWaitDialog() {
        // A single dialog is reused; later calls only reset its message and show it again.
        if (loadingDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.g(getString(R.string.update_wait));
            builder.w(true, 0);
            builder.c(false);
            loadingDialog = builder.x();
        } else {
            loadingDialog.q(getString(R.string.update_wait));
            loadingDialog.show();
        }
    }

    private static long lastClickTime;

    /**
     * The timestamp is updated on every call, fast ones included, so each click in a steady burst
     * under 500 ms counts as fast. It is static and so shared by every instance.
     */
    private boolean isFastClick() {
        long time = System.currentTimeMillis();
        long dur = time - lastClickTime;
        lastClickTime = time;
        // The first call sees a huge gap and returns false. Two calls in the same millisecond give
        // 0 and also return false.
        return 0L < dur && dur < 500L;
    }

    private static long lastActionTimeMs;

    final void startTalk(int channel) {
        this.loadingView = new AudioTalker();
        this.loadingView.startNvrTalk(channel, this.mTalkPlayView);

        Device device = DeviceMagDao.getDevice(channel);
        if (device != null) {
            device.setIsNvrTalkOpen(true);
        }

        // Remembering the channel lets stopTalk stop the same talk session and clear the same
        // device flag.
        this.pendingStreamIndex = channel;
    }

    private boolean isFishEyeAvailable() {
        // The -1 check comes first so getItem is never called with no channel selected.
        return currentChannel != -1 && livePresenter.getItem(currentChannel).getDataInfo().isValid() && !livePresenter.isChannelBusy(currentChannel) && !livePresenter.getItem(currentChannel).isBusy();
    }

    private void stopTalk() {
        // -1 means no talk is running, which makes repeated stopTalk calls harmless.
        if (this.pendingStreamIndex != -1) {
            // Queued audio is dropped before the track goes away.
            this.audioEvents.clear();
            try {
                // The same lock guards creation in startAudioTrack, so the track is not released
                // while it is being built.
                streamLock.lock();
                releaseAudioTrack();
            } finally {
                streamLock.unlock();
            }
            if (this.loadingView != null) {
                this.loadingView.stopNvrTalk(this.pendingStreamIndex);
                this.loadingView = null;
            }

            Device device = DeviceMagDao.getDevice(this.pendingStreamIndex);
            if (device != null) {
                device.setIsNvrTalkOpen(false);
            }

            this.pendingStreamIndex = -1;
        }
    }

    final void startAudioTrack() {
        // No track is built until a positive sample rate is known.
        if (audioSampleRate <= 0) return;
        try {
            streamLock.lock();
            // The buffer size is computed with the same rate, channel configuration and encoding
            // that the track is built with.
            int buffer = AudioTrack.getMinBufferSize(audioSampleRate, MODE_QUAD, MODE_DUAL);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSampleRate, MODE_QUAD,
                    MODE_DUAL, buffer, AudioTrack.MODE_STREAM);
            audioTrack.play();
        } finally {
            streamLock.unlock();
        }
    }

    boolean audioPlaying = false;
    /**
     * Copy-on-write allows iteration while another thread adds events and while stopTalk clears
     * the list.
     */
    private CopyOnWriteArrayList<AudioEvent> audioEvents = new CopyOnWriteArrayList<>();

    // Channel configuration and encoding used for the talk AudioTrack
    private static int MODE_QUAD = 4;
    private static int MODE_DUAL = 2;

    int currentWindow = -1;

    private int viewMode = 1;


    /**
     * Modes are 3 (single), 4, 5 (4s), 9 and 16. Only a user-initiated change is pushed to the
     * pager adapter; otherwise only the icons follow.
     */
    private void updateViewMode(int mode, boolean user) {
        if (user) {
            audioEnabledFlag = true;
            this.livePresenter.setMode(mode, user);
            this.audioOn = true;
        }

        // The normal and full-screen icons are kept selected in pairs.
        mIvViewMode1.setSelected(mode == 3);
        mIvFullViewMode1.setSelected(mode == 3);

        mIvViewMode4s.setSelected(mode == 5);
        mIvFullViewMode4s.setSelected(mode == 5);

        mIvViewMode4.setSelected(mode == 4);
        mIvFullViewMode4.setSelected(mode == 4);

        mIvViewMode9.setSelected(mode == 9);
        mIvFullViewMode9.setSelected(mode == 9);

        mIvViewMode16.setSelected(mode == 16);
        mIvFullViewMode16.setSelected(mode == 16);

        // The page guide is reset to page 1 of the new page count only while paging is shown.
        if (ivPageToggle.isSelected()) {
            mTvPageGuide.setText("1" + "/" + this.livePresenter.getPageCount());
            mTvFullPageGuide.setText("1" + "/" + this.livePresenter.getPageCount());
        }
        // Any other mode leaves the switch icon unchanged.
        switch (mode) {
            case 3:
                ivModeSwitch.setImageResource(R.drawable.sel_view_mode_single);
                break;
            case 4:
                ivModeSwitch.setImageResource(R.drawable.sel_view_mode_4);
                break;
            case 9:
                ivModeSwitch.setImageResource(R.drawable.sel_view_mode_9);
                break;
            case 16:
                ivModeSwitch.setImageResource(R.drawable.sel_view_mode_16);
                break;
            case 5:
                ivModeSwitch.setImageResource(R.drawable.sel_view_mode_4s);
                break;
        }

        EventBus.getDefault().j(new LiveItemEvent(465, 0));
    }


    private void updateStreamSelection(int streamType) {
        // Stream 0 is the main stream and anything else is the sub stream. Item ids 1 to 5 and 7
        // each light one row; any other id clears every row.
        int selectedItemId = streamType == 0 ? streamParam.mainSelectItem : streamParam.subSelectItem;
        frameQ.setSelected(selectedItemId == 1);
        labelO.setSelected(selectedItemId == 1);
        tvStreamInfo.setSelected(selectedItemId == 1);

        frameT.setSelected(selectedItemId == 2);
        resolutionLabel.setSelected(selectedItemId == 2);
        resolutionText.setSelected(selectedItemId == 2);

        frameRateLayout.setSelected(selectedItemId == 3);
        frameRateText.setSelected(selectedItemId == 3);
        frameRateText2.setSelected(selectedItemId == 3);

        bitRateLayout.setSelected(selectedItemId == 4);
        bitrateText.setSelected(selectedItemId == 4);
        bitRateText.setSelected(selectedItemId == 4);

        flBottomContainer.setSelected(selectedItemId == 5);
        iFrameText.setSelected(selectedItemId == 5);
        iFrameText2.setSelected(selectedItemId == 5);

        smartStreamLayout.setSelected(selectedItemId == 7);
        labelD.setSelected(selectedItemId == 7);
        smartStreamText.setSelected(selectedItemId == 7);
    }

    private void updateStreamType() {
        // currentChannel must be a valid item here.
        int streamType = livePresenter.getItem(currentChannel).getDataInfo().getStreamType();
        mTvStreamMain.setSelected(streamType == 0);
        mTvStreamSub.setSelected(streamType == 1);
        mTvFullStreamMain.setSelected(streamType == 0);
        mTvFullStreamSub.setSelected(streamType == 1);
    }

private StreamAdapterParam streamParam = null;
    private int pendingStreamIndex = -1;

    /**
     * Shows the parameters of the main (0) or sub stream.
     */
    private void selectStream(int streamIndex) {
        btnPlayStop.setChecked(streamIndex == 0);
        primaryButtonN.setChecked(streamIndex != 0);
        applyStreamParams();
        if (streamIndex == 0) {
            tvStreamInfo.setText(CodecUtils.getCodecName(streamParam.curMainCodecType));
            int resolution = streamParam.curMainResolution;
            // Resolution is packed as width in the high 16 bits and height in the low 16. For
            // example, (1920 << 16) | 1080 = 125830200 shows as 1920*1080.
            resolutionText.setText((resolution >> 16) + "*" + (resolution & 0xffff));
            frameRateText2.setText(streamParam.curMainFrameRate + "fps");
            updateStreamInfo(streamParam.curMainCodecType == 1);
        } else {
            int resolution = streamParam.curSubResolution;
            tvStreamInfo.setText(CodecUtils.getCodecName(streamParam.curSubCodecType));
            resolutionText.setText((resolution >> 16) + "*" + (resolution & 0xffff));
            frameRateText2.setText(streamParam.curSubFrameRate + "fps");
            updateStreamInfo(streamParam.curSubCodecType == 1);
        }
        updateStreamSelection(streamIndex);
    }

    private boolean releaseAudioTrack() {
        // The flag is cleared even when no track exists. The return value tells whether a track
        // was released. Callers hold streamLock.
        audioPlaying = false;
        boolean ret = false;
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
            ret = true;
        }
        return ret;
    }

    private void toggleBars() {
        setFullBarVisible(!fullScreen);

        if (fullScreen) {
            // In full screen the bars hide again after 3 seconds.
            this.handler2.postDelayed(this.hideGuideRunnable, 3000L);
        }
    }

    private void showMobileWarning() {
        // The dialog is built once and reused. Only the positive answer turns the network reminder
        // off.
        if (mobileWarningDialog == null) {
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
            mobileWarningDialog = builder.b();
        }
        mobileWarningDialog.show();
    }

    private MaterialDialog mobileWarningDialog;

    private void toggleFishEye(boolean start) {
        // A start request is refused when the channel is not playing.
        if (start && !this.livePresenter.isPlaying(this.currentChannel)) {
            ToastUtils.showToastRes(R.string.live_play_failed);
            return;
        }
        boolean select = !this.fishEyeIcon.isSelected();
        if (this.livePresenter.getMode() != 1 || (!select && !this.livePresenter.isExpanded())) {
            // The flag is raised before the switch is attempted and dropped at the end if
            // setFishEyeMode refuses.
            this.audioEnabledFlag = true;
        }
        if (this.livePresenter.setFishEyeMode(this.currentChannel, select)) {
            this.audioOn = true;
            this.fishEyeIcon.setSelected(select);
            // Paging is disabled while fish-eye is on, so swipes go to the fish-eye view.
            this.mViewPager.setCanScroll(!select);
            this.mLlFishEyeBar.setVisibility(select ? View.VISIBLE : View.GONE);
            this.mTvPageGuide.setVisibility(select ? View.GONE : View.VISIBLE);
            if (this.fullScreen) {
                this.mLlFullFishEyeBar.setVisibility(select ? View.VISIBLE : View.GONE);
                this.mLlFullModeBar.setVisibility(select ? View.GONE : View.VISIBLE);
                this.mLlFullBottomBar.setVisibility(select ? View.GONE : View.VISIBLE);
                this.mTvFullPageGuide.setVisibility(select ? View.GONE : View.VISIBLE);
                this.mIvPlayerLock.setVisibility(select ? View.GONE : View.VISIBLE);
            }
            if (select) {
                showInstallationMode();
            }
            // Audio is muted while fish-eye is on. fishEyeWasOn records that it had been playing,
            // so it is turned back on only in that case when fish-eye ends.
            if (this.fishEyeIcon.isSelected()) {
                if (this.audioToggle.isSelected()) {
                    this.fishEyeWasOn = true;
                    toggleAudio();
                    return;
                }
                return;
            } else if (this.fishEyeWasOn) {
                this.fishEyeWasOn = false;
                toggleAudio();
                return;
            } else {
                return;
            }
        }
        this.audioEnabledFlag = false;
        if (select) {
            // The unsupported message appears only when turning fish-eye on.
            ToastUtils.showToastRes(R.string.device_not_support_function);
        }
    }

    private boolean fishEyeWasOn = false;

    private void openPlayback(boolean withPlay) {
        if (isFishEyeAvailable()) {
            // With withPlay the channel must already be playing; otherwise the wait dialog opens
            // before the alarm outputs are requested.
            if (withPlay && !this.livePresenter.isPlaying(this.currentChannel)) {
                ToastUtils.showToastRes(R.string.live_play_failed);
            } else {
                showWaitDialog();
                RequestTasks.loadAlarmOutputs(this, this.livePresenter.getItemInfo(this.currentChannel));
            }
        }
    }

    private boolean fullScreen = false;
    private boolean audioEnabled = false;
    private MaterialDialog loadingDialog;

    /**
     * Posted with a 3-second delay by toggleBars.
     */
    private Runnable hideGuideRunnable = new Runnable() {
        @Override
        public void run() {
            setFullBarVisible(false);
        }
    };

    private AudioTrack audioTrack;

    private int audioSampleRate = 0;
    private Lock streamLock = new ReentrantLock();
    private NetBroadcastReceiver netReceiver = new NetBroadcastReceiver();
}
