/*
 * Part of a live-view activity: it turns a saved layout into play-cell entries, lists the
 * resolutions that stream settings allow, shows and clamps stream settings from streamParam, saves
 * snapshots, and turns audio listening and two-way talk on and off for play cells. Sound and talk
 * share one AudioTrack built from audioSampleRate and fed by audioWriter, which runs on the
 * PlayerManager executor once playStarted is set. talkLock holds each stop, create and start
 * sequence together, and audioLock guards creating and releasing the track. Each sound or talk
 * toggle updates both the normal and the full-screen button so they stay in step, and shows a wait
 * dialog that dismissLoading closes after a 500 ms delay.
 */
package com.dalverix.mvms.ui.live;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.a.LiveViewGroup2;
import com.dalverix.mvms.a.TwoWayAudioAdapter;
import com.dalverix.mvms.a.DevicePresetAdapter;
import com.dalverix.mvms.b.PlayerManager;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.IpCameraMagDao;
import com.dalverix.mvms.local.bean.LastPlayInfo;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.local.event.AudioEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.local.table.TwoWayAudioInfo;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.utils.ToastUtils;
import com.dalverix.mvms.utils.SystemInfoUtils;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.SimpleButton;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The activity is also the click and checked-change listener for its views, so handlers registered
 * with this send their events here.
 */
public class LiveViewActivity extends BaseDrawerActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;

    private int currentOrientation;
    private PopupWindow codecPopup;
    private PopupWindow alarmOutputPopup;
    private DevicePresetAdapter alarmOutputAdapter;
    private PopupWindow mAudioPopup;
    private TwoWayAudioAdapter audioHelper;
    /**
     * Rebuilt on each talk click for a non-IPC device, with two entries: index 0 for the camera
     * side and index 1 for the recorder side.
     */
    List<TwoWayAudioInfo> twoWayAudioInfos;
    private Handler delayHandler;

    private TextView mTvTitle;
    private TextView frameRateText;
    private TextView iFrameText;
    private TextView bitRateText;
    private TextView resolutionText;
    @BindView(R.id.tv_sound_operate)
    TextView mTvSoundOperate;
    @BindView(R.id.tv_talk_operate)
    TextView mTvTalkOperate;
    @BindView(R.id.tv_full_sound_operate)
    TextView mTvFullSoundOperate;
    @BindView(R.id.tv_full_talk_operate)
    TextView mTvFullTalkOperate;
    private SimpleButton btnFullScreenOperate;
    private TextView guideText;
    private OrientationEventListener orientationListener;
    LiveViewGroup2 playController;

    /**
     * Created by createAudioTrack while audioLock is held; startSound releases it under the same
     * lock before it creates a new one.
     */
    private AudioTrack audioTrack;
    /**
     * Zero means no valid rate, and createAudioTrack then builds no track; only values from 1 to
     * 1,000,000 lead to a track.
     */
    private int audioSampleRate = 0;
    /**
     * Index of the focused play cell, used as the index into playController by the sound, talk and
     * snapshot actions; -1 means none.
     */
    private int selectedIndex = -1;
    /**
     * Set to the cell index once its talk session has started, while talkLock is still held.
     */
    private int talkIndex = -1;
    private boolean isPlaying = false;
    private int currentViewMode = 1;
    private int lastChannel = -1;
    /**
     * Set to the cell whose sound is being started, just before the track is created for it.
     */
    private int lastFocusIndex = -1;
    private boolean flagC = false;
    private boolean flagD = false;
    private boolean flagE = false;
    /**
     * Set to true just before audioWriter is handed to the executor, on every path that starts
     * sound or talk.
     */
    private boolean playStarted = false;
    private final Lock audioLock = new ReentrantLock();
    private final Lock talkLock = new ReentrantLock();
    private PopupWindow mOptionPopup = null;
    private int mPtzMoveIndex;
    private MaterialDialog dialog;
    /**
     * Stays null until stream parameters are assigned; getResolutionList and updateStreamInfo read
     * it without a null check, so it must be set before either runs.
     */
    private StreamAdapterParam streamParam = null;
    /**
     * A copy-on-write list, so it can be read while another thread adds to it; startSound clears
     * it before switching the track.
     */
    private final CopyOnWriteArrayList<AudioEvent> audioEvents = new CopyOnWriteArrayList<>();

    /**
     * Hides the playback controls each time it runs, so it can be posted with a delay to hide them
     * automatically.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };

    /**
     * Saved entries whose device no longer exists are dropped. IPC devices give one entry with
     * channel -1 and the device name as label. Other devices give an entry only when one of their
     * cameras has the saved channel, labelled device name, then "-", then camera name; the loop
     * stops at the first match, and an entry with no matching camera is dropped.
     */
    private List<LiveViewInfo> buildLiveViewInfos(LastPlayInfo lastInfo) {
        List<LiveViewInfo> infoList = new ArrayList<>();
        for(LiveViewInfo liveViewInfo : lastInfo.dataList) {
            int devId = liveViewInfo.getDevId();
            Device device = DeviceMagDao.getDevice(devId);
            if(device == null){
                continue;
            }
            int chanId = -1;
            int streamType = liveViewInfo.getStreamType();
            // A saved main stream (0) becomes sub stream 1 when the entry supports a sub stream;
            // saved 0 with support gives 1, and saved 0 without support stays 0.
            if (streamType == 0 && liveViewInfo.isSupportSubStreamType()){
                streamType = 1;
            }
            if (DeviceMagDao.isIpcDevice(device.getType())){
                infoList.add(new LiveViewInfo(devId, chanId, device.getDevName(),liveViewInfo.getIndex(), streamType));
                continue;
            }
            List<IpCamera> cameraList = IpCameraMagDao.getIpCameras(devId);
            chanId = liveViewInfo.getChanId();
            for(IpCamera ipCamera : cameraList){
                if(chanId == ipCamera.getChanId()){
                    String label = device.getDevName()+"-"+ipCamera.getName();
                    infoList.add(new LiveViewInfo(devId, chanId, label,liveViewInfo.getIndex(), streamType));
                    break;
                }
            }
        }
        return infoList;
    }

    // Each resolution is packed as (width << 16) + height.
    private List<Integer> getResolutionList(int streamType, int encodeType) {
        // Example: 1920x1080 packs to (1920 << 16) + 1080 = 0x7800438. A streamType of 0 reads the
        // stream_0 lists and any other value reads the stream_1 lists. encodeType 0 picks h264, 3
        // picks h265 and 1 picks mjpeg; any other value gives an empty list. The count comes from
        // the *_availabe_size field, so each width and height list must hold at least that many
        // items.
        List<Integer> resolutionList = new ArrayList<>();
        if(streamType == 0) {
            if (encodeType == 0) {
                for (int i = 0; i < streamParam.stream_0_h264_availabe_size; i++) {
                    resolutionList.add((streamParam.stream_0_h264_resolution_width.get(i) << 16) + streamParam.stream_0_h264_resolution_height.get(i));
                }
            } else if (encodeType == 3) {
                for (int i = 0; i < streamParam.stream_0_h265_availabe_size; i++) {
                    resolutionList.add((streamParam.stream_0_h265_resolution_width.get(i) << 16) + streamParam.stream_0_h265_resolution_height.get(i));
                }
            } else if (encodeType == 1) {
                for (int i = 0; i < streamParam.stream_0_mjpeg_availabe_size; i++) {
                    resolutionList.add((streamParam.stream_0_mjpeg_resolution_width.get(i) << 16) + streamParam.stream_0_mjpeg_resolution_height.get(i));
                }
            }
        }else{
            if (encodeType == 0) {
                for (int i = 0; i < streamParam.stream_1_h264_availabe_size; i++) {
                    resolutionList.add((streamParam.stream_1_h264_resolution_width.get(i) << 16) + streamParam.stream_1_h264_resolution_height.get(i));
                }
            } else if (encodeType == 3) {
                for (int i = 0; i < streamParam.stream_1_h265_availabe_size; i++) {
                    resolutionList.add((streamParam.stream_1_h265_resolution_width.get(i) << 16) + streamParam.stream_1_h265_resolution_height.get(i));
                }
            } else if (encodeType == 1) {
                for (int i = 0; i < streamParam.stream_1_mjpeg_availabe_size; i++) {
                    resolutionList.add((streamParam.stream_1_mjpeg_resolution_width.get(i) << 16) + streamParam.stream_1_mjpeg_resolution_height.get(i));
                }
            }
        }
        return resolutionList;
    }

    private void saveSnapshot() {
        // Capture goes to the focused cell; a null or empty path counts as failure, and then only
        // the failure toast is shown.
        SystemInfoUtils.prepareCapture(this);
        String path = playController.capturePicture(selectedIndex);
        if (!TextUtils.isEmpty(path)) {
            Message message = new Message();
            message.what = 10012;
            message.obj = path;
            // The saved path goes to messageHandler as message 10012, delivered three seconds
            // later.
            messageHandler.sendMessageDelayed(message, 3000L);
            ToastUtils.show(getString(R.string.savePictureSuccessfully));
        } else {
            ToastUtils.show(getString(R.string.failedToSavePicture));
        }
    }

    private void updateStreamInfo(int encodeType, int streamType) {
        // Returns at once when both arguments are equal, so no label or limit changes.
        if (streamType == encodeType) {
            return;
        }
        // With the old video config and the sub stream active, when is43_73Version is 1 the sub
        // resolution is raised to at least 0x1600120, which is 352x288 under the packing (0x160 =
        // 352, 0x120 = 288). Packed values compare by width first.
        if(streamType == 0) {
            if(streamParam.is_new_video_conf == 0 && streamParam.streamType == 1) {
                if (streamParam.is43_73Version == 1) {
                    if (streamParam.curSubResolution < 0x1600120) {
                        streamParam.curSubResolution = 0x1600120;
                        resolutionText.setText("352*288");
                    }
                }
            }
        }
        // For encodeType 1 the bit rate, I-frame interval and smart-stream state shown are those
        // of the active stream: streamParam.streamType 0 selects the main values and any other
        // value selects the sub values.
        if (encodeType == 1) {
            bitRateText.setText((streamParam.streamType == 0 ? streamParam.curMainBitRate : streamParam.curSubBitRate) + "kbps");
            iFrameText.setText((streamParam.streamType == 0 ? streamParam.curMainIFrame : streamParam.curSubIFrame) + "frame");
            if (streamParam.supportSmartStream == 0) {
                mTvTitle.setText(R.string.not_support);
            } else {
                if (streamParam.streamType == 0)
                    mTvTitle.setText(streamParam.curMainSmartStream != 0 ? R.string.operate_on : R.string.operate_off);
                else
                    mTvTitle.setText(streamParam.curSubSmartStream != 0 ? R.string.operate_on : R.string.operate_off);
            }
        } else if (streamType == 1) {
            // Reached only when encodeType is not 1: bit rate, I-frame and smart-stream labels
            // show not supported, and frame rates are clamped only under the old video config.
            bitRateText.setText(R.string.not_support);
            iFrameText.setText(R.string.not_support);
            mTvTitle.setText(R.string.not_support);
            if(streamParam.is_new_video_conf == 0) {
                final int frameRateFlicker50 = 25;
                final int frameRateFlicker60 = 30;
                // The frame-rate cap is 30 when flicker is 1 and 25 otherwise.
                int max = streamParam.flicker == 1 ? frameRateFlicker60 : frameRateFlicker50;

                if (streamParam.streamType == 0) {
                    // The main resolution is capped at packed 0x7800438; the label is then rebuilt
                    // from the high 16 bits as width and the low 16 bits as height, giving
                    // 1920*1080.
                    if (streamParam.curMainResolution > 0x7800438) {
                        streamParam.curMainResolution = 0x7800438;
                        resolutionText.setText((streamParam.curMainResolution >> 16) + "*" + (streamParam.curMainResolution & 0xFFFF));
                    }
                    // The limit is 20 only when normal_4MP_5MP is 0, the resolution is at least
                    // 0xA000780 and the current rate is above 20; otherwise it is the flicker cap.
                    // Example: flicker 1 and rate 28 give min(30, 28) = 28.
                    int maxFrameRate = streamParam.normal_4MP_5MP == 0 ? (streamParam.curMainResolution >= 0xA000780 ? streamParam.curMainFrameRate > 20 ? 20 : max : max) : max;
                    streamParam.curMainFrameRate = Math.min(maxFrameRate, streamParam.curMainFrameRate);
                }
                else{
                    // Example: flicker 0 and a sub rate of 30 give min(25, 30) = 25.
                    streamParam.curSubFrameRate = Math.min(max, streamParam.curSubFrameRate);
                }
                frameRateText.setText(streamParam.streamType == 0 ? streamParam.curMainFrameRate + "fps" : streamParam.curSubFrameRate + "fps");
            }
        }
    }

    private void startSound(int index) {
        // Queued audio events are dropped first, so data from the previous track is not written to
        // the new one.
        audioEvents.clear();
        try {
            audioLock.lock();
            releaseAudioTrack();
        } finally {
            audioLock.unlock();
        }
        // The new Handler posts to the calling thread's Looper; the new track is built one second
        // after the old one is released.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                lastFocusIndex = index;
                createAudioTrack();
                playStarted = true;
                PlayerManager.getInstance().execute(audioWriter);
                playController.getPlayView(index).startSound();
                // Buttons change only if the cell is still the focused one when the delayed task
                // runs, since focus may have moved during the second.
                if(selectedIndex == index){
                    mTvSoundOperate.setSelected(true);
                    mTvFullSoundOperate.setSelected(true);
                }
            }
        }, 1000);
    }

    private void startTalk(int index) {
        // talkLock is held across stopping all audio, creating the track, starting the writer and
        // starting talk, so no other toggle can run in the middle of this sequence.
        talkLock.lock();
        stopAllAudio();
        createAudioTrack();
        playStarted = true;
        PlayerManager.getInstance().execute(audioWriter);
        playController.getPlayView(index).startTalk();
        talkIndex = index;
        talkLock.unlock();
        if(selectedIndex == index){
            mTvTalkOperate.setSelected(true);
            mTvFullTalkOperate.setSelected(true);
        }

    }

    private void onSoundClicked(){
        // Sound can be toggled only on a cell whose playback has succeeded; otherwise a toast is
        // shown and nothing changes.
        if(!playController.isPlaySuccess(selectedIndex)){
            ToastUtils.showRes(R.string.live_play_failed);
            return;
        }
        // An unselected button means sound should be turned on; a selected one means it should be
        // turned off.
        if (!mTvSoundOperate.isSelected()) {
            String bindMessage = "";
            // Sound already on in another cell is checked first, so its message wins over the talk
            // message when both are active.
            if (playController.hasSoundOn()) {
                bindMessage = getString(R.string.other_audio_will_disabled);
            } else if (playController.hasTalkOn() || playController.hasNvrTalkOn()) {
                bindMessage = getString(R.string.other_two_way_audio_will_disabled);
            }
            // When other audio would be cut off, a confirm dialog asks first; it cannot be
            // cancelled, so the user must choose OK or Cancel.
            if (!TextUtils.isEmpty(bindMessage)) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(R.string.reminder);
                builder.content(bindMessage);
                builder.cancelable(false);
                builder.positiveText(R.string.ok);
                builder.negativeText(R.string.cancel);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // After OK, all audio is stopped before sound starts on the focused cell;
                        // the talk buttons are set again after 500 ms from the live state, because
                        // stopping all audio may have ended a talk session.
                        showUpdateWaitDialog();
                        talkLock.lock();
                        stopAllAudio();
                        lastFocusIndex = selectedIndex;
                        createAudioTrack();
                        playStarted = true;
                        PlayerManager.getInstance().execute(audioWriter);
                        playController.getPlayView(selectedIndex).startSound();
                        talkLock.unlock();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mTvSoundOperate.setSelected(true);
                                mTvFullSoundOperate.setSelected(true);
                                LiveViewInfo viewInfo = playController.getPlayView(selectedIndex).getDataInfo();
                                mTvTalkOperate.setSelected(playController.isTalkOn(selectedIndex) || playController.isNvrTalkOn(viewInfo.getDevId()));
                                mTvFullTalkOperate.setSelected(playController.isTalkOn(selectedIndex) || playController.isNvrTalkOn(viewInfo.getDevId()));
                                dismissLoading();
                            }
                        }, 500);
                    }
                });
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                // No other audio is active, so the buttons are selected at once and sound starts
                // without stopping anything first.
                showUpdateWaitDialog();
                mTvSoundOperate.setSelected(true);
                mTvFullSoundOperate.setSelected(true);
                talkLock.lock();
                lastFocusIndex = selectedIndex;
                createAudioTrack();
                playStarted = true;
                PlayerManager.getInstance().execute(audioWriter);
                playController.getPlayView(selectedIndex).startSound();
                talkLock.unlock();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dismissLoading();
                    }
                }, 500);
            }
        } else {
            // Turning sound off stops all audio under talkLock, not only this cell's sound.
            showUpdateWaitDialog();
            mTvSoundOperate.setSelected(false);
            mTvFullSoundOperate.setSelected(false);
            talkLock.lock();
            stopAllAudio();
            talkLock.unlock();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    dismissLoading();
                }
            }, 500);
        }
    }

    private void onTalkClicked(){
        // Talk can be toggled only when the current item is valid and its playback has succeeded.
        if (isCurrentItemInvalid()) {
            return;
        }
        if(!playController.isPlaySuccess(selectedIndex)){
            ToastUtils.showRes(R.string.live_play_failed);
            return;
        }
        LiveViewInfo dataInfo = playController.getPlayView(selectedIndex).getDataInfo();
        // If the cell's device no longer exists, the click is ignored.
        Device device = DeviceMagDao.getDevice(dataInfo.getDevId());
        if(device == null){
            return;
        }
        // IPC devices toggle talk directly, in the same way sound is toggled; other devices open a
        // popup with the two audio directions.
        if(DeviceMagDao.isIpcDevice(device.getType())) {
            if (!mTvTalkOperate.isSelected()) {
                String bindMessage = "";
                if (playController.hasSoundOn()) {
                    bindMessage = getString(R.string.other_audio_will_disabled);
                } else if (playController.hasTalkOn() || playController.hasNvrTalkOn()) {
                    bindMessage = getString(R.string.other_two_way_audio_will_disabled);
                }
                if (!TextUtils.isEmpty(bindMessage)) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.title(R.string.reminder);
                    builder.content(bindMessage);
                    builder.cancelable(false);
                    builder.positiveText(R.string.ok);
                    builder.negativeText(R.string.cancel);
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // After OK, all audio is stopped and talk starts on the focused cell;
                            // after 500 ms the sound buttons show whether sound on this cell is
                            // still on.
                            showUpdateWaitDialog();
                            talkLock.lock();
                            stopAllAudio();
                            createAudioTrack();
                            playStarted = true;
                            PlayerManager.getInstance().execute(audioWriter);
                            playController.getPlayView(selectedIndex).startTalk();
                            talkIndex = selectedIndex;
                            talkLock.unlock();
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    mTvSoundOperate.setSelected(playController.isSoundOn(selectedIndex));
                                    mTvFullSoundOperate.setSelected(playController.isSoundOn(selectedIndex));
                                    mTvTalkOperate.setSelected(true);
                                    mTvFullTalkOperate.setSelected(true);
                                    dismissLoading();
                                }
                            }, 500);
                        }
                    });
                    builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    // No other audio is active, so the talk buttons are selected at once and talk
                    // starts without stopping anything first.
                    showUpdateWaitDialog();
                    mTvTalkOperate.setSelected(true);
                    mTvFullTalkOperate.setSelected(true);
                    talkLock.lock();
                    createAudioTrack();
                    playStarted = true;
                    PlayerManager.getInstance().execute(audioWriter);
                    playController.getPlayView(selectedIndex).startTalk();
                    talkIndex = selectedIndex;
                    talkLock.unlock();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            dismissLoading();
                        }
                    }, 500);
                }
            } else {
                // Turning talk off stops all audio, which also ends any sound that is playing.
                showUpdateWaitDialog();
                mTvTalkOperate.setSelected(false);
                mTvFullTalkOperate.setSelected(false);
                talkLock.lock();
                stopAllAudio();
                talkLock.unlock();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dismissLoading();
                    }
                }, 500);
            }
        }else{
            // Entry 0 is the camera side: it is enabled when getTalkSupport returns 1 and checked
            // while the cell is talking. Entry 1 is the recorder side: it is enabled when
            // isSupportNvrSpeaker returns 1 and checked while talk is on for the recorder.
            int devId = dataInfo.getDevId();
            int chanId = dataInfo.getChanId();
            IpCamera ipCamera = IpCameraMagDao.getIpCamera(devId, chanId);
            boolean inputEnable = playController.getPlayView(selectedIndex).getTalkSupport() == 1;
            boolean outEnable = MsNdkCtrl.isSupportNvrSpeaker(devId) == 1;
            boolean talkOutEnable = playController.getPlayView(selectedIndex).isTalking();
            boolean talkInEnable = playController.isNvrTalkOn(devId);
            twoWayAudioInfos = new ArrayList<>();
            twoWayAudioInfos.add(new TwoWayAudioInfo(0L, devId, chanId, ipCamera.getName(), inputEnable, talkOutEnable));
            twoWayAudioInfos.add(new TwoWayAudioInfo(1L, devId, chanId, device.getDevName(), outEnable, talkInEnable));
            final View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_two_way_audio_pop, null);
            ((FrameLayout)contentView.findViewById(R.id.fl_audio)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the fl_audio area closes the popup.
                    if(mAudioPopup != null){
                        mAudioPopup.dismiss();
                    }
                }
            });
            RecyclerView alarmOutputRv = (RecyclerView) contentView.findViewById(R.id.rv_audio_list);
            audioHelper = new TwoWayAudioAdapter(R.layout.adapter_alarm_output, this);
            audioHelper.L(alarmOutputRv);
            com.dl7.recycler.f.a.a(this, alarmOutputRv, true, audioHelper);
            audioHelper.Q0(twoWayAudioInfos);
            // The popup height is the screen height minus the top of the visible window frame,
            // which is the status bar height; for example, 1920 - 72 = 1848 pixels.
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
            showTwoWayAudioPopup(contentView, screenHeight - statusBarHeight, audioHelper);
        }
    }

    private void dismissLoading() {
        // The wait dialog is closed only when it exists and is showing.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        // In landscape, the view pager also gets an X() call after loading ends.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mViewPager.X();
        }
    }

    private void createAudioTrack() {
        // When the rate is outside 1 to 1,000,000, no track is built and audioTrack keeps its
        // previous value.
        if (audioSampleRate > 0 && audioSampleRate <= 1000000) {
            try {
                audioLock.lock();
                // The track is mono 16-bit PCM in streaming mode, and its buffer is the smallest
                // size the platform allows for this rate; at 8000 Hz, getMinBufferSize gives that
                // size for one channel.
                int minBufferSize = AudioTrack.getMinBufferSize(audioSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSampleRate,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        minBufferSize, AudioTrack.MODE_STREAM);
                // play() is called at once, so data that audioWriter writes in streaming mode is
                // played as soon as it arrives.
                audioTrack.play();
            } finally {
                audioLock.unlock();
            }
        }
    }

}
