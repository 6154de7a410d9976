package com.dalverix.mvms.ui.live;

import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import butterknife.BindView;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewGroup2;
import com.dalverix.mvms.player.PlayerManager;
import com.dalverix.mvms.player.StopPlayEvent;
import com.dalverix.mvms.player.StreamSwitchEvent;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.utils.DeviceHelper;
import com.dalverix.mvms.utils.UseDataHelper;
import com.dalverix.mvms.utils.ToastUtils;
import com.dalverix.mvms.utils.ScreenUtils;
import com.dalverix.mvms.utils.CodecHelper;
import com.dalverix.mvms.utils.LogUtils;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.LiveOverlayView;
import com.dalverix.mvms.widget.SimpleButton;
import com.dalverix.mvms.widget.live.LiveViewItem;

import org.greenrobot.eventbus.EventBus;

/**
 * Listens for clicks and check changes itself. Many bound views below come in pairs, one in the
 * normal toolbar and one Full variant in the full-screen overlay, and the handlers update both.
 */
public class LiveViewActivity extends BaseDrawerActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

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
    @BindView(R.id.ll_full_fish_eye_bar)
    LinearLayout mLlFullFishEyeBar;
    @BindView(R.id.ll_full_mode_bar)
    LinearLayout mLlFullModeBar;
    @BindView(R.id.ll_full_bottom_bar)
    LinearLayout mLlFullBottomBar;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    @BindView(R.id.tv_full_stream_main)
    TextView mTvFullStreamMain;
    @BindView(R.id.tv_full_stream_sub)
    TextView mTvFullStreamSub;
    @BindView(R.id.iv_view_mode_1)
    ImageView mIvViewMode1;
    @BindView(R.id.iv_view_mode_4s)
    ImageView mIvViewMode4s;
    @BindView(R.id.iv_view_mode_4)
    ImageView mIvViewMode4;
    @BindView(R.id.iv_view_mode_9)
    ImageView mIvViewMode9;
    @BindView(R.id.iv_view_mode_16)
    ImageView mIvViewMode16;
    @BindView(R.id.iv_player_lock)
    ImageView mIvPlayerLock;
    @BindView(R.id.iv_full_ptz_focus_add)
    ImageView mIvFullPtzFocusAdd;
    @BindView(R.id.iv_full_ptz_focus_sub)
    ImageView mIvFullPtzFocusSub;
    @BindView(R.id.iv_full_ptz_iris_add)
    ImageView mIvFullPtzIrisAdd;
    @BindView(R.id.iv_full_ptz_iris_sub)
    ImageView mIvFullPtzIrisSub;
    @BindView(R.id.iv_full_ptz_preset_call)
    ImageView mIvFullPtzPresetCall;
    @BindView(R.id.ll_fish_eye_bar)
    LinearLayout mLlFishEyeBar;
    @BindView(R.id.tv_layout_operate)
    TextView mTvLayoutOperate;
    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;
    @BindView(R.id.tv_play_operate)
    TextView mTvPlayOperate;
    @BindView(R.id.tv_stream_main)
    TextView mTvStreamMain;
    @BindView(R.id.tv_stream_sub)
    TextView mTvStreamSub;
    @BindView(R.id.tv_fisheye)
    TextView mTvFisheyeOperate;
    @BindView(R.id.tv_zoom_operate)
    TextView mTvZoomOperate;
    @BindView(R.id.iv_full_ptz_cruise)
    ImageView mIvFullPtzCruise;
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;

    private LiveOverlayView dialog2;
    private TextView fifthOptionText;
    private TextView iFrameText;
    private FrameLayout fifthOptionLayout;
    private SimpleButton btnFullScreenOperate;
    private SimpleButton sbTertiary;
    EditText etInput;
    private OrientationEventListener orientationListener;
    private int currentOrientation;
    /**
     * Owns the grid of LiveViewItem tiles; handlers here read or change a tile's state through it
     * by index.
     */
    LiveViewGroup2 playController;

    /**
     * Page of the view pager passed to playController.setLocked when the screen lock toggles.
     */
    int currentPage = 0;

    private static long lastClickTime;

    // 当前选中的画面索引
    private int selectedIndex = -1;
    /**
     * Raised by the fish-eye and PTZ toggles when more than one tile is visible, or when a mode is
     * left while the grid isn't in single view; lowered again if the controller refuses the
     * toggle.
     */
    private boolean flagP = false;
    /**
     * The fish-eye and PTZ toggles read it to decide whether the full-screen bars must change too.
     * toggleControlsVisibility passes its negation to setControlsVisible.
     */
    private boolean flagQ = false;
    private boolean screenLocked = false;
    private boolean controlsShown = false;
    /**
     * Starts null. updateOptionSelection and showStreamParams dereference it, so it has to hold a
     * value before either runs; showStreamParams calls refreshStreamParams first.
     */
    private StreamAdapterParam streamParam = null;
    private int lastStreamType = -1;
    /**
     * Set when entering fish-eye or PTZ mode switched zoom off through toggleZoom; cleared, and
     * zoom toggled back on, when that mode is left.
     */
    private boolean flagY = false;
    private static long lastActionTime;
    /**
     * Posted on messageHandler with a 3000 ms delay by toggleControlsVisibility to hide the
     * controls again.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };
    private FrameLayout frameContainer;
    private TextView codecText;
    private TextView codecOptionTitle;
    private FrameLayout flAux2;
    private TextView guideText;
    private TextView resolutionText;
    private FrameLayout flAux3;
    private TextView frameRateLabel;
    private TextView frameRateText;
    private FrameLayout bitrateLayout2;
    private TextView bitrateLabel;
    private TextView bitRateText2;
    private FrameLayout flOverlay;
    private TextView seventhOptionTitle2;
    private TextView mTvTitle;

    /**
     * Applies a layout id of 3, 5, 4, 9 or 16. It highlights the matching icon in both toolbars,
     * swaps the layout-button drawable, stores the id, notifies the bus, hands the id to
     * playController and reapplies stream states. Any other id deselects every icon and leaves the
     * drawable as it was, but is still stored and passed on.
     */
    private void updateViewModeUi(int id) {
        LogUtils.log("[LiveViewActivity] switch live mode, mode = " + id);
        mIvViewMode1.setSelected(id == 3);
        mIvFullViewMode1.setSelected(id == 3);
        mIvViewMode4s.setSelected(id == 5);
        mIvFullViewMode4s.setSelected(id == 5);
        mIvViewMode4.setSelected(id == 4);
        mIvFullViewMode4.setSelected(id == 4);
        mIvViewMode9.setSelected(id == 9);
        mIvFullViewMode9.setSelected(id == 9);
        mIvViewMode16.setSelected(id == 16);
        mIvFullViewMode16.setSelected(id == 16);

        // Only while the play tab is selected, both guides restart at page 1 of the count the
        // controller reports, e.g. "1/4" when it reports 4.
        if (mTvPlayOperate.isSelected()) {
            mTvPageGuide.setText("1/" + playController.getPageCount());
            mTvFullPageGuide.setText("1/" + playController.getPageCount());
        }
        switch (id) {
            case 3:
                mTvLayoutOperate.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(this, R.drawable.sel_view_mode_single), null, null);
                break;
            case 5:
                mTvLayoutOperate.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(this, R.drawable.sel_view_mode_4s), null, null);
                break;
            case 4:
                mTvLayoutOperate.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(this, R.drawable.sel_view_mode_4), null, null);
                break;
            case 9:
                mTvLayoutOperate.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(this, R.drawable.sel_view_mode_9), null, null);
                break;
            case 16:
                mTvLayoutOperate.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(this, R.drawable.sel_view_mode_16), null, null);
                break;
        }
        // Stores the layout id and sends LiveItemEvent(465, 0) through the default bus's j call
        // before the controller itself switches.
        UseDataHelper.getInstance().setLiveMode(id);
        EventBus.getDefault().j(new LiveItemEvent(465, 0));
        playController.setLiveMode(id);
        // Runs after playController.setLiveMode, so it sees the controller already in the new
        // mode.
        applyStreamStates();
    }

    /**
     * Highlights one row of the stream-parameter panel from the saved selection of the main stream
     * (position 0) or the sub stream (any other position). Each row is a container plus its title
     * and value views. Indexes 1 to 4 pick the codec, resolution, frame-rate and bitrate rows, 5
     * the row holding iFrameText and 7 the row holding mTvTitle. 0, 6 or any other value clears
     * every highlight.
     */
    private void updateOptionSelection(int position) {
        int index = 0;
        if (position == 0) {
            index = streamParam.mainSelectItem;
        } else {
            index = streamParam.subSelectItem;
        }
        frameContainer.setSelected(index == 1);
        codecOptionTitle.setSelected(index == 1);
        codecText.setSelected(index == 1);
        flAux2.setSelected(index == 2);
        guideText.setSelected(index == 2);
        resolutionText.setSelected(index == 2);
        flAux3.setSelected(index == 3);
        frameRateLabel.setSelected(index == 3);
        frameRateText.setSelected(index == 3);
        bitrateLayout2.setSelected(index == 4);
        bitrateLabel.setSelected(index == 4);
        bitRateText2.setSelected(index == 4);
        fifthOptionLayout.setSelected(index == 5);
        fifthOptionText.setSelected(index == 5);
        iFrameText.setSelected(index == 5);
        flOverlay.setSelected(index == 7);
        seventhOptionTitle2.setSelected(index == 7);
        mTvTitle.setSelected(index == 7);
    }

    /**
     * Switches the selected tile to main (0) or sub (1) stream. Both tab pairs show the request
     * first. Nothing more happens if the tile already uses that stream or the tap is a fast
     * repeat.
     */
    private void switchStreamType(int flagStream) {
        mTvStreamMain.setSelected(flagStream == 0);
        mTvStreamSub.setSelected(flagStream == 1);
        mTvFullStreamMain.setSelected(flagStream == 0);
        mTvFullStreamSub.setSelected(flagStream == 1);
        LiveViewItem item = playController.getItem(selectedIndex);
        if (item.getDataInfo().getStreamType() == flagStream) {
            return;
        }

        if (ScreenUtils.isFastClick()) { // 快速点击不处理
            return;
        }
        // A getSupStreamType of 2 accepts either request; any other value must equal the request.
        // Example: support 0 with a request for 1 reselects the main tabs (flagStream != 0 is true
        // for main), clears the sub tabs and toasts that the sub stream is not open.
        int streamType = 0;
        streamType = item.getSupStreamType();
        if (streamType != 2 && streamType != flagStream) {
            mTvStreamSub.setSelected(flagStream != 1);
            mTvStreamMain.setSelected(flagStream != 0);
            mTvFullStreamSub.setSelected(flagStream != 1);
            mTvFullStreamMain.setSelected(flagStream != 0);
            ToastUtils.show(flagStream == 1 ? R.string.live_not_open_sub_stream : R.string.live_not_sup_main_stream);
            return;
        }

        // For a playing tile, the stop task for the old stream is queued ahead of any switch task
        // for the new one, then the tile is reset and given the new stream type.
        if (item.isPlaying()) {
            PlayerManager.getInstance().addTask(new StopPlayEvent(item.getDataInfo().getDevId(),
                item.getDataInfo().getChanId(), item.getIndex()));
        }
        item.resetState(); // 重置状态
        item.getDataInfo().setStreamType(flagStream);
        // The new stream is requested by device type. Devices that DeviceMagDao.isStDevice accepts
        // get a StreamSwitchEvent carrying the new type and the tile's play view. Others show
        // loading and go through DeviceHelper.requestStream. If no device is found, the tile keeps
        // its reset state and new type but nothing is requested.
        Device dev = DeviceMagDao.getDevice(item.getDataInfo().getDevId());
        if (dev != null) {
            if (DeviceMagDao.isStDevice(dev.getType())) {
                item.setPlaying(false);
                PlayerManager.getInstance().addTask(new StreamSwitchEvent(item.getDataInfo().getDevId(),
                    item.getDataInfo().getChanId(), item.getIndex(), item.getDataInfo().getStreamType()
                    , item.getPlayView()));
            } else {
                item.showLoading();
                DeviceHelper.getInstance().requestStream(item.getDataInfo().getDevId(),
                    item.getDataInfo().getChanId(), 1);
            }
        }
    }


    /**
     * @param position 0代表主码流 1代表副码流
     */
    private void showStreamParams(int position) {
        // Checks the main toggle for position 0 and the sub toggle otherwise, then reloads
        // streamParam before any of its fields are read.
        btnFullScreenOperate.setChecked(position == 0);
        sbTertiary.setChecked(position != 0);
        refreshStreamParams();
        if (position == 0) {
            codecText.setText(CodecHelper.getCodecName(streamParam.curMainCodecType));
            // Example: 0x07800438 shifts to 0x0780 = 1920 and masks to 0x0438 = 1080, shown as
            // "1920*1080". Since >> keeps the sign, a value with the top bit set would show a
            // negative width.
            int tempW = streamParam.curMainResolution;
            // 高16位为宽，低16位为高
            resolutionText.setText((tempW >> 16) + "*" + (0xffff & tempW));
            frameRateText.setText(streamParam.curMainFrameRate + "fps");
            // updateStreamInfo only learns whether the current codec type equals 1.
            updateStreamInfo(streamParam.curMainCodecType == 1);
        } else {
            int tempW = streamParam.curSubResolution;
            codecText.setText(CodecHelper.getCodecName(streamParam.curSubCodecType));
            resolutionText.setText((tempW >> 16) + "*" + (0xffff & tempW));
            frameRateText.setText(streamParam.curSubFrameRate + "fps");
            updateStreamInfo(streamParam.curSubCodecType == 1);
        }
        // The row highlight follows the same position, using the saved main or sub selection.
        updateOptionSelection(position);
    }

    /**
     * Flips the controls using flagQ as the current state. It then reads flagQ again, after
     * setControlsVisible, to decide whether to schedule autoHideRunnable 3000 ms later.
     */
    private void toggleControlsVisibility() {
        setControlsVisible(!flagQ);
        if (flagQ) {
            messageHandler.postDelayed(autoHideRunnable, 3000);
        }
    }

    /**
     * 切换鱼眼模式
     */
    private void switchFishEyeMode(boolean ok) {
        // With ok set, the toggle is refused with a play-failed toast whenever the selected tile
        // is not playing, whether turning the mode on or off; passing false skips this check.
        if (ok && !playController.isPlaying(selectedIndex)) {
            ToastUtils.show(R.string.live_play_failed);
            return;
        }

        // The target state: the opposite of what the fish-eye button shows now.
        final boolean selected = !mTvFisheyeOperate.isSelected();
        // Otherwise flagP keeps its value; it is cleared below if the controller refuses the
        // change.
        if (playController.getVisibleCount() != 1 || (!selected && !playController.isSingleView())) {
            flagP = true;
        }
        // 切换鱼眼模式
        if (playController.setFishEyeMode(selectedIndex, selected)) {
            // Views change only after playController accepts. In fish-eye mode paging is blocked
            // and the fish-eye bar replaces the page guide. In full screen the mode bar, bottom
            // bar, page guide and lock icon give way to the full-screen fish-eye bar.
            mTvFisheyeOperate.setSelected(selected);
            mViewPager.setCanScroll(!selected); // 切换播放模式是否可以滑动
            mLlFishEyeBar.setVisibility(selected ? View.VISIBLE : View.GONE);
            mTvPageGuide.setVisibility(selected ? View.GONE : View.VISIBLE);
            if (flagQ) {
                mLlFullFishEyeBar.setVisibility(selected ? View.VISIBLE : View.GONE);
                mLlFullModeBar.setVisibility(selected ? View.GONE : View.VISIBLE);
                mLlFullBottomBar.setVisibility(selected ? View.GONE : View.VISIBLE);
                mTvFullPageGuide.setVisibility(selected ? View.GONE : View.VISIBLE);
                mIvPlayerLock.setVisibility(selected ? View.GONE : View.VISIBLE);

                updateFullScreenToolbar(selected);
            }

            // 选中鱼眼后自动选中安装方式
            if (selected) {
                selectInstallationMode();
            }

            // Entering with zoom on turns zoom off and records it in flagY. Leaving turns zoom
            // back on only if flagY shows that this method or togglePtzMode turned it off.
            if (mTvFisheyeOperate.isSelected()) {
                if (mTvZoomOperate.isSelected()) {
                    flagY = true;// pz开关鱼眼后会关闭pz，需要知道然后恢复
                    toggleZoom();
                }
            } else {
                if (flagY) {
                    flagY = false;
                    toggleZoom();
                }
            }
        } else {
            flagP = false;
            // On refusal, only a failed attempt to enter shows the not-supported toast.
            if (selected) { // 开启鱼眼失败
                ToastUtils.show(R.string.device_not_support_function);
            }
        }
    }

    /**
     * 切换锁屏
     */
    private void toggleScreenLock() {
        // Locking hides the full-screen mode bar, bottom bar and page guide, stops paging, keeps
        // the drawer closed and locks the current page's tile. Unlocking undoes each of these.
        screenLocked = !screenLocked;
        mIvPlayerLock.setSelected(screenLocked);

        mLlFullModeBar.setVisibility(screenLocked ? View.GONE : View.VISIBLE);
        mLlFullBottomBar.setVisibility(screenLocked ? View.GONE : View.VISIBLE);
        mTvFullPageGuide.setVisibility(screenLocked ? View.GONE : View.VISIBLE);
        updateFullScreenToolbar(!screenLocked);
        mViewPager.setCanScroll(!this.screenLocked);
        mDrawerLayout.setDrawerLockMode(this.screenLocked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        playController.setLocked(currentPage, screenLocked);

        // While locked, the orientation listener is off and the side is pinned from
        // currentOrientation. 60 to 120 inclusive requests reverse landscape and 240 to 300
        // requests landscape. Any other value, say 0 or 180, leaves the requested orientation
        // unchanged. Unlocking restores sensor rotation before re-enabling the listener.
        if (screenLocked) {
            orientationListener.disable();
            if (currentOrientation >= 60 && currentOrientation <= 120) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (currentOrientation >= 240 && currentOrientation <= 300) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            orientationListener.enable();
        }
    }

    /**
     * Enters or leaves PTZ mode on the selected tile. flagAction is a bit mask of supported
     * controls, and status 1 marks the cruise buttons active. As in the fish-eye toggle, flagP is
     * raised for multi-tile or non-single views and views change only when
     * playController.setPtzMode succeeds.
     */
    private void togglePtzMode(int flagAction, int status) {
        final boolean selected = !mTvPtzOperate.isSelected();
        if (playController.getVisibleCount() != 1 || (!selected && !playController.isSingleView())) {
            flagP = true;
        }
        // 切换PTZ模式
        if (playController.setPtzMode(selectedIndex, selected)) {
            mTvPtzOperate.setSelected(selected);
            mViewPager.setCanScroll(!selected); // 切换播放模式是否可以滑动
            mLlPtzBarOne.setVisibility(selected ? View.VISIBLE : View.GONE);
            // Cruise and white-light highlights are refreshed on entry and exit alike; the
            // white-light state is read from the tile itself.
            mIvPtzCruise.setSelected(status == 1);
            mIvFullPtzCruise.setSelected(status == 1);
            LiveViewItem liveViewItem = playController.getItem(selectedIndex);
            boolean state = liveViewItem.getPtzWhiteLightStatus();
            mIvPtzWhitLight.setSelected(state);
            mIvFullPtzWhiteLight.setSelected(state);
            mLlPtzBarTwo.setVisibility(selected ? View.VISIBLE : View.GONE);
            mTvPageGuide.setVisibility(selected ? View.GONE : View.VISIBLE);
            if (flagQ) {
                mLlFullPtzBar.setVisibility(selected ? View.VISIBLE : View.GONE);
                mLlFullModeBar.setVisibility(selected ? View.GONE : View.VISIBLE);
                mLlFullBottomBar.setVisibility(selected ? View.GONE : View.VISIBLE);
                mTvFullPageGuide.setVisibility(selected ? View.GONE : View.VISIBLE);
                mIvPlayerLock.setVisibility(selected ? View.GONE : View.VISIBLE);

                updateFullScreenToolbar(selected);
            }
            // Entering resets both preset pickers in each toolbar to items 0 and 1 and posts
            // message 10088 to messageHandler one second later.
            if (selected) {
                mTvPtzPresetOne.setCurrentItem(0);
                mTvPtzPresetTwo.setCurrentItem(1);
                mTvFullPtzPresetOne.setCurrentItem(0);
                mTvFullPtzPresetTwo.setCurrentItem(1);
                messageHandler.sendEmptyMessageDelayed(10088, 1000);
            }

            // Each cleared bit disables its buttons in both toolbars: 0x01 cruise, 0x02 zoom, 0x04
            // focus, 0x08 iris, 0x10 preset call/set/delete, 0x20 white light. Zoom, focus and
            // iris also fade to 30% alpha and lose their touch listeners. Example: 0x05 keeps
            // cruise and focus and disables the rest. Set bits re-enable nothing here.
            if (selected) {
                // 根据设备判断显示的按键
                if ((flagAction & 0x01) == 0) {
                    setViewEnabled(mIvPtzCruise, false);
                    setViewEnabled(mIvFullPtzCruise, false);
                }

                if ((flagAction & 0x02) == 0) {
                    setViewEnabled(mIvPtzZoomIn, false);
                    mIvPtzZoomIn.setAlpha(0.3f);
                    setViewEnabled(mIvFullPtzZoomIn, false);
                    mIvFullPtzZoomIn.setAlpha(0.3f);

                    setViewEnabled(mIvPtzZoomOut, false);
                    mIvPtzZoomOut.setAlpha(0.3f);
                    setViewEnabled(mIvFullPtzZoomOut, false);
                    mIvFullPtzZoomOut.setAlpha(0.3f);

                    // 不支持移除长按
                    mIvPtzZoomIn.setOnTouchListener(null);
                    mIvFullPtzZoomIn.setOnTouchListener(null);
                    mIvPtzZoomOut.setOnTouchListener(null);
                    mIvFullPtzZoomOut.setOnTouchListener(null);
                }

                if ((flagAction & 0x04) == 0) {
                    setViewEnabled(mIvPtzFocusAdd, false);
                    mIvPtzFocusAdd.setAlpha(0.3f);
                    setViewEnabled(mIvFullPtzFocusAdd, false);
                    mIvFullPtzFocusAdd.setAlpha(0.3f);

                    setViewEnabled(mIvPtzFocusSub, false);
                    mIvPtzFocusSub.setAlpha(0.3f);
                    setViewEnabled(mIvFullPtzFocusSub, false);
                    mIvFullPtzFocusSub.setAlpha(0.3f);

                    mIvPtzFocusAdd.setOnTouchListener(null);
                    mIvFullPtzFocusAdd.setOnTouchListener(null);
                    mIvPtzFocusSub.setOnTouchListener(null);
                    mIvFullPtzFocusSub.setOnTouchListener(null);
                }

                if ((flagAction & 0x08) == 0) {
                    setViewEnabled(mIvPtzIrisAdd, false);
                    mIvPtzIrisAdd.setAlpha(0.3f);
                    setViewEnabled(mIvFullPtzIrisAdd, false);
                    mIvFullPtzIrisAdd.setAlpha(0.3f);

                    setViewEnabled(mIvPtzIrisSub, false);
                    mIvPtzIrisSub.setAlpha(0.3f);
                    setViewEnabled(mIvFullPtzIrisSub, false);
                    mIvFullPtzIrisSub.setAlpha(0.3f);

                    mIvPtzIrisAdd.setOnTouchListener(null);
                    mIvPtzIrisSub.setOnTouchListener(null);
                    mIvFullPtzIrisAdd.setOnTouchListener(null);
                    mIvFullPtzIrisSub.setOnTouchListener(null);
                }

                if ((flagAction & 0x10) == 0) {
                    setViewEnabled(mIvPtzPresetCall, false);
                    setViewEnabled(mIvPtzPresetSet, false);
                    setViewEnabled(mIvPtzPresetDel, false);

                    setViewEnabled(mIvFullPtzPresetCall, false);
                    setViewEnabled(mIvFullPtzPresetSet, false);
                    setViewEnabled(mIvFullPtzPresetDel, false);
                }

                if ((flagAction & 0x20) == 0) {
                    setViewEnabled(mIvPtzWhitLight, false);
                    setViewEnabled(mIvFullPtzWhiteLight, false);
                }
            } else {
                // Leaving re-enables every PTZ button in both toolbars and reattaches
                // touchListener to the zoom, focus and iris buttons.
                setViewEnabled(mIvPtzCruise, true);
                setViewEnabled(mIvFullPtzCruise, true);

                setViewEnabled(mIvPtzZoomIn, true);
                setViewEnabled(mIvFullPtzZoomIn, true);
                setViewEnabled(mIvPtzZoomOut, true);
                setViewEnabled(mIvFullPtzZoomOut, true);

                setViewEnabled(mIvPtzFocusAdd, true);
                setViewEnabled(mIvFullPtzFocusAdd, true);
                setViewEnabled(mIvPtzFocusSub, true);
                setViewEnabled(mIvFullPtzFocusSub, true);

                setViewEnabled(mIvPtzIrisAdd, true);
                setViewEnabled(mIvFullPtzIrisAdd, true);
                setViewEnabled(mIvPtzIrisSub, true);
                setViewEnabled(mIvFullPtzIrisSub, true);

                setViewEnabled(mIvPtzPresetCall, true);
                setViewEnabled(mIvPtzPresetSet, true);
                setViewEnabled(mIvPtzPresetDel, true);

                setViewEnabled(mIvFullPtzPresetCall, true);
                setViewEnabled(mIvFullPtzPresetSet, true);
                setViewEnabled(mIvFullPtzPresetDel, true);

                setViewEnabled(mIvPtzWhitLight, true);
                setViewEnabled(mIvFullPtzWhiteLight, true);

                mIvPtzZoomIn.setOnTouchListener(touchListener);
                mIvFullPtzZoomIn.setOnTouchListener(touchListener);
                mIvPtzZoomOut.setOnTouchListener(touchListener);
                mIvFullPtzZoomOut.setOnTouchListener(touchListener);

                mIvPtzFocusAdd.setOnTouchListener(touchListener);
                mIvFullPtzFocusAdd.setOnTouchListener(touchListener);
                mIvPtzFocusSub.setOnTouchListener(touchListener);
                mIvFullPtzFocusSub.setOnTouchListener(touchListener);

                mIvPtzIrisAdd.setOnTouchListener(touchListener);
                mIvPtzIrisSub.setOnTouchListener(touchListener);
                mIvFullPtzIrisAdd.setOnTouchListener(touchListener);
                mIvFullPtzIrisSub.setOnTouchListener(touchListener);
            }

            // Same zoom hand-off as in switchFishEyeMode, through the shared flagY.
            if (mTvPtzOperate.isSelected()) {
                if (mTvZoomOperate.isSelected()) {
                    flagY = true;
                    toggleZoom();
                }
            } else {
                if (flagY) {
                    flagY = false;
                    toggleZoom();
                }
            }
        } else {
            // On refusal flagP is cleared, and only a failed attempt to enter shows the
            // PTZ-not-supported toast.
            flagP = false;
            if (selected) { // 开启ptz模式失败
                ToastUtils.show(R.string.live_ptz_no_support);
            }
        }
    }

}
