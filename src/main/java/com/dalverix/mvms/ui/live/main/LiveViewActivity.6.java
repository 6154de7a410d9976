package com.dalverix.mvms.ui.live.main;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.FavoriteAdapter;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.adapter.StreamValueAdapter;
import com.dalverix.mvms.view.ConfigView;
import com.dalverix.mvms.view.AlarmOutputView;
import com.dalverix.mvms.view.StreamView;
import com.dalverix.mvms.view.LiveViewListView;
import com.dalverix.mvms.view.ConfigDetailView;
import com.dalverix.mvms.util.CodecUtils;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.util.DensityUtil;
import com.dalverix.mvms.util.NetworkUtils;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.engine.ChannelTaskExecutor;
import com.dalverix.mvms.engine.DeviceConnectManager;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.local.event.AlarmEvent;
import com.dalverix.mvms.local.event.AudioEvent;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.widget.FlexibleViewPager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LiveViewActivity extends BaseDrawerActivity implements LiveViewListView, StreamView, ConfigView, AlarmOutputView, ConfigDetailView, View.OnClickListener {
    @BindView(R.id.vp_bottom_bar)
    ViewPager mVpBottomBar;
    @BindView(R.id.vp_full_ctrl_bar)
    ViewPager mVpFullCtrlBar;
    @BindView(R.id.iv_left_arrow_bar)
    ImageView mIvBottomBarLeftArrow;
    @BindView(R.id.iv_right_arrow_bar)
    ImageView mIvBottomBarRightArrow;
    @BindView(R.id.ll_mode_bar)
    LinearLayout mLlModeBar;
    @BindView(R.id.iv_full_left_arrow_bar)
    ImageView mIvFullCtrBarLeftArrow;
    @BindView(R.id.iv_full_right_arrow_bar)
    ImageView mIvFullCtrBarRightArrow;
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;
    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    private static int MODE_QUAD = 4;
    private static int MODE_DUAL = 2;
    private TextView tvStreamInfo;
    private FrameLayout resolutionLayout;
    private FrameLayout bitRateLayout;
    private FrameLayout iFrameLayout;
    private FrameLayout smartStreamLayout;
    private TextView iFrameText2;
    private TextView bitRateText;
    private TextView frameRateText;
    private TextView resolutionText;
    private TextView frameRateText2;
    private TextView smartStreamText;
    LiveViewPagerAdapter livePresenter;
    int currentPage = 0;
    int currentChannel = -1;
    private boolean audioEnabledFlag = false;
    private boolean audioOn = false;
    ImageView audioIcon;
    private PopupWindow streamPopup;
    private StreamValueAdapter channelAdapter;
    private RecyclerView channelRecyclerView;
    private int viewMode = 1;
    private PopupWindow dropdownPopup = null;
    private ImageView ivModeSwitch;
    private ImageView videoCodeToggle;
    private ImageView fullVideoCodeToggle;
    private PopupWindow moreMenuPopup;
    private PopupWindow bottomPopup;
    private ImageView dualMainSnapshot;
    private StreamAdapterParam streamParam = null;
    /**
     * Channel currently talking; -1 means none.
     */
    private int firstChannel = -1;
    private int audioSampleRate = 0;
    /**
     * Guards releasing the audio track, which happens on worker threads.
     */
    private Lock streamLock = new ReentrantLock();
    private ImageView alarmOutIcon;
    private ImageView audioToggleIcon;
    private ImageView fishEyeIcon;
    ImageView audioButton;
    private boolean audioWasOn = true;
    private boolean alarmNeedsRestore = false;
    private NetBroadcastReceiver netReceiver = new NetBroadcastReceiver();
    FavoriteAdapter favoriteAdapter;
    boolean audioPlaying = false;
    /**
     * Cleared from worker threads, so a copy-on-write list lets readers iterate without locking.
     */
    private CopyOnWriteArrayList<AudioEvent> audioEvents = new CopyOnWriteArrayList<>();

    /**
     * Returns the live view to its first page and default bars, closing any open toggles and
     * popups first.
     */
    private void resetLiveView() {
        if (ivModeSwitch.isSelected()) {
            ivModeSwitch.setSelected(false);
            mLlModeBar.setVisibility(View.GONE);
        }
        if (dualMainSnapshot.isSelected()) {
            togglePtzBar(-1, 0);
        }
        if (fishEyeIcon.isSelected()) {
            toggleFishEye(false);
        }
        if (videoCodeToggle.isSelected()) {
            toggleVideoCodeBar(false);
        }
        // Every popup is dismissed so none stays anchored to a page that is about to change.
        if (dropdownPopup != null)
            dropdownPopup.dismiss();
        if (streamPopup != null)
            streamPopup.dismiss();
        if (moreMenuPopup != null)
            moreMenuPopup.dismiss();
        if (bottomPopup != null)
            bottomPopup.dismiss();
        // Mode 1 is switched back through handleModeChange, and audio is flagged on again
        // afterwards.
        if (livePresenter.getMode() == 1) {
            livePresenter.handleModeChange(currentChannel);
            audioOn = true;
            audioEnabledFlag = true;
        }
        // The page guide is reset to "1/N" only when the view actually moves off another page.
        if (currentPage != 0) {
            currentPage = 0;
            mViewPager.setCurrentItem(0, false);
            mTvPageGuide.setText("1/" + livePresenter.getCount());
            mTvFullPageGuide.setText("1/" + livePresenter.getCount());
        }
        mVpBottomBar.setCurrentItem(0, false);
        mIvBottomBarLeftArrow.setVisibility(View.GONE);
        mIvBottomBarRightArrow.setVisibility(View.VISIBLE);
        mVpFullCtrlBar.setCurrentItem(0, false);
        mIvFullCtrBarLeftArrow.setVisibility(View.GONE);
        mIvFullCtrBarRightArrow.setVisibility(View.VISIBLE);
        EventBus.getDefault().j(new LiveItemEvent(465, 0));
    }

    private void showPopupWindow(View anchorView, int popupHeight) {
        // popupHeight is in dp. For example, 200 at a density of 2.0 gives 400 px. The width
        // matches the view pager.
        int popHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, popupHeight, getResources().getDisplayMetrics()));
        dropdownPopup = new PopupWindow(anchorView, mViewPager.getWidth(), popHeight, true);
        // A background drawable is needed for outside touches to dismiss the popup on older
        // platforms.
        dropdownPopup.setBackgroundDrawable(new BitmapDrawable());
        // From API 24, the popup drops 52 dp below whichever codec toggle matches the orientation.
        // Earlier versions pin it to the bottom, above the navigation bar.
        if (Build.VERSION.SDK_INT >= 24) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                dropdownPopup.showAsDropDown(videoCodeToggle, 0, (int) DensityUtil.dp2px(this, 52.0f), Gravity.CENTER_HORIZONTAL);
            } else {
                dropdownPopup.showAsDropDown(fullVideoCodeToggle, 0, (int) DensityUtil.dp2px(this, 52.0f), Gravity.TOP);
            }
        } else {
            dropdownPopup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, CommonUtils.getNavigationBarHeight(this));
        }
        dropdownPopup.setClippingEnabled(false);
        dropdownPopup.setFocusable(false);
        dropdownPopup.setOutsideTouchable(true);
        // update() applies the focus and touch flags changed after the popup was shown.
        dropdownPopup.update();
    }

    private void setAudioEnabled(boolean enable) {
        audioToggleIcon.setSelected(enable);
        alarmOutIcon.setSelected(enable);

        // This runs in both directions; the reconnect pass below only runs on enable.
        ChannelTaskExecutor.getInstance().setEnabled(enable);

        if (enable) {
            boolean needConnect;
            List<Device> deviceList = new ArrayList<>();
            for (LiveViewInfo viewInfo : livePresenter.getValidInfos()) {
                Device device = DeviceMagDao.getDevice(viewInfo.getDevId());
                if (device != null && !device.getIsConnect()) {
                    // skip devices that are already queued
                    needConnect = false;
                    // needConnect is set when the device is already in the list, so each device is
                    // queued once even if several views share it.
                    for (Device item : deviceList) {
                        if (item.getId().equals(device.getId())) {
                            needConnect = true;
                            break;
                        }
                    }
                    if (!needConnect) {
                        // Every queued device gets a 1000 ms delay before it connects.
                        device.setDelayMillis(1000);
                        deviceList.add(device);
                    }
                }

            }
            // Devices are connected in one batch call, and only when at least one is disconnected.
            if (deviceList.size() > 0) {
                DeviceConnectManager.getInstance().connectDevices(deviceList, true, true);

            }
        }
    }


    private void stopTalkForChannel(final boolean all, final int index) {
        // -1 means no channel is talking, so there is nothing to stop.
        if (this.firstChannel == -1) {
            return;
        }
        if (firstChannel != -1) {
            /*set talk button unselected*/
            if (all || index == firstChannel) {
                audioButton.setSelected(false);
                audioIcon.setSelected(false);
            }

            /*stop Talk for one channel or all*/
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The check runs again inside the task, because firstChannel may have changed
                    // between queueing and execution.
                    if (all) {
                        livePresenter.getItem(firstChannel).showEmpty();
                        firstChannel = -1;
                        // Events still queued are discarded before the track is released, so none
                        // are played after the stop.
                        audioEvents.clear();
                        try {
                            streamLock.lock();
                            releaseAudioTrack();
                        } finally {
                            streamLock.unlock();
                        }
                    } else if (index == firstChannel) {
                        livePresenter.getItem(firstChannel).setSoundAndTalkViewClose();
                        firstChannel = -1;
                        audioEvents.clear();
                        try {
                            streamLock.lock();
                            releaseAudioTrack();
                        } finally {
                            streamLock.unlock();
                        }
                    }
                }
            };
            ChannelTaskExecutor.getInstance().execute(r);
        }
    }

    private void onStreamItemSelected(int i) {
        // Set options of stream
        if (streamParam.streamType == 0 && streamParam.mainSelectItem != i) {
            streamParam.mainSelectItem = i;
            updateStreamSelection(streamParam.streamType);
            applyStreamParams();
        } else if (streamParam.streamType == 1 && streamParam.subSelectItem != i) {
            streamParam.subSelectItem = i;
            updateStreamSelection(streamParam.streamType);
            applyStreamParams();
        }
    }

    private void checkNetworkState() {

        if (NetworkUtils.isNetworkConnected(this)) {
            if (!NetworkUtils.isWifiConnected(this)) {
                // Mobile network
                if (audioToggleIcon.isSelected()) {
                    // This is recorded before stopping so the selection can be restored later.
                    alarmNeedsRestore = true;
                    stopPlayback();
                }
                if (Settings.isNetworkReminder()) {
                    // With playback selected, an event is posted instead of showing the warning
                    // dialog.
                    if (BaseDrawerActivity.isPlaybackSelected) {
                        EventBus.getDefault().j(new AlarmEvent(3));
                    } else {
                        showMobileWarning();
                    }
                }

            }
        }
        // This runs on every check, including when there is no network or when Wi-Fi is connected.
        DeviceMagDao.setDisconnectStatusForAllDevice();
    }


    /**
     * position indexes the option list for whichever item (1 to 7) is selected on the current
     * stream. Items outside those handled here leave streamParam unchanged.
     */
    private void applyStreamOption(int position) {

        if (streamParam.streamType == 0) {
            // Main stream
            int oldValue;
            if (streamParam.mainSelectItem == 1) {

                oldValue = streamParam.curMainCodecType;
                streamParam.curMainCodecType = streamParam.mainVideoCodec.get(position);
                tvStreamInfo.setText(CodecUtils.getCodecName(streamParam.curMainCodecType));
                updateStreamInfo(oldValue, streamParam.curMainCodecType);
                if (streamParam.is_new_video_conf == 1) {
                    clampStreamResolutionAndRate();
                }
            } else if (streamParam.mainSelectItem == 2) {
                if (streamParam.is_new_video_conf == 1) {
                    // In the new video config, resolutions come from getResolutionValues for the
                    // current codec (0 = main) and none of the frame rate caps below apply.
                    streamParam.curMainResolution = getResolutionValues(0, streamParam.curMainCodecType).get(position);

                    // The packed value is split for display. For example, 0x0a000780 shows as
                    // "2560*1920".
                    resolutionText.setText((streamParam.curMainResolution >> 16) + "*" + (streamParam.curMainResolution & 0xffff));
                } else {
                    if (streamParam.curMainCodecType == 1) {
                        streamParam.curMainResolution = streamParam.mainMjpegResolution.get(position);
                    } else {
                        streamParam.curMainResolution = streamParam.mainResolution.get(position);
                    }
                    resolutionText.setText((streamParam.curMainResolution >> 16) + "*" + (streamParam.curMainResolution & 0xffff));
                    // resolutions are packed as width << 16 | height
                    if (streamParam.normal_4MP_5MP == 1
                            && streamParam.curMainResolution >= (0x0a00 << 16 | 0x0780) && streamParam.curMainFrameRate > 20) {
                        streamParam.curMainFrameRate = 20;

                        frameRateText2.setText(streamParam.curMainFrameRate + "fps");
                        if (1 != streamParam.curMainCodecType) {
                            // The I-frame interval follows the frame rate at two frames per fps,
                            // so 20 fps gives 40. Codec type 1, whose resolutions come from
                            // mainMjpegResolution, has no I-frame setting.
                            streamParam.curMainIFrame = streamParam.curMainFrameRate * 2;

                            iFrameText2.setText(streamParam.curMainIFrame + "frame");
                        }

                    } else if (streamParam.high_frame_5MP == 1) {
                        if (streamParam.curMainResolution == (0x0800 << 16 | 0x0600) && streamParam.curMainFrameRate > 45) {
                            streamParam.curMainFrameRate = 45;
                        } else if (streamParam.curMainResolution == (0x0a20 << 16 | 0x05f0)
                                || streamParam.curMainResolution == (0x0a20 << 16 | 0x0798)) {

                            // Both streams are capped, not just main. The limit is 30 when flicker
                            // is 1 and 25 otherwise.
                            int frameTemp = (streamParam.flicker == 1) ? 30 : 25;
                            if (streamParam.curMainFrameRate > frameTemp) {
                                streamParam.curMainFrameRate = frameTemp;
                            }
                            if (streamParam.curSubFrameRate > frameTemp) {
                                streamParam.curSubFrameRate = frameTemp;
                            }

                        }
                        frameRateText2.setText(streamParam.curMainFrameRate + "fps");
                        if (1 != streamParam.curMainCodecType) {
                            streamParam.curMainIFrame = streamParam.curMainFrameRate * 2;
                            iFrameText2.setText(streamParam.curMainIFrame + "frame");
                        }
                    } else if (streamParam.model_5365 == 1 && streamParam.lencorrect == 1
                            && streamParam.curMainResolution == (0x0a00 << 16 | 0x05a0)) {
                        // This sets the rate outright instead of capping it, and does so for main
                        // and sub alike.
                        streamParam.curMainFrameRate = (streamParam.flicker == 1) ? 30 : 25;
                        streamParam.curSubFrameRate = (streamParam.flicker == 1) ? 30 : 25;
                        frameRateText2.setText(streamParam.curMainFrameRate + "fps");
                        if (1 != streamParam.curMainCodecType) {
                            streamParam.curMainIFrame = streamParam.curMainFrameRate * 2;
                            iFrameText2.setText(streamParam.curMainIFrame + "frame");
                        }

                    } else {
                        if (streamParam.model_81_NoH == 1) {
                            if (streamParam.curMainResolution == (0x0f00 << 16 | 0x0870) || streamParam.curMainResolution == (0x0d70 << 16 | 0x0790)) {
                                // This forces 15 fps and returns early, so the fisheye caps below
                                // never run for these resolutions.
                                streamParam.curMainFrameRate = 15;
                                frameRateText2.setText(streamParam.curMainFrameRate + "fps");
                                if (1 != streamParam.curMainCodecType) {
                                    streamParam.curMainIFrame = streamParam.curMainFrameRate * 2;
                                    iFrameText2.setText(streamParam.curMainIFrame + "frame");
                                }
                                return;
                            }
                        }
                        // These caps also lower the sub stream rate, but only the main rate is
                        // shown in the text.
                        if (streamParam.is12MPFisheye == 1) {
                            if ((streamParam.fishdisplaymodel == 4 || streamParam.fishdisplaymodel == 6) && streamParam.curMainResolution == (0x0fa0 << 16 | 0x0bb8)) {
                                if (streamParam.curMainFrameRate > 20) {
                                    streamParam.curMainFrameRate = 20;
                                }
                                if (streamParam.curSubFrameRate > 20) {
                                    streamParam.curSubFrameRate = 20;
                                }
                            } else if (streamParam.fishdisplaymodel == 5 && streamParam.curMainResolution == (0x0fa0 << 16 | 0x0bb8)) {
                                if (streamParam.curMainFrameRate > 15) {
                                    streamParam.curMainFrameRate = 15;
                                }
                                if (streamParam.curSubFrameRate > 15) {
                                    streamParam.curSubFrameRate = 15;
                                }
                            } else if (streamParam.fishdisplaymodel == 5 && streamParam.curMainResolution == (0x0f00 << 16 | 0x0870)) {
                                if (streamParam.curMainFrameRate > 20) {
                                    streamParam.curMainFrameRate = 20;
                                }
                                if (streamParam.curSubFrameRate > 20) {
                                    streamParam.curSubFrameRate = 20;
                                }
                            } else if (streamParam.fishdisplaymodel == 5 && streamParam.curMainResolution == (0x0c00 << 16 | 0x06c0)) {
                                if (streamParam.curMainFrameRate > 25) {
                                    streamParam.curMainFrameRate = 25;
                                }
                                if (streamParam.curSubFrameRate > 25) {
                                    streamParam.curSubFrameRate = 25;
                                }
                            }
                            frameRateText2.setText(streamParam.curMainFrameRate + "fps");
                            if (1 != streamParam.curMainCodecType) {
                                streamParam.curMainIFrame = streamParam.curMainFrameRate * 2;
                                iFrameText2.setText(streamParam.curMainIFrame + "frame");
                            }
                        }
                    }
                }

            } else if (streamParam.mainSelectItem == 3) {
                streamParam.curMainFrameRate = streamParam.mainFrameRate.get(position);

                frameRateText2.setText(streamParam.curMainFrameRate + "fps");
                if (1 != streamParam.curMainCodecType) {
                    // The doubled rate is capped by the size of the I-frame option list. For
                    // example, 30 fps gives 60, but a 50-entry list caps it at 50.
                    streamParam.curMainIFrame = Math.min(streamParam.curMainFrameRate * 2, streamParam.mainIFrame.size());

                    iFrameText2.setText(streamParam.curMainIFrame + "frame");
                }
            } else if (streamParam.mainSelectItem == 4) {
                streamParam.curMainBitRate = streamParam.mainBitRate.get(position);

                bitRateText.setText(streamParam.curMainBitRate + "kbps");

            } else if (streamParam.mainSelectItem == 5) {
                streamParam.curMainIFrame = streamParam.mainIFrame.get(position);

                iFrameText2.setText(streamParam.curMainIFrame + "frame");
            } else if (streamParam.mainSelectItem == 7) {
                // While smart stream is off, only position 1 turns it on, starting at level 5;
                // position 0 changes nothing. While it is on, position 0 turns it off and any
                // other position takes its level from smartStreamOn.
                if (streamParam.curMainSmartStream == 0) {
                    if (position == 1) {
                        streamParam.curMainSmartStream = 1;
                        streamParam.curMainSmartStreamLevel = 5;

                        smartStreamText.setText(R.string.operate_on);
                    }
                } else {
                    if (position == 0) {
                        streamParam.curMainSmartStream = 0;

                        smartStreamText.setText(R.string.operate_off);
                    } else {
                        streamParam.curMainSmartStreamLevel = streamParam.smartStreamOn.get(position);

                        smartStreamText.setText(R.string.operate_on);
                    }
                }
            }
        } else {
            // Sub stream
            int oldValue;
            if (streamParam.subSelectItem == 1) {
                oldValue = streamParam.curSubCodecType;
                streamParam.curSubCodecType = streamParam.subVideoCodec.get(position);
                tvStreamInfo.setText(CodecUtils.getCodecName(streamParam.curSubCodecType));
                updateStreamInfo(oldValue, streamParam.curSubCodecType);
                // The codec only re-clamps resolution and rate in the new video config. The old
                // config re-checks nothing when the codec changes.
                if (streamParam.is_new_video_conf == 1) {
                    clampStreamResolutionAndRate();
                }
            } else if (streamParam.subSelectItem == 2) {
                if (streamParam.is_new_video_conf == 1) {
                    streamParam.curSubResolution = getResolutionValues(1, streamParam.curSubCodecType).get(position);
                } else {
                    streamParam.curSubResolution = streamParam.subResolution.get(position);
                }
                resolutionText.setText((streamParam.curSubResolution >> 16) + "*" + (streamParam.curSubResolution & 0xffff));
            } else if (streamParam.subSelectItem == 3) {
                streamParam.curSubFrameRate = streamParam.subFrameRate.get(position);

                frameRateText2.setText(streamParam.curSubFrameRate + "fps");
                if (1 != streamParam.curSubCodecType) {
                    streamParam.curSubIFrame = Math.min(streamParam.curSubFrameRate * 2, streamParam.subIFrame.size());
                    iFrameText2.setText(streamParam.curSubIFrame + "frame");
                }
            } else if (streamParam.subSelectItem == 4) {
                streamParam.curSubBitRate = streamParam.subBitRate.get(position);

                bitRateText.setText(streamParam.curSubBitRate + "kbps");
            } else if (streamParam.subSelectItem == 5) {
                streamParam.curSubIFrame = streamParam.subIFrame.get(position);

                iFrameText2.setText(streamParam.curSubIFrame + "frame");
            } else if (streamParam.subSelectItem == 7) {
                if (streamParam.curSubSmartStream == 0) {
                    if (position == 1) {
                        streamParam.curSubSmartStream = 1;
                        streamParam.curSubSmartStreamLevel = 5;

                        smartStreamText.setText(R.string.operate_on);
                    }
                } else {
                    if (position == 0) {
                        streamParam.curSubSmartStream = 0;

                        smartStreamText.setText(R.string.operate_off);
                    } else {
                        streamParam.curSubSmartStreamLevel = streamParam.smartStreamOn.get(position);

                        smartStreamText.setText(R.string.operate_on);
                    }
                }
            }
        }
    }

    /**
     * The button state is set on the caller's thread right away; the audio switch happens off it.
     */
    private void connectChannel(final int index) {
        if (currentChannel == index) {
            audioButton.setSelected(true);
            audioIcon.setSelected(true);
        }

        final int channeltmp = index;

        Observable.H("")
                .W(Schedulers.c())
                .a(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull String s) {
                        // Queued audio events are dropped and the old track is released under
                        // streamLock before a new one is started.
                        audioEvents.clear();
                        try {
                            streamLock.lock();
                            releaseAudioTrack();
                        } finally {
                            streamLock.unlock();
                        }
                        try {
                            // This blocks the subscribing thread for one second between the
                            // release and the restart.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // firstChannel must be set before startAudioTrack and audioStartTask run,
                        // so that they and stopTalkForChannel see the new channel.
                        firstChannel = channeltmp;
                        startAudioTrack();

                        audioPlaying = true;
                        ChannelTaskExecutor.getInstance().execute(audioStartTask);

                        livePresenter.getItem(channeltmp).openTalkView();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showFavoriteEmptyDialog(final int position) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.z(getString(R.string.warning));
        builder.g(getString(R.string.live_favorite_empty));
        builder.c(false);
        builder.u(R.string.yes);
        builder.n(R.string.no);
        builder.t(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The callback deletes the favorite at the position captured when the dialog was
                // built.
                favoriteAdapter.deleteItem(position);
            }
        });
        builder.x();
    }


}
