/*
 * Handles every click on the live view screen. Each click goes to one switch in onViewClicked,
 * which changes the shared playback and panel state for the tile at selectedIndex in
 * playController. Fish-eye, PTZ, layout and stream buttons come in pairs, one for the portrait
 * toolbar and one for full screen, and each branch updates both copies so they stay in sync.
 * Device actions first look up the Device for the selected tile and test one bit of its permission
 * mask. Most toolbar branches also close any other open panel (layout bar, quality panel, PTZ
 * mode, fish-eye panel) before acting, so only one panel is open at a time.
 */
package com.dalverix.mvms.ui.live;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.DevicePresetAdapter;
import com.dalverix.mvms.adapter.LivePagerAdapter;
import com.dalverix.mvms.adapter.TwoWayAudioAdapter;
import com.dalverix.mvms.player.PlayerManager;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.local.DAO.IpCameraMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.utils.DeviceHelper;
import com.dalverix.mvms.utils.NetworkPrefs;
import com.dalverix.mvms.utils.ScreenUtils;
import com.dalverix.mvms.utils.StorageUtils;
import com.dalverix.mvms.utils.SystemInfoUtils;
import com.dalverix.mvms.utils.LogUtils;
import com.dalverix.mvms.utils.ToastUtils;
import com.dalverix.mvms.widget.LiveOverlayView;
import com.dalverix.mvms.widget.SimpleButton;
import com.tbruyelle.rxpermissions2.RxPermissions;
import org.greenrobot.eventbus.EventBus;

// Live view screen. Toolbar and overlay clicks are routed in onViewClicked to the
// matching playback, PTZ, fish-eye, stream, talk, record and capture actions.
public class LiveViewActivity extends BaseDrawerActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static long lastClickTime;
    private static long lastSwitchTime;

    /**
     * Fish-eye mount buttons for ceiling, wall and flat; updateFishEyeMountSelection marks one of
     * them as selected. Whether the wall button is selected decides which display bar the
     * display-mode tab shows.
     */
    @BindView(R.id.iv_ceiling_operate)
    ImageView mIvFishEyeCeiling;
    @BindView(R.id.iv_wall_operate)
    ImageView mIvFishEyeWall;
    @BindView(R.id.iv_flat_operate)
    ImageView mIvFishEyeFlat;

    /**
     * Fish-eye display layout buttons. Each click branch reads the selected state of its button to
     * skip sending a mode the play view already has.
     */
    @BindView(R.id.iv_1O_operate)
    ImageView mIvFishEye1O;
    @BindView(R.id.iv_1P_operate)
    ImageView mIvFishEye1P;
    @BindView(R.id.iv_1P1R_operate)
    ImageView mIvFishEye1P1R;
    @BindView(R.id.iv_1P4R_operate)
    ImageView mIvFishEye1P4R;
    @BindView(R.id.iv_1P_wall_operate)
    ImageView mIvFishEye1PWall;
    @BindView(R.id.iv_1P1R_wall_operate)
    ImageView mIvFishEye1P1RWall;
    @BindView(R.id.iv_1P4R_wall_operate)
    ImageView mIvFishEye1P4RWall;
    @BindView(R.id.iv_1O8R_operate)
    ImageView mIvFishEye1O8R;
    @BindView(R.id.iv_1O3R_operate)
    ImageView mIvFishEye1O3R;
    @BindView(R.id.iv_1P6R_operate)
    ImageView mIvFishEye1P6R;
    @BindView(R.id.iv_2P_operate)
    ImageView mIvFishEye2P;
    @BindView(R.id.iv_4R_operate)
    ImageView mIvFishEye4R;
    /**
     * Portrait copies of the fish-eye installation and display bars. The display-mode and
     * installation-mode branches set their visibility together with the full-screen copies below.
     */
    @BindView(R.id.ll_fish_eye_installation_bar)
    LinearLayout mLlFishEyeInstallationBar;
    @BindView(R.id.ll_fish_eye_display_bar)
    LinearLayout mLlFishEyeDisplayBar;
    @BindView(R.id.ll_fish_eye_display_bar_wall)
    LinearLayout mLlFishEyeDisplayBarWall;

    /**
     * Full-screen copies of the fish-eye bars. Their visibility is always set alongside the
     * portrait bars in the same branch.
     */
    @BindView(R.id.ll_full_fish_eye_installation_bar)
    LinearLayout mLlFullFishEyeInstallationBar;
    @BindView(R.id.ll_full_fish_eye_display_bar)
    LinearLayout mLlFullFishEyeDisplayBar;
    @BindView(R.id.ll_full_fish_eye_display_bar_wall)
    LinearLayout mLlFullFishEyeDisplayBarWall;

    /**
     * Portrait PTZ white-light and cruise toggles. Their selected state is the only record of
     * whether the light or the cruise is on, and that state decides which command the next click
     * sends.
     */
    @BindView(R.id.iv_ptz_white_light)
    ImageView mIvPtzWhitLight;
    @BindView(R.id.iv_ptz_cruise)
    ImageView mIvPtzCruise;

    /**
     * Full-screen copies of the white-light and cruise toggles, flipped in step with the portrait
     * ones.
     */
    @BindView(R.id.iv_full_ptz_white_light)
    ImageView mIvFullPtzWhiteLight;
    @BindView(R.id.iv_full_ptz_cruise)
    ImageView mIvFullPtzCruise;

    /**
     * Grid layout buttons. The selected one matches the current layout, so clicking it again does
     * nothing.
     */
    @BindView(R.id.iv_view_mode_1)
    ImageView mIvViewMode1;
    @BindView(R.id.iv_view_mode_4)
    ImageView mIvViewMode4;
    @BindView(R.id.iv_view_mode_4s)
    ImageView mIvViewMode4s;
    @BindView(R.id.iv_view_mode_9)
    ImageView mIvViewMode9;
    @BindView(R.id.iv_view_mode_16)
    ImageView mIvViewMode16;

    /**
     * Bar holding the layout buttons. The layout toolbar button shows it, and the other toolbar
     * branches hide it.
     */
    @BindView(R.id.ll_mode_bar)
    LinearLayout mLlModeBar;

    /**
     * Segmented tabs that switch the fish-eye panel between the installation bar and the display
     * bar. The portrait and full-screen pairs are always checked together.
     */
    @BindView(R.id.sb_installation_mode)
    SimpleButton mSbInstallationMode;
    @BindView(R.id.sb_display_mode)
    SimpleButton mSbDisplayMode;

    @BindView(R.id.sb_full_installation_mode)
    SimpleButton mSbFullInstallationMode;
    @BindView(R.id.sb_full_display_mode)
    SimpleButton mSbFullDisplayMode;

    /**
     * Selected while the fish-eye panel is open. The other toolbar branches test it and call
     * switchFishEyeMode(false) to close the panel.
     */
    @BindView(R.id.tv_fisheye)
    TextView mTvFisheyeOperate;

    private Handler delayHandler;
    private Runnable delayTask;
    private TextView seventhOptionTitle;
    private PopupWindow codecPopup;
    private FrameLayout frameContainer;
    private LiveOverlayView dialog2;
    private TextView resolutionText;
    private TextView frameRateLabel;
    private TextView iFrameText;
    private TextView guideText;

    private TwoWayAudioAdapter audioHelper;
    private RecyclerView channelRecyclerView;
    private DevicePresetAdapter alarmOutputAdapter;
    /**
     * Source of the per-tile play views, the LiveViewInfo (device and channel ids), play and
     * record state, and the channel list. Every branch indexes it with selectedIndex.
     */
    LivePagerAdapter playController;

    private TextView mTvTitle;
    private int savedViewMode;
    private OrientationEventListener orientationListener;
    /**
     * Current pager page. Play-all sets it back to 0 together with selectedIndex and the pager
     * position.
     */
    int currentPage = 0;

    /**
     * The numeric ids in this annotation bind each listed view to this handler, and the switch
     * below sorts the clicks by view.getId(). A case label whose id is not in the list never runs
     * unless the same view is wired to this method some other way.
     */
    @OnClick({2131296706, 2131296703, 2131296802, 2131296805, 2131296804, 2131297307, 2131296806, 2131296803,
            2131297342, 2131297344, 2131297341, 2131296726, 2131296729, 2131296728, 2131296730, 2131296727, 2131296756,
            2131296758, 2131296774, 2131296771, 2131296773, 2131296772, 2131296715, 2131296717, 2131296716, 2131296710,
            2131296718, 2131296708, 2131297271, 2131297272, 2131297270, 2131297070, 2131297067, 2131296675, 2131296807,
            2131296685, 2131296658, 2131296665, 2131296667, 2131296668, 2131296655, 2131296660, 2131296662, 2131296664,
            2131296657, 2131296659, 2131296666, 2131296669, 2131296656, 2131296661, 2131296663, 2131297069, 2131297068,
            2131296702, 2131296731, 2131296705, 2131296689, 2131296696, 2131296698, 2131296699, 2131296686, 2131296691,
            2131296693, 2131296695, 2131296688, 2131296690, 2131296697, 2131296700, 2131296687, 2131296692, 2131296694,
            2131297320, 2131297265})
    public void onViewClicked(View view) {
        // A click that ends a drag in the tile grid only stops the drag and performs no button
        // action.
        if (playController.dragView.getIsDrag()) {
            playController.dragView.stopDrag();
            return;
        }
        // Clicks that arrive while the drag animation is running are dropped, so the grid cannot
        // change under it.
        if (playController.dragView.getIsAnimatorRunning()) {
            return;
        }
        // Restart the auto-hide timer while the controls are shown
        if (mViewPager.Y()) {
            // The pending hide is removed before the new one is posted, so only one hide is ever
            // queued and each click pushes it 3000 ms further out.
            autoHideHandler.removeCallbacks(autoHideRunnable);
            autoHideHandler.postDelayed(autoHideRunnable, 3000);
        }
        switch (view.getId()) {
            // Ceiling and wall variants of the 1O button share this branch and both select
            // mIvFishEye1O. Mounting on the wall also resets the display to 1O, so the wall bar
            // reuses this state.
            case R.id.iv_1O_operate:
            case R.id.iv_full_1O_operate:
            case R.id.iv_1O_wall_operate:
            case R.id.iv_full_1O_wall_operate:
                if (!mIvFishEye1O.isSelected()) {
                    playController.getPlayView(selectedIndex).setFishEyeDisplayMode("1O");
                    updateFishEyeSelection(mIvFishEye1O);
                }
                break;
            case R.id.iv_1P_operate:
            case R.id.iv_full_1P_operate:
                if (!mIvFishEye1P.isSelected()) {
                    playController.getPlayView(selectedIndex).setFishEyeDisplayMode("1P");
                    updateFishEyeSelection(mIvFishEye1P);
                }
                break;
            case R.id.iv_1P1R_operate:
            case R.id.iv_full_1P1R_operate:
                if (!mIvFishEye1P1R.isSelected()) {
                    playController.getPlayView(selectedIndex).setFishEyeDisplayMode("1P1R");
                    updateFishEyeSelection(mIvFishEye1P1R);
                }
                break;
            case R.id.iv_1P4R_operate:
            case R.id.iv_full_1P4R_operate:
                if (!mIvFishEye1P4R.isSelected()) {
                    playController.getPlayView(selectedIndex).setFishEyeDisplayMode("1P4R");
                    updateFishEyeSelection(mIvFishEye1P4R);
                }
                break;
            // On a wall mount the single-view mode is sent as "1W", but the selection is kept on
            // mIvFishEye1PWall.
            case R.id.iv_1P_wall_operate:
            case R.id.iv_full_1P_wall_operate:
                if (!mIvFishEye1PWall.isSelected()) {
                    playController.getPlayView(selectedIndex).setFishEyeDisplayMode("1W");
                    updateFishEyeSelection(mIvFishEye1PWall);
                }
                break;
            case R.id.iv_1P1R_wall_operate:
            case R.id.iv_full_1P1R_wall_operate:
                if (!mIvFishEye1P1RWall.isSelected()) {
                    // The wall 1P1R layout has a vertical and a horizontal form, chosen from the
                    // orientation at the moment of the click. Rotating the screen afterwards does
                    // not resend it here.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        playController.getPlayView(selectedIndex).setFishEyeDisplayMode("1W1R_V");
                    } else {
                        playController.getPlayView(selectedIndex).setFishEyeDisplayMode("1W1R_H");
                    }
                    updateFishEyeSelection(mIvFishEye1P1RWall);

                }
                break;
            case R.id.iv_1P4R_wall_operate:
            case R.id.iv_full_1P4R_wall_operate:
                if (!mIvFishEye1P4RWall.isSelected()) {
                    // Same orientation choice as above, for the wall 1P4R layout.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        playController.getPlayView(selectedIndex).setFishEyeDisplayMode("1W4R_V");
                    } else {
                        playController.getPlayView(selectedIndex).setFishEyeDisplayMode("1W4R_H");
                    }
                    updateFishEyeSelection(mIvFishEye1P4RWall);

                }
                break;
            case R.id.iv_1O8R_operate:
            case R.id.iv_full_1O8R_operate:
                if (!mIvFishEye1O8R.isSelected()) {
                    playController.getPlayView(selectedIndex).setFishEyeDisplayMode("1O8R");
                    updateFishEyeSelection(mIvFishEye1O8R);
                }
                break;
            // The 1O3R and 4R branches also take the wall ids and mark the shared ceiling-bar
            // buttons, so there are no separate wall ImageViews for these modes.
            case R.id.iv_1O3R_operate:
            case R.id.iv_full_1O3R_operate:
            case R.id.iv_1O3R_wall_operate:
            case R.id.iv_full_1O3R_wall_operate:
                if (!mIvFishEye1O3R.isSelected()) {
                    playController.getPlayView(selectedIndex).setFishEyeDisplayMode("1O3R");
                    updateFishEyeSelection(mIvFishEye1O3R);
                }
                break;
            case R.id.iv_1P6R_operate:
            case R.id.iv_full_1P6R_operate:
                if (!mIvFishEye1P6R.isSelected()) {
                    playController.getPlayView(selectedIndex).setFishEyeDisplayMode("1P6R");
                    updateFishEyeSelection(mIvFishEye1P6R);
                }
                break;
            case R.id.iv_2P_operate:
            case R.id.iv_full_2P_operate:
                if (!mIvFishEye2P.isSelected()) {
                    playController.getPlayView(selectedIndex).setFishEyeDisplayMode("2P");
                    updateFishEyeSelection(mIvFishEye2P);
                }
                break;
            case R.id.iv_4R_operate:
            case R.id.iv_full_4R_operate:
            case R.id.iv_4R_wall_operate:
            case R.id.iv_full_4R_wall_operate:
                if (!mIvFishEye4R.isSelected()) {
                    playController.getPlayView(selectedIndex).setFishEyeDisplayMode("4R");
                    updateFishEyeSelection(mIvFishEye4R);
                }
                break;
            // Switches the panel to display layouts. If the wall mount is selected the wall bar is
            // shown, otherwise the standard bar. The portrait and full-screen bars are set the
            // same way, so rotating shows the same bar.
            case R.id.sb_display_mode:
            case R.id.sb_full_display_mode:
                mSbInstallationMode.setChecked(false);
                mSbFullInstallationMode.setChecked(false);
                mSbDisplayMode.setChecked(true);
                mSbFullDisplayMode.setChecked(true);
                mLlFishEyeInstallationBar.setVisibility(View.GONE);
                mLlFullFishEyeInstallationBar.setVisibility(View.GONE);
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
            // Switches the panel to mount choices and hides all four display bars, whatever the
            // mount.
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
            // Changing the mount sends install mode 2 and then forces display mode "1O", because
            // the previous layout may not exist for the new mount. Both selections are then
            // updated to match what was sent.
            case R.id.iv_wall_operate:
            case R.id.iv_full_wall_operate:
                if (!mIvFishEyeWall.isSelected()) {
                    playController.getPlayView(selectedIndex).setFishEyeInstallMode(2);
                    playController.getPlayView(selectedIndex).setFishEyeDisplayMode("1O");
                    updateFishEyeMountSelection(mIvFishEyeWall);
                    updateFishEyeSelection(mIvFishEye1O);
                }
                break;
            // Ceiling mount sends install mode 0, and then display mode "1O" as for the wall
            // branch.
            case R.id.iv_ceiling_operate:
            case R.id.iv_full_ceiling_operate:
                if (!mIvFishEyeCeiling.isSelected()) {
                    playController.getPlayView(selectedIndex).setFishEyeInstallMode(0);
                    playController.getPlayView(selectedIndex).setFishEyeDisplayMode("1O");
                    updateFishEyeMountSelection(mIvFishEyeCeiling);
                    updateFishEyeSelection(mIvFishEye1O);
                }
                break;
            // Flat mount sends install mode 1, and then display mode "1O" as for the wall branch.
            case R.id.iv_flat_operate:
            case R.id.iv_full_flat_operate:
                if (!mIvFishEyeFlat.isSelected()) {
                    playController.getPlayView(selectedIndex).setFishEyeInstallMode(1);
                    playController.getPlayView(selectedIndex).setFishEyeDisplayMode("1O");
                    updateFishEyeMountSelection(mIvFishEyeFlat);
                    updateFishEyeSelection(mIvFishEye1O);
                }
                break;
            // Each layout button clears the stored playing index through FavoriteMagDao before
            // switching layouts. The value passed to updateViewModeUi is the one listed in each
            // branch (3, 4, 5, 9 or 16).
            case R.id.iv_view_mode_1:
            case R.id.iv_full_view_mode_1:
                if (!mIvViewMode1.isSelected()) {
                    FavoriteMagDao.cleanPlayingIndex();
                    updateViewModeUi(3);
                }
                break;
            case R.id.iv_view_mode_4:
            case R.id.iv_full_view_mode_4:
                if (!mIvViewMode4.isSelected()) {
                    FavoriteMagDao.cleanPlayingIndex();
                    updateViewModeUi(4);
                }
                break;
            case R.id.iv_view_mode_4s:
            case R.id.iv_full_view_mode_4s:
                if (!mIvViewMode4s.isSelected()) {
                    FavoriteMagDao.cleanPlayingIndex();
                    updateViewModeUi(5);
                }
                break;
            case R.id.iv_view_mode_9:
            case R.id.iv_full_view_mode_9:
                if (!mIvViewMode9.isSelected()) {
                    FavoriteMagDao.cleanPlayingIndex();
                    updateViewModeUi(9);
                }

                break;
            case R.id.iv_view_mode_16:
            case R.id.iv_full_view_mode_16:
                if (!mIvViewMode16.isSelected()) {
                    FavoriteMagDao.cleanPlayingIndex();
                    updateViewModeUi(16);
                }
                break;
            // Saves a PTZ preset numbered by currentViewMode. The device must exist and have
            // permission bit 0x40. Because the masked value is either 0 or 0x40, the "<= 0" test
            // means the bit is clear.
            case R.id.iv_ptz_preset_set:
            case R.id.iv_full_ptz_preset_set: {
                Device device = DeviceMagDao.getDevice(playController.getLiveViewInfo(selectedIndex).getDevId());
                if (device == null) return;
                if ((device.getPermission() & 0x40) <= 0) {
                    ToastUtils.show(R.string.channel_manager_limited);
                    return;
                }
                LiveViewInfo item = playController.getLiveViewInfo(selectedIndex);
                // The blocked preset numbers depend on the limit type. With type 1, numbers 34 to
                // 51 are refused; with any other type, 34 to 49. For example, preset 50 is refused
                // under type 1 but allowed otherwise.
                if (DeviceHelper.getInstance().getPresetLimitType(item.getDevId(), item.getChanId()) == 1) {
                    if (currentViewMode > 33 && currentViewMode < 52) {
                        ToastUtils.show(R.string.can_not_edit_or_delete_presets_33_52);
                        return;
                    }
                } else {
                    if (currentViewMode > 33 && currentViewMode < 50) {
                        ToastUtils.show(R.string.can_not_edit_or_delete_presets_33_50);
                        return;
                    }
                }
                // Saves the preset under the name "Preset N" built from currentViewMode, so preset
                // 5 is named "Preset 5".
                DeviceHelper.getInstance().setPreset(item.getDevId(), item.getChanId(), currentViewMode, "Preset " + currentViewMode);
                break;
            }
            // Calling a preset needs only permission bit 2 and has no reserved-number check. Any
            // currentViewMode is sent as it is.
            case R.id.iv_ptz_preset_call:
            case R.id.iv_full_ptz_preset_call: {
                Device device = DeviceMagDao.getDevice(playController.getLiveViewInfo(selectedIndex).getDevId());
                if (device == null) return;
                if ((device.getPermission() & 2) <= 0) {
                    ToastUtils.show(R.string.channel_manager_limited);
                    return;
                }
                LiveViewInfo item = playController.getLiveViewInfo(selectedIndex);
                DeviceHelper.getInstance().callPreset(item.getDevId(), item.getChanId(), currentViewMode);
                break;
            }
            // Deleting a preset applies the same permission bit 0x40 and the same reserved ranges
            // as saving, so a preset that cannot be saved here cannot be deleted here either.
            case R.id.iv_ptz_preset_del:
            case R.id.iv_full_ptz_preset_del: {
                Device device = DeviceMagDao.getDevice(playController.getLiveViewInfo(selectedIndex).getDevId());
                if (device == null) return;
                if ((device.getPermission() & 0x40) <= 0) {
                    ToastUtils.show(R.string.channel_manager_limited);
                    return;
                }
                LiveViewInfo item = playController.getLiveViewInfo(selectedIndex);
                if (DeviceHelper.getInstance().getPresetLimitType(item.getDevId(), item.getChanId()) == 1) {
                    if (currentViewMode > 33 && currentViewMode < 52) {
                        ToastUtils.show(R.string.can_not_edit_or_delete_presets_33_52);
                        return;
                    }
                } else {
                    if (currentViewMode > 33 && currentViewMode < 50) {
                        ToastUtils.show(R.string.can_not_edit_or_delete_presets_33_50);
                        return;
                    }
                }
                DeviceHelper.getInstance().deletePreset(item.getDevId(), item.getChanId(), currentViewMode);
                break;
            }
            // The white light needs permission bit 2. The portrait button's selected state decides
            // the direction: both icons, the play view overlay and the device command all change
            // together.
            case R.id.iv_ptz_white_light:
            case R.id.iv_full_ptz_white_light: {
                Device device = DeviceMagDao.getDevice(playController.getLiveViewInfo(selectedIndex).getDevId());
                if (device == null) return;
                if ((device.getPermission() & 2) <= 0) {
                    ToastUtils.show(R.string.channel_manager_limited);
                    return;
                }
                LiveViewInfo item = playController.getLiveViewInfo(selectedIndex);
                if (mIvPtzWhitLight.isSelected()) {
                    mIvPtzWhitLight.setSelected(false);
                    mIvFullPtzWhiteLight.setSelected(false);
                    playController.getPlayView(selectedIndex).setPtzWhiteLightOff();
                    DeviceHelper.getInstance().whiteLightOff(item.getDevId(), item.getChanId());
                } else {
                    mIvPtzWhitLight.setSelected(true);
                    mIvFullPtzWhiteLight.setSelected(true);
                    playController.getPlayView(selectedIndex).setPtzWhiteLightOn();
                    DeviceHelper.getInstance().whiteLightOn(item.getDevId(), item.getChanId());
                }
                break;
            }
            // Cruise needs permission bit 2 and toggles the same way as the white light, without
            // touching the play view.
            case R.id.iv_ptz_cruise:
            case R.id.iv_full_ptz_cruise: {
                Device dev = DeviceMagDao.getDevice(playController.getLiveViewInfo(selectedIndex).getDevId());
                if (dev == null) return;
                if ((dev.getPermission() & 2) <= 0) {
                    ToastUtils.show(R.string.channel_manager_limited);
                    return;
                }
                LiveViewInfo info = playController.getLiveViewInfo(selectedIndex);
                if (mIvPtzCruise.isSelected()) {
                    mIvPtzCruise.setSelected(false);
                    mIvFullPtzCruise.setSelected(false);
                    DeviceHelper.getInstance().stopCruise(info.getDevId(), info.getChanId());
                } else {
                    mIvPtzCruise.setSelected(true);
                    mIvFullPtzCruise.setSelected(true);
                    DeviceHelper.getInstance().startCruise(info.getDevId(), info.getChanId());
                }
                break;
            }
            // The screen-lock button has no permission or selection guards.
            case R.id.iv_player_lock:
                toggleScreenLock();
                break;
            // Closes the layout bar, the quality panel and the fish-eye panel before acting on
            // PTZ.
            case R.id.tv_ptz_operate:
            case R.id.tv_full_ptz_operate:
                LogUtils.d("[LiveViewActivity] click ptz");
                if (mTvLayoutOperate.isSelected()) {
                    mTvLayoutOperate.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                }
                if (mTvQualityOperate.isSelected()) {
                    toggleQualityPanel(false);
                }
                if (mTvFisheyeOperate.isSelected()) {
                    switchFishEyeMode(false);
                }
                // If PTZ mode is already on, this click turns it off. togglePtzMode(-1, 0) is the
                // call every other branch uses to close PTZ mode.
                if (mTvPtzOperate.isSelected()) {
                    togglePtzMode(-1, 0);
                } else {
                    // Opening PTZ needs a valid tile that is playing. This branch only shows the
                    // wait dialog and requests PTZ info for the tile's device and channel; it does
                    // not switch PTZ mode on itself.
                    if (isCurrentItemInvalid()) {
                        return;
                    }
                    if (!playController.isPlaying(selectedIndex)) {
                        ToastUtils.show(R.string.live_play_failed);
                        return;
                    }
                    showUpdateWaitDialog();
                    LiveViewInfo liveViewInfo = playController.getLiveViewInfo(selectedIndex);
                    DeviceHelper.getInstance().requestPtzInfo(liveViewInfo.getDevId(), liveViewInfo.getChanId());
                }
                break;
            // Leaving full screen restores the normal toolbars.
            case R.id.iv_full_nav_back:
                restoreToolbars();
                break;
            // Closes the layout bar, the quality panel and PTZ mode first. The fish-eye panel is
            // then toggled only when the selected tile is valid; for an invalid tile the other
            // panels are still closed.
            case R.id.tv_full_fisheye:
            case R.id.tv_fisheye:
                LogUtils.d("[LiveViewActivity] click fisheye");
                if (mTvLayoutOperate.isSelected()) {
                    mTvLayoutOperate.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                }
                if (mTvQualityOperate.isSelected()) {
                    toggleQualityPanel(false);
                }
                if (mTvPtzOperate.isSelected()) {
                    togglePtzMode(-1, 0);
                }
                if (isCurrentItemInvalid()) {
                    return;
                }
                switchFishEyeMode(!mTvFisheyeOperate.isSelected());
                break;
            // Opens the side drawer from the start edge.
            case R.id.iv_full_left_menu:
                mDrawerLayout.J(Gravity.START);
                break;
            // Closes the other panels and then toggles the layout bar with the layout button's
            // selected state. The quality panel is not opened from here.
            case R.id.tv_layout_operate:
                LogUtils.d("[LiveViewActivity] click layout");
                if (mTvQualityOperate.isSelected()) {
                    toggleQualityPanel(false);
                }
                if (mTvPtzOperate.isSelected()) {
                    togglePtzMode(-1, 0);
                }
                if (mTvFisheyeOperate.isSelected()) {
                    switchFishEyeMode(false);
                }
                if (mTvLayoutOperate.isSelected()) {
                    mTvLayoutOperate.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                } else {
                    mTvLayoutOperate.setSelected(true);
                    mLlModeBar.setVisibility(View.VISIBLE);
                }
                break;
            // Opens the channel picker with the current channel list. Fast double taps are ignored
            // so two pickers cannot open.
            case R.id.iv_full_channel:
                if (ScreenUtils.isFastDoubleClick()) {
                    return;
                }
                LiveChannelActivity.start(this, 517, playController.getChannelList(), false);
                break;
            // Start-all and stop-all toggle. It is ignored during rapid clicks, while an earlier
            // stop is still pending, and when there are no tiles to play.
            case R.id.tv_play_operate:
            case R.id.tv_full_play_operate:
                if (ScreenUtils.isFastClick() || stopPending) {
                    return;
                }
                if (!playController.hasPlayItems()) {
                    return;
                }
                if (mTvLayoutOperate.isSelected()) {
                    mTvLayoutOperate.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                }
                if (mTvPtzOperate.isSelected()) {
                    togglePtzMode(-1, 0);
                }
                if (mTvFisheyeOperate.isSelected()) {
                    switchFishEyeMode(false);
                }
                // The play button's selected state means everything is playing. Stopping updates
                // both buttons and their labels, clears the play-all flag in PlayerManager and
                // here, and stops all tiles.
                if (mTvPlayOperate.isSelected()) {
                    LogUtils.d("[LiveViewActivity] stop all");
                    mTvPlayOperate.setSelected(false);
                    mTvFullPlayOperate.setSelected(false);
                    mTvPlayOperate.setText(getString(R.string.startAll));
                    mTvFullPlayOperate.setText(getString(R.string.startAll));
                    PlayerManager.getInstance().setPlayAll(false);
                    allPlaying = false;
                    stopAllPlay();
                    // When the play mode is 1, stopPending is set as the mode returns to 0. New
                    // start/stop clicks are refused until the flag is cleared.
                    if (playController.getPlayMode() == 1) {
                        stopPending = true;
                        playController.setPlayMode(0);

                    }
                    // Talkback is stopped while holding talkLock, so it cannot overlap another
                    // path that takes the same lock.
                    talkLock.lock();
                    stopTalk();
                    talkLock.unlock();
                    // Clears the saved playing list, so nothing is listed as playing after a
                    // stop-all.
                    NetworkPrefs.savePlayingList(null);
                } else {
                    LogUtils.d("[LiveViewActivity] play all");
                    // Play-all always starts from the first page. It moves the pager without
                    // animation and resets both page guides to "1/count", for example "1/3" with
                    // three pages.
                    if (currentPage != 0) {
                        currentPage = 0;
                        selectedIndex = 0;
                        mViewPager.setCurrentItem(0, false);
                        mTvPageGuide.setText("1/" + playController.getCount());
                        mTvFullPageGuide.setText("1/" + playController.getCount());
                    }
                    // The play button is not set as selected here; this branch only calls
                    // connectOfflineDevices.
                    connectOfflineDevices();
                }
                // Posted after both start and stop so that listeners can react either way.
                EventBus.getDefault().post(new LiveItemEvent(465, 0));
                break;
            // Quality panel. Returns at once when no tile is selected (-1), before any other panel
            // is closed.
            case R.id.tv_quality_operate:
            case R.id.tv_full_quality_operate:
                LogUtils.d("[LiveViewActivity] click stream operate");
                if (selectedIndex == -1) return;
                if (mTvLayoutOperate.isSelected()) {
                    mTvLayoutOperate.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                }
                if (mTvPtzOperate.isSelected()) {
                    togglePtzMode(-1, 0);
                }
                if (mTvFisheyeOperate.isSelected()) {
                    switchFishEyeMode(false);
                }
                if (mTvQualityOperate.isSelected()) {
                    toggleQualityPanel(false);
                } else {
                    if (isCurrentItemInvalid()) {
                        return;
                    }
                    Device device1 = DeviceMagDao.getDevice(playController.getLiveViewInfo(selectedIndex).getDevId());
                    if (device1 == null) return;
                    // IPC P2P devices are refused when isIPCVersionHighThan75 returns 0 for their
                    // version string, and the panel stays closed.
                    if (DeviceMagDao.isIpcP2pDevice(device1.getType()) && MsNdkCtrl.isIPCVersionHighThan75(device1.getVersion()) == 0) {
                        ToastUtils.show(R.string.device_not_support_function);
                        return;
                    }
                    toggleQualityPanel(true);
                }
                break;
            // Closes every other panel and then toggles zoom. There are no tile, playing or
            // permission checks.
            case R.id.tv_zoom_operate:
            case R.id.tv_full_zoom_operate:
                LogUtils.d("[LiveViewActivity] click zoom");
                if (mTvLayoutOperate.isSelected()) {
                    mTvLayoutOperate.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                }
                if (mTvQualityOperate.isSelected()) {
                    toggleQualityPanel(false);
                }
                if (mTvPtzOperate.isSelected()) {
                    togglePtzMode(-1, 0);
                }
                if (mTvFisheyeOperate.isSelected()) {
                    switchFishEyeMode(false);
                }
                toggleZoom();
                break;
            // Alarm output needs a valid, playing tile. It shows the wait dialog and requests the
            // outputs for the whole device, with no channel id.
            case R.id.tv_alarm_out:
            case R.id.tv_full_alarm_out:
                LogUtils.d("[LiveViewActivity] click alarm output");
                if (mTvLayoutOperate.isSelected()) {
                    mTvLayoutOperate.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                }
                if (mTvQualityOperate.isSelected()) {
                    toggleQualityPanel(false);
                }
                if (mTvPtzOperate.isSelected()) {
                    togglePtzMode(-1, 0);
                }
                if (mTvFisheyeOperate.isSelected()) {
                    switchFishEyeMode(false);
                }
                if (isCurrentItemInvalid()) {
                    return;
                }
                if (!playController.isPlaying(selectedIndex)) {
                    ToastUtils.show(R.string.live_play_failed);
                    return;
                }
                showUpdateWaitDialog();
                DeviceHelper.getInstance().requestAlarmOutputs(playController.getLiveViewInfo(selectedIndex).getDevId());
                break;
            // Snapshot needs permission bit 8 and a free-space value of at least 0.1 from
            // StorageUtils.
            case R.id.tv_capture_operate:
            case R.id.tv_full_capture_operate:
                LogUtils.d("[LiveViewActivity] click capture");
                if (isCurrentItemInvalid()) {
                    return;
                }
                Device device2 = DeviceMagDao.getDevice(playController.getLiveViewInfo(selectedIndex).getDevId());
                if (device2 == null) return;
                if ((device2.getPermission() & 8) <= 0) {
                    ToastUtils.show(R.string.channel_manager_limited);
                    return;
                }
                if (StorageUtils.getFreeSpace(this) < 0.1) {
                    ToastUtils.show(R.string.memory_is_full_to_operated);
                    return;
                }
                // Below Android Q the app must hold WRITE_EXTERNAL_STORAGE. From Q on this check
                // is skipped and the snapshot proceeds directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        RxPermissions rxPermissions = new RxPermissions(this);
                        // The permission result arrives later, so the branch returns at once.
                        // Inside the callback the snapshot is taken only if permission was granted
                        // and playback is still marked as running at that moment.
                        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(aBoolean -> {
                            if (aBoolean) {
                                if (mTvPlayOperate.isSelected()) {
                                    saveSnapshot();
                                }
                            }
                            if (!aBoolean) {
                                ToastUtils.show(R.string.system_permission_is_not_enabled);
                            }
                        });
                        return;
                    }
                }
                // When permission is already in place, the snapshot is saved only while the play
                // button is selected; otherwise nothing happens and no message is shown.
                if (mTvPlayOperate.isSelected()) {
                    saveSnapshot();
                }
                break;
            // Quick playback checks permission bit 0x20 in one of two places. IPC devices use the
            // device mask. Other devices use the IpCamera row for the tile's device and channel,
            // and if that row is missing the click returns silently.
            case R.id.tv_quick_playback:
            case R.id.tv_full_quick_playback:
                LogUtils.d("[LiveViewActivity] quick playback");
                if (isCurrentItemInvalid()) {
                    return;
                }
                int devId = playController.getLiveViewInfo(selectedIndex).getDevId();
                int chanId = playController.getLiveViewInfo(selectedIndex).getChanId();
                Device device3 = DeviceMagDao.getDevice(devId);
                if (device3 == null) return;
                if (DeviceMagDao.isIpcDevice(device3.getType())) {
                    if ((device3.getPermission() & 0x20) <= 0) {
                        ToastUtils.show(R.string.channel_manager_limited);
                        return;
                    }
                } else {
                    IpCamera ipCamera = IpCameraMagDao.getIpCamera(devId, chanId);
                    if (ipCamera == null) return;
                    if ((ipCamera.getPermission() & 0x20) <= 0) {
                        ToastUtils.show(R.string.channel_manager_limited);
                        return;
                    }
                }
                // The request is sent with the device id only, after the wait dialog is shown.
                showUpdateWaitDialog();
                DeviceHelper.getInstance().requestQuickPlayback(device3.getId());
                break;
            // Recording needs a valid, playing tile and permission bit 4.
            case R.id.tv_record_operate:
            case R.id.tv_full_record_operate:
                LogUtils.d("[LiveViewActivity] click record");
                if (isCurrentItemInvalid()) {
                    return;
                }
                if (!playController.isPlaying(selectedIndex)) {
                    ToastUtils.show(R.string.live_play_failed);
                    return;
                }
                Device device4 = DeviceMagDao.getDevice(playController.getLiveViewInfo(selectedIndex).getDevId());
                if (device4 == null) return;
                if ((device4.getPermission() & 4) <= 0) {
                    ToastUtils.show(R.string.channel_manager_limited);
                    return;
                }
                // Both record buttons are set from the current recording state before the record
                // toggle itself runs, so they show the state the toggle is expected to reach.
                if (playController.isRecording(selectedIndex)) {
                    mTvRecordOperate.setSelected(false);
                    mTvFullRecordOperate.setSelected(false);
                } else {
                    // Free space is checked only when starting a recording; stopping needs no
                    // space.
                    if (StorageUtils.getFreeSpace(this) < 0.1) {
                        ToastUtils.show(R.string.memory_is_full_to_operated);
                        return;
                    }
                    mTvRecordOperate.setSelected(true);
                    mTvFullRecordOperate.setSelected(true);
                }
                // Same pre-Q write-permission handling as the snapshot. The record toggle runs in
                // the callback only if permission was granted and playback is still selected.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        RxPermissions rxPermissions = new RxPermissions(this);
                        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(aBoolean -> {
                            if (aBoolean) {
                                if (mTvPlayOperate.isSelected()) {
                                    SystemInfoUtils.prepare(this);
                                    playController.toggleRecord(selectedIndex);
                                }
                            }
                            if (!aBoolean) {
                                ToastUtils.show(R.string.system_permission_is_not_enabled);
                            }
                        });
                        return;
                    }
                }
                // SystemInfoUtils.prepare runs before every record toggle, both here and in the
                // permission callback.
                if (mTvPlayOperate.isSelected()) {
                    SystemInfoUtils.prepare(this);
                    playController.toggleRecord(selectedIndex);
                }
                break;
            // Sound needs permission bit 0x80 on the selected tile's device.
            case R.id.tv_sound_operate:
            case R.id.tv_full_sound_operate:
                LogUtils.d("[LiveViewActivity] click sound");
                if (isCurrentItemInvalid()) {
                    return;
                }
                Device device5 = DeviceMagDao.getDevice(playController.getLiveViewInfo(selectedIndex).getDevId());
                if (device5 == null) return;
                if ((device5.getPermission() & 0x80) <= 0) {
                    ToastUtils.show(R.string.channel_manager_limited);
                    return;
                }
                onSoundClicked();
                break;
            // The main stream needs a selected tile, and switchStreamType(0) does the switch.
            case R.id.tv_stream_main:
            case R.id.tv_full_stream_main:
                if (selectedIndex == -1) {
                    return;
                }
                switchStreamType(0);
                break;
            case R.id.tv_stream_sub:
            case R.id.tv_full_stream_sub:
                // The sub-stream is refused when the selected play view reports a supported stream
                // type of 0. With no tile selected (-1) this check is skipped and
                // switchStreamType(1) is still called.
                if (selectedIndex != -1
                        && playController.getPlayView(selectedIndex).getSupStreamType() == 0) {
                    ToastUtils.show(R.string.device_not_support_substream);
                    return;
                }
                switchStreamType(1);
                break;

            // Stream settings need a selected, playing tile and permission bit 1.
            case R.id.tv_stream_config:
            case R.id.tv_full_stream_config:
                if (selectedIndex == -1) return;
                if (!playController.isPlaying(selectedIndex)) {
                    ToastUtils.show(R.string.live_play_failed);
                    return;
                }
                Device device6 = DeviceMagDao.getDevice(playController.getLiveViewInfo(selectedIndex).getDevId());
                if (device6 == null) return;
                if ((device6.getPermission() & 1) <= 0) {
                    ToastUtils.show(R.string.channel_manager_limited);
                    return;
                }
                // streamParam is set to null before the wait dialog is shown and the stream config
                // for the tile's LiveViewInfo is requested.
                streamParam = null;
                showUpdateWaitDialog();
                DeviceHelper.getInstance().requestStreamConfig(playController.getLiveViewInfo(selectedIndex));
                break;
            // Talkback closes only the layout bar and the quality panel. PTZ and fish-eye stay as
            // they are. The tile at selectedIndex is read without an isCurrentItemInvalid check.
            case R.id.tv_talk_operate:
            case R.id.tv_full_talk_operate: {
                LogUtils.d("[LiveViewActivity] click talkback");
                if (mTvLayoutOperate.isSelected()) {
                    mTvLayoutOperate.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                }
                if (mTvQualityOperate.isSelected()) {
                    toggleQualityPanel(false);
                }
                // Talkback needs permission bit 0x100.
                Device device7 = DeviceMagDao.getDevice(playController.getLiveViewInfo(selectedIndex).getDevId());
                if (device7 == null) return;
                if ((device7.getPermission() & 0x100) <= 0) {
                    ToastUtils.show(R.string.channel_manager_limited);
                    return;
                }
                // RECORD_AUDIO is requested on every click, and onTalkClicked runs only when the
                // result is true. If the permission was already granted, RxPermissions emits true
                // without prompting.
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(aBoolean -> {
                    if (aBoolean) {
                        onTalkClicked();
                    } else {
                        ToastUtils.show(R.string.microphone_permission_is_disabled);
                    }
                });
                break;
            }
            // Favorites closes all four panels before showing the favorites popup, so the popup
            // never opens over another panel.
            case R.id.tv_favorites_operate:
            case R.id.tv_full_favorites_operate:
                LogUtils.d("[LiveViewActivity] click favorites");
                if (mTvLayoutOperate.isSelected()) {
                    mTvLayoutOperate.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                }
                if (mTvQualityOperate.isSelected()) {
                    toggleQualityPanel(false);
                }
                if (mTvPtzOperate.isSelected()) {
                    togglePtzMode(-1, 0);
                }
                if (mTvFisheyeOperate.isSelected()) {
                    switchFishEyeMode(false);
                }
                showFavoritePopup();
                break;
        }
    }
}
