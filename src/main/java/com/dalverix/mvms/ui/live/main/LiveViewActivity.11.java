package com.dalverix.mvms.ui.live.main;

import android.Manifest;
import android.content.res.Configuration;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.adapter.StreamValueAdapter;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.StorageUtils;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.view.AlarmOutputView;
import com.dalverix.mvms.view.ConfigDetailView;
import com.dalverix.mvms.view.ConfigView;
import com.dalverix.mvms.view.LiveViewListView;
import com.dalverix.mvms.view.StreamView;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.ui.live.channel.LiveChannelActivity;
import com.dalverix.mvms.widget.SimpleButton;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import java.util.ArrayList;

/**
 * Live view screen. Every toolbar control, portrait and full-screen, reaches onViewClicked, which
 * keeps paired controls in step.
 */
public class LiveViewActivity extends BaseDrawerActivity implements LiveViewListView, StreamView, ConfigView, AlarmOutputView, ConfigDetailView, View.OnClickListener {

    /**
     * This matches the mode number that the 4-pane button passes to updateViewMode.
     */
    private static int MODE_QUAD = 4;

    private ImageView fullSnapshotIcon;
    private ImageView fullscreenIcon;
    ImageView audioIcon;
    private ImageView alarmOutIcon;
    private SimpleButton streamButton;
    private Thread workerThread;
    private TextView tvStreamInfo;
    private FrameLayout resolutionLayout;
    private TextView resolutionText;
    private TextView bitRateText;
    private FrameLayout bitRateLayout;
    private TextView frameRateText;
    private FrameLayout frameRateLayout;
    private TextView iFrameText;
    EditText etInput;
    private TextView smartStreamText;
    private FrameLayout smartStreamLayout;
    private ImageView ivModeSwitch;
    private SimpleButton fullStreamButton;
    private RecyclerView channelRecyclerView;
    private ImageView recordFullIcon;
    private StreamValueAdapter channelAdapter;
    private ImageView audioToggleIcon;
    LiveViewPagerAdapter livePresenter;
    private ImageView dualMainSnapshot;

    @BindView(R.id.iv_1O_operate)
    ImageView mIvFishEye1O;
    @BindView(R.id.iv_1O3R_operate)
    ImageView mIvFishEye1O3R;
    @BindView(R.id.iv_1O8R_operate)
    ImageView mIvFishEye1O8R;
    @BindView(R.id.iv_1P_operate)
    ImageView mIvFishEye1P;
    @BindView(R.id.iv_1P1R_operate)
    ImageView mIvFishEye1P1R;
    @BindView(R.id.iv_1P1R_wall_operate)
    ImageView mIvFishEye1P1RWall;
    @BindView(R.id.iv_1P4R_operate)
    ImageView mIvFishEye1P4R;
    @BindView(R.id.iv_1P4R_wall_operate)
    ImageView mIvFishEye1P4RWall;
    @BindView(R.id.iv_1P6R_operate)
    ImageView mIvFishEye1P6R;
    @BindView(R.id.iv_1P_wall_operate)
    ImageView mIvFishEye1PWall;
    @BindView(R.id.iv_2P_operate)
    ImageView mIvFishEye2P;
    @BindView(R.id.iv_4R_operate)
    ImageView mIvFishEye4R;
    @BindView(R.id.iv_ceiling_operate)
    ImageView mIvFishEyeCeiling;
    @BindView(R.id.iv_flat_operate)
    ImageView mIvFishEyeFlat;
    @BindView(R.id.iv_wall_operate)
    ImageView mIvFishEyeWall;
    @BindView(R.id.iv_full_ptz_cruise)
    ImageView mIvFullPtzCruise;
    @BindView(R.id.iv_full_ptz_white_light)
    ImageView mIvFullPtzWhiteLight;
    @BindView(R.id.iv_ptz_cruise)
    ImageView mIvPtzCruise;
    @BindView(R.id.iv_ptz_white_light)
    ImageView mIvPtzWhitLight;
    @BindView(R.id.iv_view_mode_1)
    ImageView mIvViewMode1;
    @BindView(R.id.iv_view_mode_16)
    ImageView mIvViewMode16;
    @BindView(R.id.iv_view_mode_4)
    ImageView mIvViewMode4;
    @BindView(R.id.iv_view_mode_4s)
    ImageView mIvViewMode4s;
    @BindView(R.id.iv_view_mode_9)
    ImageView mIvViewMode9;
    @BindView(R.id.ll_fish_eye_display_bar)
    LinearLayout mLlFishEyeDisplayBar;
    @BindView(R.id.ll_fish_eye_display_bar_wall)
    LinearLayout mLlFishEyeDisplayBarWall;
    @BindView(R.id.ll_fish_eye_installation_bar)
    LinearLayout mLlFishEyeInstallationBar;
    @BindView(R.id.ll_full_fish_eye_display_bar)
    LinearLayout mLlFullFishEyeDisplayBar;
    @BindView(R.id.ll_full_fish_eye_display_bar_wall)
    LinearLayout mLlFullFishEyeDisplayBarWall;
    @BindView(R.id.ll_full_fish_eye_installation_bar)
    LinearLayout mLlFullFishEyeInstallationBar;
    @BindView(R.id.ll_mode_bar)
    LinearLayout mLlModeBar;
    @BindView(R.id.sb_display_mode)
    SimpleButton mSbDisplayMode;
    @BindView(R.id.sb_full_display_mode)
    SimpleButton mSbFullDisplayMode;
    @BindView(R.id.sb_full_installation_mode)
    SimpleButton mSbFullInstallationMode;

    private ImageView fishEyeIcon;
    private ImageView videoCodeToggle;

    /**
     * Clicks are bound by raw resource ID. A tap first yields to drag and animation state. Most
     * cases then close the other open bars before acting on currentChannel.
     */
    @OnClick({2131296748, 2131296751, 2131296750, 2131297159, 2131296752, 2131296749, 2131297182, 2131297184,
            2131297181, 2131296665, 2131296668, 2131296667, 2131296669, 2131296666, 2131296694, 2131296695, 2131296712,
            2131296709, 2131296711, 2131296710, 2131296639, 2131296645, 2131296638, 2131297133, 2131297134, 2131297132,
            2131296662, 2131296984, 2131296981, 2131296595, 2131296753, 2131296607, 2131296577, 2131296584, 2131296586,
            2131296587, 2131296574, 2131296579, 2131296581, 2131296583, 2131296576, 2131296578, 2131296585, 2131296588,
            2131296575, 2131296580, 2131296582, 2131296983, 2131296982, 2131296626, 2131296670, 2131296634, 2131296611,
            2131296618, 2131296620, 2131296621, 2131296608, 2131296613, 2131296615, 2131296617, 2131296610, 2131296612,
            2131296619, 2131296622, 2131296609, 2131296614, 2131296616, 2131296631, 2131296717, 2131296650, 2131296636,
            2131296627})
    public void onViewClicked(View view) {
        // While a pane drag is in progress, any button tap only cancels the drag and is consumed,
        // so no action below runs.
        if (livePresenter.currentGroup.getIsDrag()) {
            livePresenter.currentGroup.cancelDrag();
            return;
        }
        // Taps that arrive while a pane animation is running are dropped entirely, so no bar or
        // mode changes while the layout is moving.
        if (livePresenter.currentGroup.getIsAnimatorRunning()) return;

        if (mViewPager.Z())
            scheduleHideBar();

        Device device;
        switch (view.getId()) {
            case R.id.sb_display_mode:
            case R.id.sb_full_display_mode:
                // Portrait and full-screen toggles are kept checked in step, so both layouts show
                // the same mode.
                mSbInstallationMode.setChecked(false);
                mSbFullInstallationMode.setChecked(false);
                mSbDisplayMode.setChecked(true);
                mSbFullDisplayMode.setChecked(true);
                mLlFishEyeInstallationBar.setVisibility(View.GONE);
                mLlFullFishEyeInstallationBar.setVisibility(View.GONE);
                // The wall display bar replaces the normal one whenever the wall installation icon
                // is selected. Portrait and full-screen bars are switched together.
                if (mIvFishEyeWall.isSelected()) {
                    mLlFishEyeDisplayBar.setVisibility(View.GONE);
                    mLlFishEyeDisplayBarWall.setVisibility(View.VISIBLE);
                    mLlFullFishEyeDisplayBar.setVisibility(View.GONE);
                    mLlFullFishEyeDisplayBarWall.setVisibility(View.VISIBLE);
                } else {
                    mLlFishEyeDisplayBar.setVisibility(View.VISIBLE);
                    mLlFishEyeDisplayBarWall.setVisibility(View.GONE);
                    mLlFullFishEyeDisplayBar.setVisibility(View.VISIBLE);
                    mLlFullFishEyeDisplayBarWall.setVisibility(View.GONE);
                }
                break;
            case R.id.sb_installation_mode:
            case R.id.sb_full_installation_mode:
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
                break;
            case R.id.iv_1P4R_operate:
            case R.id.iv_full_1P4R_operate:
                // Each fish-eye case acts only when its icon is not already selected, so tapping
                // the active mode does nothing.
                if (!mIvFishEye1P4R.isSelected()) {
                    livePresenter.getItem(currentChannel).setFishEyeMode("1P4R");
                    selectFishEyeMode(mIvFishEye1P4R);
                }
                break;
            case R.id.iv_1P6R_operate:
            case R.id.iv_full_1P6R_operate:
                if (!mIvFishEye1P6R.isSelected()) {
                    livePresenter.getItem(currentChannel).setFishEyeMode("1P6R");
                    selectFishEyeMode(mIvFishEye1P6R);
                }
                break;
            case R.id.iv_1P_operate:
            case R.id.iv_full_1P_operate:
                if (!mIvFishEye1P.isSelected()) {
                    livePresenter.getItem(currentChannel).setFishEyeMode("1P");
                    selectFishEyeMode(mIvFishEye1P);
                }
                break;
            case R.id.iv_full_flat_operate:
            case R.id.iv_flat_operate:
                if (!mIvFishEyeFlat.isSelected()) {
                    // Flat sets install mode 1; wall sets 2 and ceiling 0 below. Each change of
                    // installation resets the fish-eye mode to "1O" and selects its icon.
                    livePresenter.getItem(currentChannel).setInstallMode(1);
                    livePresenter.getItem(currentChannel).setFishEyeMode("1O");
                    selectCeilingMode(mIvFishEyeFlat);
                    selectFishEyeMode(mIvFishEye1O);
                }
                break;
            case R.id.iv_1P_wall_operate:
            case R.id.iv_full_1P_wall_operate:
                if (!mIvFishEye1PWall.isSelected()) {
                    livePresenter.getItem(currentChannel).setFishEyeMode("1W");
                    selectFishEyeMode(mIvFishEye1PWall);
                }
                break;
            case R.id.iv_1P4R_wall_operate:
            case R.id.iv_full_1P4R_wall_operate:
                if (!mIvFishEye1P4RWall.isSelected()) {
                    // The wall mode depends on orientation at tap time: "1W4R_V" in portrait and
                    // "1W4R_H" otherwise. Rotating afterwards does not change the stored mode
                    // here.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        livePresenter.getItem(currentChannel).setFishEyeMode("1W4R_V");
                    } else {
                        livePresenter.getItem(currentChannel).setFishEyeMode("1W4R_H");
                    }
                    selectFishEyeMode(mIvFishEye1P4RWall);
                }
                break;
            case R.id.iv_2P_operate:
            case R.id.iv_full_2P_operate:
                if (!mIvFishEye2P.isSelected()) {
                    livePresenter.getItem(currentChannel).setFishEyeMode("2P");
                    selectFishEyeMode(mIvFishEye2P);
                }
                break;
            case R.id.iv_full_1P1R_operate:
            case R.id.iv_1P1R_operate:
                if (!mIvFishEye1P1R.isSelected()) {
                    livePresenter.getItem(currentChannel).setFishEyeMode("1P1R");
                    selectFishEyeMode(mIvFishEye1P1R);
                }
                break;
            case R.id.iv_full_1P1R_wall_operate:
            case R.id.iv_1P1R_wall_operate:
                if (!mIvFishEye1P1RWall.isSelected()) {
                    // The same orientation rule applies: "1W1R_V" in portrait and "1W1R_H"
                    // otherwise.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        livePresenter.getItem(currentChannel).setFishEyeMode("1W1R_V");
                    } else {
                        livePresenter.getItem(currentChannel).setFishEyeMode("1W1R_H");
                    }
                    selectFishEyeMode(mIvFishEye1P1RWall);
                }
                break;
            case R.id.iv_full_1O_operate:
            case R.id.iv_full_1O_wall_operate:
            case R.id.iv_1O_operate:
            case R.id.iv_1O_wall_operate:
                // The portrait, full-screen and wall variants of 1O all share mIvFishEye1O and the
                // same mode string. 1O3R and 4R below follow the same pattern.
                if (!mIvFishEye1O.isSelected()) {
                    livePresenter.getItem(currentChannel).setFishEyeMode("1O");
                    selectFishEyeMode(mIvFishEye1O);
                }
                break;
            case R.id.iv_full_1O3R_operate:
            case R.id.iv_full_1O3R_wall_operate:
            case R.id.iv_1O3R_operate:
            case R.id.iv_1O3R_wall_operate:
                if (!mIvFishEye1O3R.isSelected()) {
                    livePresenter.getItem(currentChannel).setFishEyeMode("1O3R");
                    selectFishEyeMode(mIvFishEye1O3R);
                }
                break;
            case R.id.iv_full_1O8R_operate:
            case R.id.iv_1O8R_operate:
                if (!mIvFishEye1O8R.isSelected()) {
                    livePresenter.getItem(currentChannel).setFishEyeMode("1O8R");
                    selectFishEyeMode(mIvFishEye1O8R);
                }
                break;
            case R.id.iv_4R_wall_operate:
            case R.id.iv_full_4R_wall_operate:
            case R.id.iv_full_4R_operate:
            case R.id.iv_4R_operate:
                if (!mIvFishEye4R.isSelected()) {
                    livePresenter.getItem(currentChannel).setFishEyeMode("4R");
                    selectFishEyeMode(mIvFishEye4R);
                }
                break;
            case R.id.iv_wall_operate:
            case R.id.iv_full_wall_operate:
                if (!mIvFishEyeWall.isSelected()) {
                    livePresenter.getItem(currentChannel).setInstallMode(2);
                    livePresenter.getItem(currentChannel).setFishEyeMode("1O");
                    selectCeilingMode(mIvFishEyeWall);
                    selectFishEyeMode(mIvFishEye1O);
                }
                break;
            case R.id.iv_ceiling_operate:
            case R.id.iv_full_ceiling_operate:
                if (!mIvFishEyeCeiling.isSelected()) {
                    livePresenter.getItem(currentChannel).setInstallMode(0);
                    livePresenter.getItem(currentChannel).setFishEyeMode("1O");
                    selectCeilingMode(mIvFishEyeCeiling);
                    selectFishEyeMode(mIvFishEye1O);
                }
                break;

            case R.id.iv_fisheye:
            case R.id.iv_full_fisheye:
                AppUtils.logInfo(this, "fisheye");
                if (ivModeSwitch.isSelected()) {
                    ivModeSwitch.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                }
                if (videoCodeToggle.isSelected()) {
                    toggleVideoCodeBar(false);
                }
                if (dualMainSnapshot.isSelected()) {
                    togglePtzBar(-1, 0);
                }
                // The other bars are closed before this check, so they close even when the tap is
                // then rejected.
                if (!isFishEyeAvailable())
                    return;
                toggleFishEye(!fishEyeIcon.isSelected());
                break;
            case R.id.iv_full_capture_operate:
            case R.id.iv_capture_operate:
                AppUtils.logInfo(this, "capture");
                if (!isFishEyeAvailable())
                    return;

                device = DeviceMagDao.getDevice(livePresenter.getItemInfo(currentChannel).getDevId());
                // Capture needs bit 8 of the device permission mask. When getDevice returns null,
                // this check is skipped and capture still proceeds. Sound, talk and PTZ stop on a
                // null device instead.
                if (device != null && (device.getPermission() & 8) <= 0) {
                    ToastUtils.showToastRes(R.string.channel_manager_limited);
                    return;
                }

                // Capture is blocked when free space is below 0.1 GB, a tenth of a gigabyte.
                if (StorageUtils.getAvailableStorageGb(this) < 0.1) {
                    ToastUtils.showToastRes(R.string.memory_is_full_to_operated);
                    return;
                }

                final RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions.n(Manifest.permission.WRITE_EXTERNAL_STORAGE).S(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // Work runs only when permission is granted and audioToggleIcon is
                        // selected. If permission is granted but the icon is unselected, nothing
                        // happens; only denial shows a toast.
                        if (granted && audioToggleIcon.isSelected()) {
                            AppUtils.createDataDir(LiveViewActivity.this);
                            String result =  livePresenter.getItemTag(currentChannel);
                            if (!TextUtils.isEmpty(result)) {
                                Message msg = new Message();
                                msg.what = 10012;
                                msg.obj = result;
                                // A non-empty tag is shown at once and sent to handler2 again
                                // after 3000 ms, that is 3 seconds. An empty or null tag sends
                                // nothing.
                                handler2.sendMessageDelayed(msg, 3000L);
                                ToastUtils.showToast(result);
                            }
                        }
                        if (!granted) {
                            ToastUtils.showToastRes(R.string.system_permission_is_not_enabled);
                        }
                    }
                });
                break;
            case R.id.iv_full_zoom_operate:
            case R.id.iv_zoom_operate:
                AppUtils.logInfo(this, "zoom");
                if (ivModeSwitch.isSelected()) {
                    ivModeSwitch.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                }
                if (videoCodeToggle.isSelected()) {
                    toggleVideoCodeBar(false);
                }
                if (dualMainSnapshot.isSelected()) {
                    togglePtzBar(-1, 0);
                }
                if (fishEyeIcon.isSelected()) {
                    toggleFishEye(false);
                }
                // This case closes every other open bar and then calls toggleAudio.
                toggleAudio();
                break;
            case R.id.iv_full_sound_operate:
            case R.id.iv_sound_operate:
                AppUtils.logInfo(this, "sound");
                device = DeviceMagDao.getDevice(livePresenter.getItemInfo(currentChannel).getDevId());
                if (device == null)
                    return;

                // Sound needs bit 0x80. A missing device returns silently, without a toast.
                if ((device.getPermission() & 0x80) <= 0) {
                    ToastUtils.showToastRes(R.string.channel_manager_limited);
                    return;
                }

                toggleAudio2();
                break;
            case R.id.iv_full_talk_operate:
            case R.id.iv_talk_operate:
                AppUtils.logInfo(this, "talk");
                device = DeviceMagDao.getDevice(livePresenter.getItemInfo(currentChannel).getDevId());
                if (device == null)
                    return;

                // Talk needs bit 0x100 and the microphone permission. Denial of the permission
                // shows the microphone toast rather than the generic one.
                if ((device.getPermission() & 0x100) <= 0) {
                    ToastUtils.showToastRes(R.string.channel_manager_limited);
                    return;
                }

                new RxPermissions(this).n(Manifest.permission.RECORD_AUDIO).S(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            toggleTwoWayAudio();
                        } else {
                            ToastUtils.showToastRes(R.string.microphone_permission_is_disabled);
                        }
                    }
                });
                break;
            case R.id.iv_full_record_operate:
            case R.id.iv_record_operate:
                AppUtils.logInfo(this, "record");
                if (!isFishEyeAvailable())
                    return;

                // Recording continues only when isItemMuted reports true for the current channel.
                // Otherwise the play-failed toast is shown.
                if (!livePresenter.isItemMuted(currentChannel)) {
                    ToastUtils.showToastRes(R.string.live_play_failed);
                    return;
                }

                device = DeviceMagDao.getDevice(livePresenter.getItemInfo(currentChannel).getDevId());
                // Recording needs bit 4 of the permission mask. As with capture, a null device
                // passes this check.
                if (device != null && (device.getPermission() & 4) <= 0) {
                    ToastUtils.showToastRes(R.string.channel_manager_limited);
                    return;
                }

                // The icons are cleared when the item is talking and set otherwise. This happens
                // before permission is requested, so they change even if permission is then
                // denied. Free space is checked only on the path that sets them.
                if (livePresenter.isItemTalking(currentChannel)) {
                    recordFullIcon.setSelected(false);
                    fullSnapshotIcon.setSelected(false);
                } else {
                    if (StorageUtils.getAvailableStorageGb(this) < 0.1) {
                        ToastUtils.showToastRes(R.string.memory_is_full_to_operated);
                        return;
                    }
                    recordFullIcon.setSelected(true);
                    fullSnapshotIcon.setSelected(true);
                }

                new RxPermissions(this).n(Manifest.permission.WRITE_EXTERNAL_STORAGE).S(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // Stopping the stream needs both the granted permission and a selected
                        // audioToggleIcon.
                        if (granted && audioToggleIcon.isSelected()) {
                            AppUtils.createDataDir(LiveViewActivity.this);
                            livePresenter.stopItemStream(currentChannel);
                        }
                        if (!granted) {
                            ToastUtils.showToastRes(R.string.system_permission_is_not_enabled);
                        }
                    }
                });
                break;
            case R.id.iv_full_play_operate:
            case R.id.iv_play_operate:
                // isFastClick filters repeated taps. While audioOn or audioEnabledFlag is true,
                // the play buttons do nothing.
                if (!isFastClick() && !audioOn && !audioEnabledFlag) {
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
                    if (audioToggleIcon.isSelected()) {
                        AppUtils.logInfo(this, "stop all");
                        stopPlayback();
                        // Leaving mode 1 sets both flags, which makes the guard above reject
                        // further play taps for as long as they stay true.
                        if (livePresenter.getMode() == 1) {
                            livePresenter.handleModeChange(0);
                            audioOn = true;
                            audioEnabledFlag = true;
                        }
                        // stopUnusedStreams runs with channelLock held. Keep this lock and its
                        // unlock paired on every path.
                        channelLock.lock();
                        stopUnusedStreams();
                        channelLock.unlock();

                    } else {
                        AppUtils.logInfo(this, "play all");
                        // Play all always restarts from page 0. The pager jumps there without a
                        // scroll animation before startPlayback(0) runs.
                        if (currentPage != 0) {
                            currentPage = 0;
                            mViewPager.setCurrentItem(0, false);
                        }
                        startPlayback(currentPage);
                    }

                    EventBus.getDefault().j(new LiveItemEvent(465, 0));
                }
                break;
            case R.id.iv_full_favorites_operate:
            case R.id.iv_favorites_operate:
                AppUtils.logInfo(this, "favorites");
                if (ivModeSwitch.isSelected()) {
                    ivModeSwitch.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                }
                if (videoCodeToggle.isSelected()) {
                    toggleVideoCodeBar(false);
                }
                if (dualMainSnapshot.isSelected()) {
                    togglePtzBar(-1, 0);
                }
                if (fishEyeIcon.isSelected()) {
                    toggleFishEye(false);
                }
                showFavoritePopup();

                break;
            case R.id.iv_layout_operate:
                AppUtils.logInfo(this, "layout");
                if (videoCodeToggle.isSelected()) {
                    toggleVideoCodeBar(false);
                }
                if (dualMainSnapshot.isSelected()) {
                    togglePtzBar(-1, 0);
                }
                if (fishEyeIcon.isSelected()) {
                    toggleFishEye(false);
                }

                // Unlike the other cases, the layout button toggles the mode bar itself after
                // closing the other bars.
                if (ivModeSwitch.isSelected()) {
                    ivModeSwitch.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                } else {
                    ivModeSwitch.setSelected(true);
                    mLlModeBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_alarm_out:
            case R.id.iv_full_alarm_out:
                AppUtils.logInfo(this, "alarm out");
                if (ivModeSwitch.isSelected()) {
                    ivModeSwitch.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                }
                if (videoCodeToggle.isSelected()) {
                    toggleVideoCodeBar(false);
                }
                if (dualMainSnapshot.isSelected()) {
                    togglePtzBar(-1, 0);
                }
                if (fishEyeIcon.isSelected()) {
                    toggleFishEye(false);
                }
                openPlayback(true);
                break;
            case R.id.iv_quality_operate:
            case R.id.iv_full_quality_operate:
                AppUtils.logInfo(this, "stream param");
                // With no channel selected (-1), the tap returns before any bar is closed.
                if (currentChannel == -1)
                    return;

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

                if (!isFishEyeAvailable())
                    return;

                device = DeviceMagDao.getDevice(livePresenter.getItemInfo(currentChannel).getDevId());
                if (device == null) {
                    return;
                }

                // Devices of type 2 are rejected when isIPCVersionHighThan75 returns 0 for their
                // version. Other device types skip the version check.
                if (device.getType() == 2 && MsNdkCtrl.isIPCVersionHighThan75(device.getVersion()) == 0) {
                    ToastUtils.showToastRes(R.string.device_not_support_function);
                    return;
                }
                // This is reached only with a selected channel, a known device and a passing
                // version check.
                toggleVideoCodeBar(true);
                break;
            case R.id.tv_stream_config:
            case R.id.tv_full_stream_config:
                if (currentChannel == -1)
                    return;
                playCurrentDevice();
                break;
            case R.id.tv_stream_main:
            case R.id.tv_full_stream_main:
                if (currentChannel == -1)
                    return;
                switchStreamType(0);
                break;
            case R.id.tv_stream_sub:
            case R.id.tv_full_stream_sub:
                // The substream-support check is skipped when no channel is selected (-1), and
                // switchStreamType(1) still runs in that case. The main and config cases return on
                // -1 instead.
                if (currentChannel != -1 && livePresenter.getItem(currentChannel).getSupStreamType() == 0) {
                    ToastUtils.showToastRes(R.string.device_not_support_substream);
                    return;
                }
                switchStreamType(1);
                break;
            case R.id.iv_view_mode_9:
            case R.id.iv_full_view_mode_9:
                // View modes map as follows: the 9 icon to 9, 4s to 5, 4 to 4, 16 to 16, and the
                // single view to 3. The playing index is cleared before each change, and
                // reselecting the current mode does nothing.
                if (!mIvViewMode9.isSelected()) {
                    FavoriteMagDao.cleanPlayingIndex();
                    updateViewMode(9, true);
                }
                break;
            case R.id.iv_view_mode_4s:
            case R.id.iv_full_view_mode_4s:
                if (!mIvViewMode4s.isSelected()) {
                    FavoriteMagDao.cleanPlayingIndex();
                    updateViewMode(5, true);
                }
                break;
            case R.id.iv_view_mode_4:
            case R.id.iv_full_view_mode_4:
                if (!mIvViewMode4.isSelected()) {
                    FavoriteMagDao.cleanPlayingIndex();
                    updateViewMode(4, true);
                }
                break;
            case R.id.iv_view_mode_16:
            case R.id.iv_full_view_mode_16:
                if (!mIvViewMode16.isSelected()) {
                    FavoriteMagDao.cleanPlayingIndex();
                    updateViewMode(16, true);
                }
                break;
            case R.id.iv_view_mode_1:
            case R.id.iv_full_view_mode_1:
                if (!mIvViewMode1.isSelected()) {
                    FavoriteMagDao.cleanPlayingIndex();
                    updateViewMode(3, true);
                }
                break;
            case R.id.iv_full_channel:
                // Both branches use request code 517. A non-empty playing list opens the channel
                // screen on that list; otherwise it opens in add mode.
                ArrayList<LiveViewInfo> playingList = livePresenter.getValidList();
                if (playingList.size() > 0) {
                    LiveChannelActivity.startForPlayingNow(LiveViewActivity.this, 517, playingList,false);
                } else {
                    LiveChannelActivity.startForAdd(LiveViewActivity.this, 517,false);
                }
                break;
            case R.id.iv_full_left_menu:
                mDrawerLayout.J(Gravity.START);
                break;
            case R.id.iv_ptz_cruise:
            case R.id.iv_full_ptz_cruise:
                device = DeviceMagDao.getDevice(livePresenter.getItemInfo(currentChannel).getDevId());
                if (device == null)
                    return;

                if ((device.getPermission() & 2) <= 0) {
                    ToastUtils.showToastRes(R.string.channel_manager_limited);
                    return;
                }

                // A tap on an already selected cruise icon does not clear the icons here; it goes
                // through LiveItemEvent 671 instead. Starting cruise selects both icons and sends
                // command 8.
                if (mIvPtzCruise.isSelected()) {
                    EventBus.getDefault().j(new LiveItemEvent(671));
                } else {
                    mIvPtzCruise.setSelected(true);
                    mIvFullPtzCruise.setSelected(true);
                    livePresenter.setItemSize(currentChannel, 8, -1);
                }
                break;
            case R.id.iv_ptz_white_light:
            case R.id.iv_full_ptz_white_light:
                device = DeviceMagDao.getDevice(livePresenter.getItemInfo(currentChannel).getDevId());
                if (device == null)
                    return;

                if ((device.getPermission() & 2) <= 0) {
                    ToastUtils.showToastRes(R.string.channel_manager_limited);
                    return;
                }

                // White light sends 26 to turn off and 25 to turn on. Both icons and the item's
                // light state are kept in step.
                if (mIvPtzWhitLight.isSelected()) {
                    mIvPtzWhitLight.setSelected(false);
                    mIvFullPtzWhiteLight.setSelected(false);
                    livePresenter.setItemSize(currentChannel, 26, -1);
                    livePresenter.getItem(currentChannel).setPtzWhiteLightOff();
                } else {
                    mIvPtzWhitLight.setSelected(true);
                    mIvFullPtzWhiteLight.setSelected(true);
                    livePresenter.setItemSize(currentChannel, 25, -1);
                    livePresenter.getItem(currentChannel).setPtzWhiteLightOn();
                }
                break;
            case R.id.iv_ptz_preset_set:
                device = DeviceMagDao.getDevice(livePresenter.getItemInfo(currentChannel).getDevId());
                if (device == null)
                    return;

                if ((device.getPermission() & 0x40) <= 0) {
                    ToastUtils.showToastRes(R.string.channel_manager_limited);
                    return;
                }

                // Presets 33 to 52 cannot be set from here.
                if (viewMode >= 33 && viewMode <= 52)
                    return;

                // viewMode is passed as the preset number with command 22 for set. Call uses 23
                // and delete uses 24.
                livePresenter.setItemSize(currentChannel, 22, viewMode);
                break;
            case R.id.iv_ptz_preset_call:
                device = DeviceMagDao.getDevice(livePresenter.getItemInfo(currentChannel).getDevId());
                if (device == null)
                    return;

                // Calling a preset needs only bit 2, the same as other PTZ control, and has no 33
                // to 52 exclusion. Setting and deleting need bit 0x40.
                if ((device.getPermission() & 2) <= 0) {
                    ToastUtils.showToastRes(R.string.channel_manager_limited);
                    return;
                }

                livePresenter.setItemSize(currentChannel, 23, viewMode);
                EventBus.getDefault().j(new LiveItemEvent(671));
                break;
            case R.id.iv_ptz_preset_del:
                device = DeviceMagDao.getDevice(livePresenter.getItemInfo(currentChannel).getDevId());
                if (device == null)
                    return;

                if ((device.getPermission() & 0x40) <= 0) {
                    ToastUtils.showToastRes(R.string.channel_manager_limited);
                    return;
                }

                // Presets 33 to 52 cannot be deleted from here.
                if (viewMode >= 33 && viewMode <= 52)
                    return;

                livePresenter.setItemSize(currentChannel, 24, viewMode);
                break;
            case R.id.iv_full_quick_playback:
            case R.id.iv_quick_playback:
                AppUtils.logInfo(this, "quick playback");
                if (!isFishEyeAvailable())
                    return;

                // This lookup is not null-checked. The result goes to PlaybackTimeObserver as it
                // is, after the wait dialog is shown.
                device = DeviceMagDao.getDevice(livePresenter.getItemInfo(currentChannel).getDevId());
                showWaitDialog();

                Observable.H("").W(Schedulers.c())
                        .a(new PlaybackTimeObserver(LiveViewActivity.this, device));
                break;
            case R.id.iv_full_ptz_back:
                togglePtzBar(-1, 0);
                break;
            case R.id.iv_full_stream_back:
                // Returning from the full-screen stream bar calls toggleVideoCodeBar(true), then
                // makes the full-screen bar visible and calls scheduleHideBar.
                toggleVideoCodeBar(true);
                setFullBarVisible(true);
                scheduleHideBar();
                break;
            case R.id.iv_full_fish_eye_back:
                toggleFishEye(false);
                break;
            case R.id.iv_ptz_operate:
            case R.id.iv_full_ptz_operate:
                AppUtils.logInfo(this, "ptz");
                if (ivModeSwitch.isSelected()) {
                    ivModeSwitch.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                }
                if (videoCodeToggle.isSelected()) {
                    toggleVideoCodeBar(false);
                }
                if (fishEyeIcon.isSelected()) {
                    toggleFishEye(false);
                }
                // When the PTZ bar is already open, this button acts as a close toggle: the bar is
                // closed and nothing else runs.
                if (dualMainSnapshot.isSelected()) {
                    togglePtzBar(-1, 0);
                    return;
                }

                if (!isFishEyeAvailable())
                    return;

                if (!livePresenter.isItemMuted(currentChannel)) {
                    ToastUtils.showToastRes(R.string.live_play_failed);
                    return;
                }

                showWaitDialog();
                // Query the PTZ state off the UI thread, then show the PTZ bar.

                Observable.H("").W(Schedulers.c()).a(new Observer<String>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {

                    }

                    @Override
                    public void onNext(@NonNull String s) {

                        // currentChannel is read when onNext runs on the worker, not when the
                        // button was tapped. If the channel changes in between, the newer channel
                        // is queried.
                        final LiveViewInfo info = livePresenter.getItemInfo(currentChannel);

                        final int functionSupportType = MsNdkCtrl.getPtzFunctionSupportType(info.getDevId(), info.getChanId());
                        final int runStatus = MsNdkCtrl.getPtzRunStatus(info.getDevId(), info.getChanId());

                        // The two native PTZ queries stay off the UI thread. Only the dialog and
                        // bar updates are posted back, and the dialog is hidden before the bar is
                        // shown.
                        LiveViewActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The loading dialog is hidden before togglePtzBar, so the bar
                                // never appears under it.
                                hideLoadingDialog();
                                togglePtzBar(functionSupportType, runStatus);
                            }
                        });
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
                break;
            case R.id.iv_player_lock:
                togglePlayerLock();
                break;
            default:
                return;
        }
    }
}
