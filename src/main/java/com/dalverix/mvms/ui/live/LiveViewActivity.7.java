/*
 * Runs the live preview screen: a pager of channel tiles, normal and full-screen toolbars, PTZ
 * preset wheels, and sound and two-way talk controls for the selected tile. Most methods read the
 * shared selectedIndex and currentPage to pick tiles from playController. They then start or stop
 * streams through PlayerManager and DeviceHelper. Talk start and stop run under talkLock and pair
 * createAudioTrack with the talkActive flag. Toolbar methods switch between PTZ, quality and
 * fisheye modes and the plain full-screen bars. Static launch helpers open the screen with
 * optional snapshot or device extras.
 */
package com.dalverix.mvms.ui.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.DevicePresetAdapter;
import com.dalverix.mvms.adapter.LiveViewGroup2;
import com.dalverix.mvms.adapter.TwoWayAudioAdapter;
import com.dalverix.mvms.player.PlayerManager;
import com.dalverix.mvms.player.StopPlayEvent;
import com.dalverix.mvms.player.StreamSwitchEvent;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.TwoWayAudioInfo;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.utils.DeviceHelper;
import com.dalverix.mvms.utils.DensityUtils;
import com.dalverix.mvms.utils.NetworkPrefs;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.LiveOverlayView;
import com.dalverix.mvms.widget.live.LiveViewItem;
import com.dalverix.mvms.widget.wheel.PresetWheelView;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LiveViewActivity extends BaseDrawerActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView mTvTitle;
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;
    /**
     * Has no binding annotation, unlike its neighbours, so it must be assigned before any method
     * here runs; nearly every method dereferences it.
     */
    LiveViewGroup2 playController;
    @BindView(R.id.tv_play_operate)
    TextView mTvPlayOperate;
    @BindView(R.id.tv_ptz_operate)
    TextView mTvPtzOperate;
    @BindView(R.id.tv_quality_operate)
    TextView mTvQualityOperate;
    @BindView(R.id.tv_fisheye)
    TextView mTvFisheyeOperate;
    @BindView(R.id.tv_talk_operate)
    TextView mTvTalkOperate;
    @BindView(R.id.tv_sound_operate)
    TextView mTvSoundOperate;
    // 云台操作相关
    @BindView(R.id.tv_ptz_preset_one)
    PresetWheelView mTvPtzPresetOne;
    @BindView(R.id.tv_ptz_preset_two)
    PresetWheelView mTvPtzPresetTwo;
    private PopupWindow codecPopup;
    @BindView(R.id.iv_player_lock)
    ImageView mIvPlayerLock;
    @BindView(R.id.tv_full_ptz_preset_one)
    PresetWheelView mTvFullPtzPresetOne;
    @BindView(R.id.tv_full_ptz_preset_two)
    PresetWheelView mTvFullPtzPresetTwo;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    private DevicePresetAdapter alarmOutputAdapter;
    private PopupWindow mAudioPopup;
    private TwoWayAudioAdapter audioHelper;
    // 双向音频
    List<TwoWayAudioInfo> twoWayAudioInfos;
    // 全屏时底部功能display设定
    @BindView(R.id.tv_full_sound_operate)
    TextView mTvFullSoundOperate;
    @BindView(R.id.tv_full_talk_operate)
    TextView mTvFullTalkOperate;
    // 全屏底部功能栏
    @BindView(R.id.ll_full_bottom_bar)
    LinearLayout mLlFullBottomBar;
    // 全屏左右移动，放大缩小功能栏
    @BindView(R.id.ll_full_ptz_bar)
    LinearLayout mLlFullPtzBar;
    // 全屏码流设置功能栏
    @BindView(R.id.ll_full_stream_bar)
    LinearLayout mLlFullStreamBar;
    // 全屏鱼眼操作功能栏
    @BindView(R.id.ll_full_fish_eye_bar)
    LinearLayout mLlFullFishEyeBar;
    // 全屏时顶部功能bar
    @BindView(R.id.ll_full_nav_toolbar)
    RelativeLayout mLlFullNavToolbar;
    // 全屏时模式切换功能bar
    @BindView(R.id.ll_full_mode_bar)
    LinearLayout mLlFullModeBar;
    private TextView guideText;
    private Handler delayHandler;
    private Runnable hideControlsTask;
    /**
     * Reset to 0 whenever showPtzMoveView starts a fresh sequence with delay 0.
     */
    private int mPtzMoveIndex;
    private LiveOverlayView overlayView;
    private AudioTrack audioTrack;
    /**
     * Zero-based page index; applyStreamStates multiplies it by the page size to find the visible
     * tile range.
     */
    int currentPage = 0;
    /**
     * -1 means no tile is selected; isCurrentItemInvalid tests this first so getItem is never
     * called with -1.
     */
    private int selectedIndex = -1;
    private boolean controlsVisible = false;
    /**
     * When true, setControlsVisible in the default mode toggles only the lock icon and leaves the
     * four full-screen bars as they are.
     */
    private boolean hideFullPageBars = false;
    /**
     * Built from the two preset wheels as first * 10 + second, so wheels at 2 and 5 give 25.
     */
    private int currentViewMode = 1;
    /**
     * One-shot flag that makes initPresetWheels do its setup only on the first call.
     */
    private boolean controlsShown = false;
    private PopupWindow mPopupWindow = null;
    private StreamAdapterParam streamAdapterParam = null;
    /**
     * Stays -1 until a non-NVR talk is started, then holds the index of the tile that is talking.
     */
    private int talkIndex = -1;
    private final Lock soundLock = new ReentrantLock();
    /**
     * Held while a talk session is started or stopped, so two toggles cannot interleave their
     * audio track and talk calls.
     */
    private final Lock talkLock = new ReentrantLock();
    /**
     * Posted 3000 ms after the quality panel reopens in full screen to hide the controls again.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };
    /**
     * Set true just before audioWriter is handed to PlayerManager and cleared first thing in
     * releaseAudioTrack.
     */
    private boolean talkActive = false;

    /**
     * Leaves PTZ and fisheye modes if they are active. In quality mode it instead reopens the
     * panel and shows the controls. It always ends by resetting the full-screen toolbar and
     * showing the top navigation bar.
     */
    private void restoreToolbars() {
        if (mTvPtzOperate.isSelected())
            togglePtzMode(-1, 0);
        if (mTvFisheyeOperate.isSelected())
            switchFishEyeMode(false);
        if (mTvQualityOperate.isSelected()) {
            toggleQualityPanel(true);
            setControlsVisible(true);
            if (mViewPager.isFullScreen()) {
                // Removing before posting keeps a single pending hide, so the 3000 ms countdown
                // restarts rather than firing early from an older post.
                messageHandler.removeCallbacks(autoHideRunnable);
                messageHandler.postDelayed(autoHideRunnable, 3000);
            }
        }
        updateFullScreenToolbar(false);
        mLlFullNavToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化云台预置位滚轮
     */
    private void initPresetWheels() {
        // The guard flag is set before setup, so a second call returns at once and listeners are
        // never added twice.
        if (!controlsShown) {
            controlsShown = true;
        } else
            return;
        // Inline and full-screen pairs get the same arguments, 0 for the first wheel and 1 for the
        // second, so both pairs are set up alike.
        setupPresetWheel(mTvPtzPresetOne, 0);
        setupPresetWheel(mTvPtzPresetTwo, 1);
        setupPresetWheel(mTvFullPtzPresetOne, 0);
        setupPresetWheel(mTvFullPtzPresetTwo, 1);
        // Each listener combines the new value of the wheel that moved with its partner's current
        // item. The first wheel gives the tens and the second the ones. For example, moving wheel
        // one to 3 while wheel two shows 4 gives 34. Each pair reads only its own partner.
        mTvPtzPresetOne.addChangingListener((picker, oldVal, newVal) -> currentViewMode = newVal * 10 + mTvPtzPresetTwo.getCurrentItem());
        mTvPtzPresetTwo.addChangingListener((picker, oldVal, newVal) -> currentViewMode = mTvPtzPresetOne.getCurrentItem() * 10 + newVal);
        mTvFullPtzPresetOne.addChangingListener((picker, oldVal, newVal) -> currentViewMode = newVal * 10 + mTvFullPtzPresetTwo.getCurrentItem());
        mTvFullPtzPresetTwo.addChangingListener((picker, oldVal, newVal) -> currentViewMode = mTvFullPtzPresetOne.getCurrentItem() * 10 + newVal);
        // 25 dp converted to pixels once and shared by all four wheels, so spacing scales with
        // screen density.
        int extraSpacing = (int) DensityUtils.dpToPx(this, 25.0F);
        mTvPtzPresetOne.extraSpacing = extraSpacing;
        mTvPtzPresetTwo.extraSpacing = extraSpacing;
        mTvFullPtzPresetOne.extraSpacing = extraSpacing;
        mTvFullPtzPresetTwo.extraSpacing = extraSpacing;
    }

    /**
     * 判断设备是否失效
     */
    private boolean isCurrentItemInvalid() {
        // The || order matters: the -1 test short-circuits before getItem, and the remaining
        // checks run only for a real index.
        return selectedIndex == -1 || !playController.getItem(selectedIndex).getDataInfo().isValid()
                || playController.isUnavailable(selectedIndex) || playController.getItem(selectedIndex).isAbnormal();
    }

    /**
     * 鸿蒙平台版本是否低于 4.2
     */
    private boolean isHwPlatformOld() {
        // Reads a system property through reflection on android.os.SystemProperties. The value
        // must hold at least two dot-separated numeric parts. "4.0.1" gives major 4 and minor 0,
        // so it returns true, while "4.2" and "5.0" return false. A null, empty or one-part value
        // returns false. Any reflection or number-parsing exception is printed and also yields
        // false.
        boolean result = false;
        try {
            Class<?> sysClass = Class.forName("android.os.SystemProperties");
            Method getMethod = sysClass.getDeclaredMethod("get", String.class);
            String version = (String) getMethod.invoke(null, "hw_sc.build.platform.version");
            if (version != null && !version.isEmpty()) {
                // String.split takes a regular expression, so the dot has to be escaped to split
                // on a literal period.
                String[] split = version.split("\\.");
                if (split.length >= 2) {
                    int major = Integer.parseInt(split[0]);
                    int minor = Integer.parseInt(split[1]);
                    return major < 4 || major == 4 && minor < 2;
                }
                return result;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 打开或关闭双向音频
     */
    private void toggleTwoWayAudio(boolean open, boolean isNvrChannel, SwitchCompat switchCompat) {
        // open=true starts talk on the selected tile. If other sound or talk is active, a dialog
        // is shown first. open=false stops the talk and refreshes the audio state after one
        // second.
        if (open) {
            LiveViewInfo dataInfo = playController.getItem(selectedIndex).getDataInfo();
            // An empty prompt means nothing else is using audio, which selects the direct branch
            // that skips the dialog.
            String prompt = "";
            // Sound is checked before talk, so when both are active the sound warning is the one
            // shown.
            if (playController.hasSoundOpen()) {
                prompt = getString(R.string.other_audio_will_disabled);
            } else if (playController.hasChannelTalk() || playController.hasDeviceTalk()) {
                prompt = getString(R.string.other_two_way_audio_will_disabled);
            }
            if (!TextUtils.isEmpty(prompt)) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.z(R.string.reminder);
                builder.h(prompt);
                builder.d(false);
                builder.v(R.string.ok);
                builder.o(R.string.cancel);
                // This callback shows the wait dialog and takes talkLock. It stops any current
                // talk, marks both talk buttons and creates the audio track, then sets talkActive
                // before audioWriter is handed on.
                builder.u(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showUpdateWaitDialog();
                        talkLock.lock();
                        stopTalk();
                        mTvTalkOperate.setSelected(true);
                        mTvFullTalkOperate.setSelected(true);
                        createAudioTrack();
                        talkActive = true; // 对讲开，开始写入
                        PlayerManager.c().b(audioWriter);
                        // For an NVR channel the talk is started by device id through
                        // startTalkPlay, with talkLock still held at that point. Other channels
                        // start talk on the tile itself and record talkIndex before unlocking.
                        if (isNvrChannel) {
                            startTalkPlay(dataInfo.getDevId());
                        } else {
                            playController.getItem(selectedIndex).startTalk();
                            talkIndex = selectedIndex;
                            talkLock.unlock();
                            // After 500 ms the audio list, both sound buttons (read from isSoundOn
                            // of the selected tile) and both talk buttons are refreshed, and the
                            // loading dialog closes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshAudioStatus();
                                    mTvSoundOperate.setSelected(playController.isSoundOn(selectedIndex));
                                    mTvFullSoundOperate.setSelected(playController.isSoundOn(selectedIndex));
                                    mTvTalkOperate.setSelected(true);
                                    mTvFullTalkOperate.setSelected(true);
                                    dismissLoading();
                                }
                            }, 500);
                        }
                    }
                });
                // This callback reverts the switch to unchecked and makes it clickable again.
                builder.s(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        switchCompat.setClickable(true);
                        // The listener is detached while unchecking so that setChecked(false) does
                        // not call onCheckedChanged and start a close, then this activity is
                        // attached again.
                        switchCompat.setOnCheckedChangeListener(null);
                        switchCompat.setChecked(false);
                        switchCompat.setOnCheckedChangeListener(LiveViewActivity.this);
                    }
                });
                builder.y();
            } else {
                // Same steps as the dialog callback but without stopTalk, since nothing else is
                // talking; the 500 ms follow-up only refreshes the audio list.
                showUpdateWaitDialog();
                mTvTalkOperate.setSelected(true);
                mTvFullTalkOperate.setSelected(true);
                talkLock.lock();
                createAudioTrack();
                talkActive = true; // 对讲开，开始写入
                PlayerManager.c().b(audioWriter);
                if (isNvrChannel) {
                    startTalkPlay(dataInfo.getDevId());
                } else {
                    playController.getItem(selectedIndex).startTalk();
                    talkIndex = selectedIndex;
                    talkLock.unlock();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshAudioStatus();
                            dismissLoading();
                        }
                    }, 500);
                }
            }
        } else {
            // The lock is released straight after stopTalk, and the list is refreshed after 1000
            // ms rather than 500.
            showUpdateWaitDialog();
            mTvTalkOperate.setSelected(false);
            mTvFullTalkOperate.setSelected(false);
            talkLock.lock();
            stopTalk();
            talkLock.unlock();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAudioStatus();
                    dismissLoading();
                }
            }, 1000);
        }
    }

    /**
     * 按当前页启动或停止各通道的预览
     */
    private void applyStreamStates() {
        // Does nothing unless the play button is selected. Otherwise it works out the visible tile
        // range [startIndex, endIndex), starts tiles inside it and stops those outside. It then
        // sends one channel mask per connected NVR and reports a count to DeviceHelper.
        if (!mTvPlayOperate.isSelected())
            return;
        int itemCount = playController.getItemCount();
        int startIndex;
        int endIndex;
        // With one split only the selected tile is visible, so the range is [selectedIndex,
        // selectedIndex + 1).
        if (playController.getSplitCount() == 1) {
            startIndex = selectedIndex;
            endIndex = selectedIndex + 1;
            for (LiveViewItem item : playController.getItems()) {
                if (!item.hasChannel())
                    continue;
                Device d = DeviceMagDao.getDevice(item.getDataInfo().getDevId());
                if (d == null)
                    continue;
                if (item.getIndex() == selectedIndex) {
                    // Connect status values 1 and 0 set tile status 7 and 8 and skip starting;
                    // only other statuses go on to play.
                    if (d.getConnectStatus() == 1) {
                        item.setStatus(7);
                        continue;
                    } else if (d.getConnectStatus() == 0) {
                        item.setStatus(8);
                        continue;
                    }
                    // The isPlaying test keeps a tile that is already playing from being started
                    // twice, and the flag is set before the start request goes out.
                    if (!item.isPlaying()) {
                        item.setPlaying(true);
                        // 如果是ST设备
                        if (DeviceMagDao.isStDevice(d.getType())) {
                            PlayerManager.c().b(new StreamSwitchEvent(item.getDataInfo().getDevId(), item.getDataInfo().getChanId(),
                                    item.getIndex(), item.getDataInfo().getStreamType(), item.getPlayView()));
                        } else if (DeviceMagDao.isIpcP2pDevice(d.getType())) {
                            DeviceHelper.getInstance().startP2pPreview(item.getDataInfo().getDevId(),
                                    item.getDataInfo().getChanId(), item.getDataInfo().getStreamType(), item.isAudioOn() ? 1 : 0);
                        }
                    }
                } else {
                    // In single view, hidden tiles are stopped and reset only when save-traffic is
                    // on; otherwise they keep streaming.
                    if (NetworkPrefs.isSaveTraffic()) {
                        if (item.isPlaying()) {
                            if (DeviceMagDao.isIpcP2pDevice(d.getType()))
                                DeviceHelper.getInstance().stopP2pPreview(item.getDataInfo().getDevId(), item.getDataInfo().getChanId(), 0);
                            PlayerManager.c().b(new StopPlayEvent(item.getDataInfo().getDevId(), item.getDataInfo().getChanId(), item.getIndex()));
                        }
                        item.resetPlay();
                    }
                }
            }
        } else {
            // Both ends are clamped to itemCount. With page size 4, page 2 and 10 tiles: start =
            // min(8, 10) = 8 and end = min(12, 10) = 10, so tiles 8 and 9 are shown.
            startIndex = Math.min(currentPage * playController.getPageSize(), itemCount);
            endIndex = Math.min((currentPage + 1) * playController.getPageSize(), itemCount);
            for (int i = 0; i < playController.getItemCount(); i++) {
                LiveViewItem item = playController.getItem(i);
                if (!item.hasChannel())
                    continue;
                Device d = DeviceMagDao.getDevice(item.getDataInfo().getDevId());
                if (d == null)
                    continue;
                if (i >= startIndex && i < endIndex) {
                    if (d.getConnectStatus() == 1) {
                        item.setStatus(7);
                        continue;
                    } else if (d.getConnectStatus() == 0) {
                        item.setStatus(8);
                        continue;
                    }
                    if (!item.isPlaying()) {
                        item.setPlaying(true);
                        // 如果是ST设备
                        if (DeviceMagDao.isStDevice(d.getType())) {
                            PlayerManager.c().b(new StreamSwitchEvent(item.getDataInfo().getDevId(), item.getDataInfo().getChanId(),
                                    item.getIndex(), item.getDataInfo().getStreamType(), item.getPlayView()));
                        } else if (DeviceMagDao.isIpcP2pDevice(d.getType())) {
                            DeviceHelper.getInstance().startP2pPreview(item.getDataInfo().getDevId(),
                                    item.getDataInfo().getChanId(), item.getDataInfo().getStreamType(), item.isAudioOn() ? 1 : 0);
                        }
                    }
                } else {
                    // In multi-tile view every tile off the page is stopped if playing and then
                    // reset, whatever the save-traffic setting is.
                    if (item.isPlaying()) {
                        if (DeviceMagDao.isIpcP2pDevice(d.getType()))
                            DeviceHelper.getInstance().stopP2pPreview(item.getDataInfo().getDevId(), item.getDataInfo().getChanId(), 0);
                        PlayerManager.c().b(new StopPlayEvent(item.getDataInfo().getDevId(), item.getDataInfo().getChanId(), item.getIndex()));
                    }
                    item.resetPlay();
                }
            }
        }
        // Collects each NVR P2P device with connect status 2 once; contains() relies on Device
        // equality to skip duplicates.
        List<Device> devices = new ArrayList<>();
        for (LiveViewItem item : playController.getItems()) {
            if (!item.hasChannel())
                continue;
            Device d = DeviceMagDao.getDevice(item.getDataInfo().getDevId());
            if (d == null)
                continue;
            if (DeviceMagDao.isNvrP2pDevice(d.getType())
                    && d.getConnectStatus() == 2 && !devices.contains(d))
                devices.add(d);
        }
        for (Device device : devices) {
            // For each NVR, channelNos sets bit chanId for every playing tile in range, and
            // channelNum ORs in streamType shifted by chanId. For example, channels 0 and 3
            // playing with stream type 1 give channelNos = 1 | 8 = 9 and channelNum = 9. A stream
            // type of 0 adds nothing to channelNum.
            long channelNos = 0;
            long channelNum = 0;
            for (int i = 0; i < playController.getItemCount(); i++) {
                LiveViewItem item = playController.getItem(i);
                if (!item.hasChannel())
                    continue;
                if (i >= startIndex && i < endIndex) {
                    if (device.getId().longValue() == item.getDataInfo().getDevId()
                            && item.isPlaying()) {
                        channelNos |= 1L << item.getDataInfo().getChanId();
                        channelNum |= (long) (item.getDataInfo().getStreamType()) << item.getDataInfo().getChanId();
                    }
                }
            }
            // An empty mask means no channel of this NVR is visible and playing, so its preview is
            // stopped; otherwise the masks are sent as they stand.
            if (channelNos == 0) {
                DeviceHelper.getInstance().stopNvrPreview(device.getId().intValue(), 0L);
            } else {
                DeviceHelper.getInstance().startNvrPreview(device.getId().intValue(), channelNos, channelNum);
            }
        }
        // The range is recomputed from the page alone, even in single view. The count is the
        // number of tiles in it for which isAbnormal is true, and that count is passed to
        // setPreviewCount.
        int begin = Math.min(currentPage * playController.getPageSize(), itemCount);
        int end = Math.min((currentPage + 1) * playController.getPageSize(), itemCount);
        int playCount = 0;
        for (int i = 0; i < playController.getItemCount(); i++) {
            LiveViewItem item = playController.getItem(i);
            if (!item.hasChannel())
                continue;
            if (i < begin || i >= end)
                continue;
            playCount += item.isAbnormal() ? 1 : 0;
        }
        DeviceHelper.getInstance().setPreviewCount(playCount);
    }

    /**
     * 连接尚未连接的设备后开始预览
     */
    private void connectOfflineDevices() {
        // Returns at once when there are no view infos. Otherwise it connects each distinct device
        // that is not yet connected and then calls startPlayback, even when that list turned out
        // empty.
        List<LiveViewInfo> infos = playController.getViewInfos();
        if (infos.size() <= 0)
            return;
        List<Device> devices = new ArrayList<>();
        for (LiveViewInfo info : infos) {
            Device d = DeviceMagDao.getDevice(info.getDevId());
            if (d == null)
                continue;
            if (!d.getIsConnect() && !devices.contains(d))
                devices.add(d);
        }
        for (Device d : devices)
            DeviceHelper.getInstance().connectDevice(d.getId().intValue(), 0);
        startPlayback();
    }

    /**
     * 刷新对讲与摄像头声音开关状态
     */
    private void refreshAudioStatus() {
        // Expects twoWayAudioInfos to hold at least two entries and selectedIndex to be valid.
        // Entry 0 mirrors the selected tile's talk state and entry 1 mirrors the device-level talk
        // for its devId.
        twoWayAudioInfos.get(0).setIsOpen(playController.getItem(selectedIndex).isTalkOn());
        TwoWayAudioInfo info = twoWayAudioInfos.get(1);
        info.setIsOpen(playController.isDeviceTalkOn(info.getDevId()));
        audioHelper.notifyDataSetChanged();
        refreshTwoWayAudio();
    }

    /**
     * Clears talkActive even when there is no track. It returns true only if a track existed and
     * was released, and nulling the field makes a second call return false.
     */
    private boolean releaseAudioTrack() {
        talkActive = false; // 对讲关，停止写入
        boolean result = false;
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
            result = true;
        }
        return result;
    }

    /**
     * 打开预览页面视图
     *
     * @param context
     */
    public static void launch(Context context) {
        // The context is cast to Activity to suppress the transition animation, so callers must
        // pass an Activity or the cast throws.
        context.startActivity(new Intent(context, LiveViewActivity.class));
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * 显示云台移动图标
     *
     * @param index
     */
    private void showPtzMoveView(int index, int delay) {
        // A delay of 0 starts a fresh sequence: pending messages with this code are dropped, the
        // index is reset and only the icon at index is shown. Every call then posts the message
        // with index in arg1 after the given delay.
        if (delay == 0) {
            messageHandler.removeMessages(10089);
            mPtzMoveIndex = 0;
            // 只显示选中方向的云台移动图标
            int novaTimes = mPtzMoveView.size();
            for (int i = 0; i < novaTimes; i++) {
                mPtzMoveView.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
            }
        }
        Message msg = new Message();
        msg.what = 10089;
        msg.arg1 = index;
        messageHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * 打开预览页面视图
     * @param context
     * @param devId   设备id
     * @param chanIdInfo 通道名
     */
    public static void launchSnapshot(Context context, int devId, String chanIdInfo) {
        // The channel string and device id are passed as two separate extras; the same Activity
        // cast rule as launch applies.
        Intent intent = new Intent(context, LiveViewActivity.class);
        context.startActivity(intent.putExtra("SnapshotPlayChannelKey", chanIdInfo)
                        .putExtra("SnapshotPlayDeviceIdKey", devId));
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * 设置控制栏是否可见
     *
     * @param visible
     */
    private void setControlsVisible(boolean visible) {
        // Stores the flag and picks the mode in order: PTZ, then quality, then fisheye, and only
        // one mode bar is toggled. With no mode selected the lock icon is always toggled, and the
        // four full-screen bars only when hideFullPageBars is false.
        controlsVisible = visible;
        if (mTvPtzOperate.isSelected()) {
            updateFullScreenToolbar(visible);
            mLlFullPtzBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (mTvQualityOperate.isSelected()) {
            updateFullScreenToolbar(visible);
            mLlFullStreamBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (mTvFisheyeOperate.isSelected()) {
            updateFullScreenToolbar(visible);
            mLlFullFishEyeBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            mIvPlayerLock.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!hideFullPageBars) {
                mLlFullModeBar.setVisibility(visible ? View.VISIBLE : View.GONE);
                mLlFullNavToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
                mLlFullBottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
                mTvFullPageGuide.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 打开预览页面视图
     *
     * @param context
     * @param device
     */
    public static void launchWithDevice(Context context, Device device) {
        // The Device is wrapped in a Bundle under "LivePlayKey", and that Bundle is put under
        // "LivePlayKeyBundle", so a reader must unwrap the bundle first. The Activity cast rule
        // applies here too.
        Bundle bundle = new Bundle();
        bundle.putParcelable("LivePlayKey", device);
        Intent intent = new Intent(context, LiveViewActivity.class);
        context.startActivity(intent.putExtra("LivePlayKeyBundle", bundle));
        ((Activity) context).overridePendingTransition(0, 0);
    }
}
