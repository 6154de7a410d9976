package com.dalverix.mvms.ui.live.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.adapter.StreamValueAdapter;
import com.dalverix.mvms.view.AlarmOutputView;
import com.dalverix.mvms.view.ConfigDetailView;
import com.dalverix.mvms.view.ConfigView;
import com.dalverix.mvms.view.LiveViewListView;
import com.dalverix.mvms.view.StreamView;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.widget.SimpleButton;
import java.util.ArrayList;
import java.util.List;

public class LiveViewActivity extends BaseDrawerActivity implements LiveViewListView, StreamView, ConfigView, AlarmOutputView, ConfigDetailView,
        View.OnClickListener {

    private static int MODE_QUAD = 4;
    LiveViewPagerAdapter livePresenter;
    ImageView audioIcon, audioButton, fullAudioToggle, fullRecordIcon;
    int currentChannel = -1;

    private TextView iFrameText2, frameRateText2, resolutionText;
    private SimpleButton primaryButton;

    private FrameLayout smartStreamLayout;
    private FrameLayout streamContainer;
    private TextView tvStreamInfo;

    private boolean audioOn = false;

    private boolean fullScreen = false;
    private ImageView dualMainSnapshot, dualSubSnapshot, fullSnapshotIcon2, fullscreenIcon;
    private ImageView fullAudioIcon;

    private ImageView audioToggle, videoCodeToggle, fullVideoCodeToggle;
    private RecyclerView channelRecyclerView;
    private StreamValueAdapter channelAdapter;
    private SimpleButton btnPlayStop;
    private TextView streamLabel;
    private int viewMode = 1;
    private StreamAdapterParam streamParam = null;
    int currentWindow = -1;
    @BindView(R.id.ll_full_bottom_bar)
    LinearLayout mLlFullBottomBar;
    @BindView(R.id.ll_video_code_bar)
    LinearLayout mLlVideoCodeBar;
    @BindView(R.id.ll_full_stream_bar)
    LinearLayout mLlFullStreamBar;
    @BindView(R.id.ll_full_fish_eye_bar)
    LinearLayout mLlFullFishEyeBar;
    @BindView(R.id.ll_full_ptz_bar)
    LinearLayout mLlFullPtzBar;
    @BindView(R.id.ll_full_mode_bar)
    LinearLayout mLlFullModeBar;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    @BindView(R.id.iv_player_lock)
    ImageView mIvPlayerLock;
    @BindView(R.id.iv_quick_playback)
    ImageView mIvQuickPlaybackOperate;
    @BindView(R.id.iv_full_quick_playback)
    ImageView mIvFullQuickPlaybackOperate;
    private int firstChannel = -1;
    private Thread workerThread;

    private void toggleVideoCodeBar(boolean isFullscreen) {
        if (isFullscreen) {
            // The isFullscreen argument decides this guard, while the fullScreen field decides
            // which bars are hidden below. When isItemMuted is false for the current channel, a
            // toast is shown and the bar state does not change.
            if (!livePresenter.isItemMuted(currentChannel)) {
                ToastUtils.showToastRes(R.string.live_play_failed);
                return;
            }
        }
        // The normal and fullscreen toggles are always switched together, so their selected states
        // stay equal.
        if (videoCodeToggle.isSelected()) {
            videoCodeToggle.setSelected(false);
            fullVideoCodeToggle.setSelected(false);
            mLlVideoCodeBar.setVisibility(View.GONE);
            // Closing hides both bars, whatever the current mode.
            mLlFullStreamBar.setVisibility(View.GONE);
        } else {
            videoCodeToggle.setSelected(true);
            fullVideoCodeToggle.setSelected(true);
            mLlVideoCodeBar.setVisibility(View.VISIBLE);
            updateStreamType();
            // In fullscreen, every other bottom and side bar is hidden so the stream bar is the
            // only one shown.
            if (fullScreen) {
                mLlFullPtzBar.setVisibility(View.GONE);
                mLlFullFishEyeBar.setVisibility(View.GONE);
                mLlFullModeBar.setVisibility(View.GONE);
                mLlFullBottomBar.setVisibility(View.GONE);
                mTvFullPageGuide.setVisibility(View.GONE);
                mIvPlayerLock.setVisibility(View.GONE);
                mLlFullStreamBar.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Audio toggles only when all three checks pass: isFishEyeAvailable, isItemMuted for the
     * current channel, and a device record for its devId. Otherwise it returns without any change.
     */
    private void toggleAudio() {
        if (!isFishEyeAvailable()) {
            return;
        }
        if (!livePresenter.isItemMuted(currentChannel)) {
            ToastUtils.showToastRes(R.string.live_play_failed);
            return;
        }
        if (DeviceMagDao.getDevice(livePresenter.getItemInfo(currentChannel).getDevId()) == null) {
            return;
        }
        boolean checkFlag = !audioToggle.isSelected();
        // The toggle icons change only when checkItemFlag accepts the new state.
        if (livePresenter.checkItemFlag(currentChannel, checkFlag)) {
            audioOn = true;
            audioToggle.setSelected(checkFlag);
            fullAudioIcon.setSelected(checkFlag);
        }

    }

    // Resolutions are packed as (width << 16) | height.
    private void applyStreamParams() {
        // Resolutions in streamParam are packed as (width << 16) | height. For example, 0xA000780
        // is 2560 << 16 | 1920. A streamType of 0 fills channelAdapter from the main-stream
        // fields; any other value uses the substream fields. Each branch is chosen by the selected
        // item: 1 codec, 2 resolution, 3 frame rate, 4 bitrate, 5 I-frame, 7 smart stream. Other
        // item values set the param type and change no list.
        if (streamParam.streamType == 0) { // Main stream
            channelAdapter.setParamType(streamParam.mainSelectItem);
            if (streamParam.mainSelectItem == 1) { // Codec
                channelAdapter.setFullscreen(streamParam.mainVideoCodec);
                channelAdapter.selectValue(streamParam.curMainCodecType);
            } else if (streamParam.mainSelectItem == 2) { // resolution
                // Devices with the new video configuration build their lists from
                // getResolutionValues and getStreamFrameRate. Older devices use the stored lists
                // plus the model-specific frame caps below.
                if (streamParam.is_new_video_conf == 1) { // new full resolution
                    channelAdapter.setFullscreen(getResolutionValues(0, streamParam.curMainCodecType));
                } else {
                    if (streamParam.curMainCodecType == 1) // MJPEG
                        channelAdapter.setFullscreen(streamParam.mainMjpegResolution);
                    else
                        channelAdapter.setFullscreen(streamParam.mainResolution);
                }
                channelAdapter.selectValue(streamParam.curMainResolution);
            } else if (streamParam.mainSelectItem == 3) { // Frame
                if (streamParam.is_new_video_conf == 1) {
                    int maxFrameRate = getStreamFrameRate(0, streamParam.curMainCodecType, streamParam.curMainResolution);
                    List<Integer> mainFrame = new ArrayList<>();
                    // Builds the frame rate list 1..max. If the max is 0 or negative, the list is
                    // empty.
                    for (int i = 1; i <= maxFrameRate; i++) {
                        mainFrame.add(i);
                    }
                    channelAdapter.setFullscreen(mainFrame);
                    // The generated list replaces the stored one, so later selections index into
                    // the same range that is shown.
                    streamParam.mainFrameRate = mainFrame;
                    // Lowering the rate also resets the I-frame interval to twice the rate, capped
                    // by the number of I-frame choices. For example, a cap of 25 fps with 40
                    // choices gives 40. Both labels are rewritten because the values change here.
                    if (streamParam.curMainFrameRate > maxFrameRate) {
                        streamParam.curMainFrameRate = maxFrameRate;
                        streamParam.curMainIFrame = Math.min(maxFrameRate * 2, streamParam.mainIFrame.size());
                        frameRateText2.setText(streamParam.curMainFrameRate + "fps");
                        iFrameText2.setText(streamParam.curMainIFrame + "frame");
                    }
                } else if (streamParam.curMainCodecType == 1 && streamParam.mainFrameRate.size() > 30) {
                    // A flicker value of 1 allows 30 frames; any other value allows 25.
                    int mCount = streamParam.flicker != 1 ? 25 : 30;
                    channelAdapter.setFullscreen(streamParam.mainFrameRate.subList(0, mCount)); // MJPEG Frame
                } else if (streamParam.normal_4MP_5MP == 1 && streamParam.curMainResolution >= 0xA000780) { // 2560*1920
                    channelAdapter.setFullscreen(streamParam.mainFrameRate.subList(0, 20));
                    if (streamParam.curMainFrameRate > 20) {
                        streamParam.curMainFrameRate = 20;
                        // In these model branches the I-frame is set to twice the cap, for example
                        // 20 * 2 = 40. The number of I-frame choices does not bound it here.
                        streamParam.curMainIFrame = 20 * 2;
                        frameRateText2.setText(streamParam.curMainFrameRate + "fps");
                        iFrameText2.setText(streamParam.curMainIFrame + "frame");
                    }
                } else if (streamParam.high_frame_5MP == 1) {
                    if (streamParam.curMainResolution == 0xA2005F0 || streamParam.curMainResolution == 0xA200798) { // 2592*1520, 2592*1944
                        int mCount = streamParam.flicker != 1 ? 25 : 30;
                        channelAdapter.setFullscreen(streamParam.mainFrameRate.subList(0, mCount));
                        if (streamParam.curMainFrameRate > mCount) {
                            streamParam.curMainFrameRate = mCount;
                            streamParam.curMainIFrame = mCount * 2;
                            frameRateText2.setText(streamParam.curMainFrameRate + "fps");
                            iFrameText2.setText(streamParam.curMainIFrame + "frame");
                        }
                    } else if (streamParam.curMainResolution == 0x8000600) { // 2048*1536
                        channelAdapter.setFullscreen(streamParam.mainFrameRate.subList(0, 45));
                        if (streamParam.curMainFrameRate > 45) {
                            streamParam.curMainFrameRate = 45;
                            streamParam.curMainIFrame = 45 * 2;
                            frameRateText2.setText(streamParam.curMainFrameRate + "fps");
                            iFrameText2.setText(streamParam.curMainIFrame + "frame");
                        }
                    } else
                        channelAdapter.setFullscreen(streamParam.mainFrameRate);
                } else if (streamParam.model_5365 == 1 && streamParam.lencorrect == 1 && streamParam.curMainResolution == 0xA0005A0) { // 2560*1440
                    int mCount = streamParam.flicker != 1 ? 25 : 30;
                    channelAdapter.setFullscreen(streamParam.mainFrameRate.subList(0, mCount));
                    if (streamParam.curMainFrameRate > mCount) {
                        streamParam.curMainFrameRate = mCount;
                        streamParam.curMainIFrame = mCount * 2;
                        frameRateText2.setText(streamParam.curMainFrameRate + "fps");
                        iFrameText2.setText(streamParam.curMainIFrame + "frame");
                    }
                } else if (streamParam.model_81_NoH == 1 && (streamParam.curMainResolution == 0xF000870 || streamParam.curMainResolution == 0xD700790)) { // 3840*2160, 3440*1936
                    channelAdapter.setFullscreen(streamParam.mainFrameRate.subList(0, 15));
                    if (streamParam.curMainFrameRate > 15) {
                        streamParam.curMainFrameRate = 15;
                        streamParam.curMainIFrame = 15 * 2;
                        frameRateText2.setText(streamParam.curMainFrameRate + "fps");
                        iFrameText2.setText(streamParam.curMainIFrame + "frame");
                    }
                } else if (streamParam.is12MPFisheye == 1) {
                    // Starts from the full list, so subList(0, size) keeps every entry unless a
                    // display model and resolution pair below lowers the count.
                    int curMCount = streamParam.mainFrameRate.size();
                    if ((streamParam.fishdisplaymodel == 4 || streamParam.fishdisplaymodel == 6) && streamParam.curMainResolution == 0xFA00BB8) {
                        curMCount = 20; // 4000*3000
                    } else if (streamParam.fishdisplaymodel == 5) {
                        if (streamParam.curMainResolution == 0xFA00BB8) {
                            curMCount = 15; // 4000*3000
                        } else if (streamParam.curMainResolution == 0xF000870) {
                            curMCount = 20; // 3840*2160
                        } else if (streamParam.curMainResolution == 0xC0006C0) {
                            curMCount = 25; // 3072*1728
                        }
                    }
                    channelAdapter.setFullscreen(streamParam.mainFrameRate.subList(0, curMCount));
                    if (streamParam.curMainFrameRate > curMCount) {
                        streamParam.curMainFrameRate = curMCount;
                        streamParam.curMainIFrame = curMCount * 2;
                        frameRateText2.setText(streamParam.curMainFrameRate + "fps");
                        iFrameText2.setText(streamParam.curMainIFrame + "frame");
                    }
                } else
                    channelAdapter.setFullscreen(streamParam.mainFrameRate);
                channelAdapter.selectValue(streamParam.curMainFrameRate);
            } else if (streamParam.mainSelectItem == 4) { // Bitrate
                // MJPEG gets a null list. It offers no bitrate, I-frame or smart stream choices.
                if (streamParam.curMainCodecType == 1) // MJPEG
                    channelAdapter.setFullscreen(null);
                else {
                    channelAdapter.setFullscreen(streamParam.mainBitRate);
                    channelAdapter.selectValue(streamParam.curMainBitRate);
                }
            } else if (streamParam.mainSelectItem == 5) { // I Frame
                if (streamParam.curMainCodecType == 1) // MJPEG
                    channelAdapter.setFullscreen(null);
                else {
                    channelAdapter.setFullscreen(streamParam.mainIFrame);
                    channelAdapter.selectValue(streamParam.curMainIFrame);
                }
            } else if (streamParam.mainSelectItem == 7) { // Smart Stream
                if (streamParam.curMainCodecType == 1) // MJPEG
                    channelAdapter.setFullscreen(null);
                else if (streamParam.curMainSmartStream == 0) {
                    channelAdapter.setFullscreen(streamParam.smartStreamOff); // OFF
                    // With smart stream off, the off list is shown and entry 0 is selected. With
                    // smart stream on, the current level is selected.
                    channelAdapter.selectValue(0);
                } else {
                    channelAdapter.setFullscreen(streamParam.smartStreamOn); // ON
                    channelAdapter.selectValue(streamParam.curMainSmartStreamLevel);
                }
            }
        } else { // substream
            channelAdapter.setParamType(streamParam.subSelectItem);
            if (streamParam.subSelectItem == 1) { // codec
                channelAdapter.setFullscreen(streamParam.subVideoCodec);
                channelAdapter.selectValue(streamParam.curSubCodecType);
            } else if (streamParam.subSelectItem == 2) { // resolution
                if (streamParam.is_new_video_conf == 1) { // new full resolution
                    channelAdapter.setFullscreen(getResolutionValues(1, streamParam.curSubCodecType));
                } else {
                    // For codec 0 on devices with is43_73Version set, the substream choices are
                    // this fixed list of four resolutions instead of subResolution.
                    if (streamParam.curSubCodecType == 0 && streamParam.is43_73Version == 1) {
                        List<Integer> subResolutions = new ArrayList<>();
                        subResolutions.add(0x2C00240); // 704*576
                        subResolutions.add(0x28001E0); // 640*480
                        subResolutions.add(0x2800168); // 640*360
                        subResolutions.add(0x1600120); // 352*288
                        channelAdapter.setFullscreen(subResolutions);
                    } else {
                        channelAdapter.setFullscreen(streamParam.subResolution);
                    }
                }
                channelAdapter.selectValue(streamParam.curSubResolution);
            } else if (streamParam.subSelectItem == 3) { // Frame
                if (streamParam.is_new_video_conf == 1) { // new full Frame
                    int maxFrameRate = getStreamFrameRate(1, streamParam.curSubCodecType, streamParam.curSubResolution);
                    List<Integer> subFrame = new ArrayList<>();
                    for (int i = 1; i <= maxFrameRate; i++) {
                        subFrame.add(i);
                    }
                    channelAdapter.setFullscreen(subFrame);
                    streamParam.subFrameRate = subFrame;
                    if (streamParam.curSubFrameRate > maxFrameRate) {
                        streamParam.curSubFrameRate = maxFrameRate;
                        streamParam.curSubIFrame = Math.min(maxFrameRate * 2, streamParam.subIFrame.size());
                        frameRateText2.setText(streamParam.curSubFrameRate + "fps");
                        iFrameText2.setText(streamParam.curSubIFrame + "frame");
                    }
                } else if (streamParam.curSubCodecType == 1 && streamParam.subFrameRate.size() > 30) {
                    int mCount = streamParam.flicker != 1 ? 25 : 30;
                    channelAdapter.setFullscreen(streamParam.subFrameRate.subList(0, mCount)); // MJPEG Frame
                } else if (streamParam.high_frame_5MP == 1 && (streamParam.curMainResolution == 0xA2005F0 || streamParam.curMainResolution == 0xA200798)) { // 2592*1520, 2592*1944
                    int mCount = streamParam.flicker != 1 ? 25 : 30;
                    channelAdapter.setFullscreen(streamParam.subFrameRate.subList(0, mCount));
                } else if (streamParam.model_5365 == 1 && streamParam.lencorrect == 1 && streamParam.curMainResolution == 0xA0005A0) { // 2560*1440
                    int mCount = streamParam.flicker != 1 ? 25 : 30;
                    channelAdapter.setFullscreen(streamParam.subFrameRate.subList(0, mCount));
                } else if (streamParam.is12MPFisheye == 1) {
                    int curMCount = streamParam.subFrameRate.size();
                    if ((streamParam.fishdisplaymodel == 4 || streamParam.fishdisplaymodel == 6) && streamParam.curMainResolution == 0xFA00BB8) {
                        curMCount = 20; // 4000*3000
                    } else if (streamParam.fishdisplaymodel == 5) {
                        if (streamParam.curMainResolution == 0xFA00BB8) {
                            curMCount = 15; // 4000*3000
                        } else if (streamParam.curMainResolution == 0xF000870) {
                            curMCount = 20; // 3840*2160
                        } else if (streamParam.curMainResolution == 0xC0006C0) {
                            curMCount = 25; // 3072*1728
                        }
                    }
                    channelAdapter.setFullscreen(streamParam.subFrameRate.subList(0, curMCount));
                } else
                    channelAdapter.setFullscreen(streamParam.subFrameRate);
                channelAdapter.selectValue(streamParam.curSubFrameRate);
            } else if (streamParam.subSelectItem == 4) { // bitrate
                if (streamParam.curSubCodecType == 1) // MJPEG
                    channelAdapter.setFullscreen(null);
                else {
                    channelAdapter.setFullscreen(streamParam.subBitRate);
                    channelAdapter.selectValue(streamParam.curSubBitRate);
                }
            } else if (streamParam.subSelectItem == 5) { // I frame
                if (streamParam.curSubCodecType == 1) // MJPEG
                    channelAdapter.setFullscreen(null);
                else {
                    channelAdapter.setFullscreen(streamParam.subIFrame);
                    channelAdapter.selectValue(streamParam.curSubIFrame);
                }
            } else if (streamParam.subSelectItem == 7) { // smart stream
                if (streamParam.curSubCodecType == 1) //MJPEG
                    channelAdapter.setFullscreen(null);
                else if (streamParam.curSubSmartStream == 0) {
                    channelAdapter.setFullscreen(streamParam.smartStreamOff);
                    channelAdapter.selectValue(0);
                } else {
                    channelAdapter.setFullscreen(streamParam.smartStreamOn);
                    channelAdapter.selectValue(streamParam.curSubSmartStreamLevel);
                }
            }
        }
    }

    private void updatePlaybackControls() {
        // A channel that is not an NVR channel, is ready, or has full authority gets every control
        // enabled. Otherwise each control follows its own permission.
        if (!livePresenter.getItem(currentChannel).isNvrChannel() || livePresenter.isItemReady(currentChannel)
                || livePresenter.getItem(currentChannel).hasFullAuthority()) {
            mIvQuickPlaybackOperate.setClickable(true);
            mIvQuickPlaybackOperate.setAlpha(1f);
            mIvFullQuickPlaybackOperate.setClickable(true);
            mIvFullQuickPlaybackOperate.setAlpha(1f);
            audioButton.setClickable(true);
            audioButton.setAlpha(1f);
            audioIcon.setClickable(true);
            audioIcon.setAlpha(1f);
            fullAudioToggle.setClickable(true);
            fullAudioToggle.setAlpha(1f);
            fullRecordIcon.setClickable(true);
            fullRecordIcon.setAlpha(1f);
            dualMainSnapshot.setClickable(true);
            dualMainSnapshot.setAlpha(1f);
            fullscreenIcon.setClickable(true);
            fullscreenIcon.setAlpha(1f);
            dualSubSnapshot.setClickable(true);
            dualSubSnapshot.setAlpha(1f);
            fullSnapshotIcon2.setClickable(true);
            fullSnapshotIcon2.setAlpha(1f);
        } else {
            if (livePresenter.getItem(currentChannel).canQuickPlayback()) {
                mIvQuickPlaybackOperate.setClickable(true);
                mIvQuickPlaybackOperate.setAlpha(1f);
                mIvFullQuickPlaybackOperate.setClickable(true);
                mIvFullQuickPlaybackOperate.setAlpha(1f);
            } else {
                // A disabled control is both unclickable and dimmed to alpha 0.6.
                mIvQuickPlaybackOperate.setClickable(false);
                mIvQuickPlaybackOperate.setAlpha(0.6f);
                mIvFullQuickPlaybackOperate.setClickable(false);
                mIvFullQuickPlaybackOperate.setAlpha(0.6f);
            }
            // A negative state means the NVR audio info has not been fetched, so a background
            // fetch is started.
            final int lastData = livePresenter.getItem(currentChannel).getAudioInputState();
            // A negative state means the NVR audio info has not been fetched yet
            if (lastData < 0) {
                // At most one fetch runs at a time. A call made while one is alive starts no new
                // thread and only applies the state known now.
                if (workerThread == null || !workerThread.isAlive()) {
                    workerThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The channel is captured when the thread starts, so the result can be
                            // matched against the channel shown when it finishes.
                            int curChannel1 = currentChannel;
                            LiveViewInfo dataInfo = livePresenter.getItem(curChannel1).getDataInfo();
                            MsNdkCtrl.getNvrAudioInfo(dataInfo.getDevId(),
                                    dataInfo.getChanId());

                            // View changes must run on the UI thread, so the fetched states are
                            // posted back.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the user moved to another channel during the fetch, the
                                    // result is dropped so it does not overwrite that channel's
                                    // buttons.
                                    if (curChannel1 == currentChannel) {
                                        int lastData = livePresenter.getItem(curChannel1).getAudioInputState();
                                        setSnapshotButtonsEnabled(lastData);
                                        lastData = livePresenter.getItem(curChannel1).getAudioOutputState();
                                        setAudioButtonsEnabled(lastData, curChannel1);
                                    }
                                }
                            });
                        }
                    });
                    workerThread.start();
                }
            }
            // Applied at once with the current state, even a negative one. It is applied again
            // when the fetch finishes.
            setSnapshotButtonsEnabled(lastData);
            int lastAudio = livePresenter.getItem(currentChannel).getAudioOutputState();
            setAudioButtonsEnabled(lastAudio, currentChannel);
            if (livePresenter.getItem(currentChannel).isMainSnapshotAllowed()) {
                dualMainSnapshot.setClickable(true);
                dualMainSnapshot.setAlpha(1f);
                fullscreenIcon.setClickable(true);
                fullscreenIcon.setAlpha(1f);
            } else {
                dualMainSnapshot.setClickable(false);
                dualMainSnapshot.setAlpha(0.6f);
                fullscreenIcon.setClickable(false);
                fullscreenIcon.setAlpha(0.6f);
            }
            if (livePresenter.getItem(currentChannel).isSubSnapshotAllowed()) {
                dualSubSnapshot.setClickable(true);
                dualSubSnapshot.setAlpha(1f);
                fullSnapshotIcon2.setClickable(true);
                fullSnapshotIcon2.setAlpha(1f);
            } else {
                dualSubSnapshot.setClickable(false);
                dualSubSnapshot.setAlpha(0.6f);
                fullSnapshotIcon2.setClickable(false);
                fullSnapshotIcon2.setAlpha(0.6f);
            }
        }
    }

    /**
     * After a codec change, this keeps each stream's resolution inside the allowed list and its
     * frame rate under that resolution's cap. Resolution is settled first because the frame cap is
     * looked up from it.
     */
    private void clampStreamResolutionAndRate() {
        // Update resolution
        boolean exist_mainResolution = false;
        List<Integer> mainResolution = getResolutionValues(0, streamParam.curMainCodecType);
        for (int i : mainResolution) {
            if (i == streamParam.curMainResolution) {
                exist_mainResolution = true;
                break;
            }
        }
        // An empty resolution list leaves the current value unchanged. The size check also keeps
        // get() in range.
        if (!exist_mainResolution && mainResolution.size() > 0) {
            // A value not in the list is snapped by packed comparison. Below the last entry, it
            // takes the last entry; otherwise it takes the first.
            streamParam.curMainResolution = streamParam.curMainResolution < mainResolution.get(mainResolution.size() - 1) ?
                    mainResolution.get(mainResolution.size() - 1) : mainResolution.get(0);
            // Unpacks to width*height. For example, 0xA000780 is shown as "2560*1920".
            resolutionText.setText((streamParam.curMainResolution >> 16) + "*" + (streamParam.curMainResolution & 0xffff));
        }
        // Update frame rate
        int mainUpperFrame = getStreamFrameRate(0, streamParam.curMainCodecType, streamParam.curMainResolution);
        // The cap is read after the resolution may have changed, so it matches the value shown.
        if (streamParam.curMainFrameRate > mainUpperFrame) {
            streamParam.curMainFrameRate = mainUpperFrame;
            frameRateText2.setText(streamParam.curMainFrameRate + "fps");
            // Codec 1 (MJPEG) has no I-frame setting, so only the rate is lowered.
            if (1 != streamParam.curMainCodecType) {
                // Update IFrame
                streamParam.curMainIFrame = Math.min(streamParam.curMainFrameRate * 2,
                        streamParam.mainIFrame.size());
                iFrameText2.setText(streamParam.curMainIFrame + "frame");
            }
        }

        boolean exist_subResolution = false;
        List<Integer> subResolution = getResolutionValues(1, streamParam.curSubCodecType);
        for (int i : subResolution) {
            if (i == streamParam.curSubResolution) {
                exist_subResolution = true;
                break;
            }
        }
        if (!exist_subResolution && subResolution.size() > 0) {
            streamParam.curSubResolution = streamParam.curSubResolution < subResolution.get(subResolution.size() - 1) ?
                    subResolution.get(subResolution.size() - 1) : subResolution.get(0);
            // Main and substream write the same three labels, so when both change, the substream
            // values are the ones left on screen.
            resolutionText.setText((streamParam.curSubResolution >> 16) + "*" + (streamParam.curSubResolution & 0xffff));
        }
        int subUpperFrame = getStreamFrameRate(1, streamParam.curSubCodecType, streamParam.curSubResolution);
        if (streamParam.curSubFrameRate > subUpperFrame) {
            streamParam.curSubFrameRate = subUpperFrame;
            frameRateText2.setText(streamParam.curSubFrameRate + "fps");
            if (1 != streamParam.curSubCodecType) {
                streamParam.curSubIFrame = Math.min(streamParam.curSubFrameRate * 2,
                        streamParam.subIFrame.size());
                iFrameText2.setText(streamParam.curSubIFrame + "frame");
            }
        }
    }

    private NetBroadcastReceiver netReceiver = new NetBroadcastReceiver();
}
