/*
 * Live-view screen for camera streams whose fisheye controls exist twice, once in the normal
 * layout and once in the full-screen layout. The selection helpers keep the two copies in step by
 * setting the selected state on every view of a group together. Wall-mounted variants share a
 * group with their ceiling counterparts. resetLiveState closes every open panel and popup, returns
 * the player to its normal view mode and first page, then posts an event. startPlayback persists
 * the current layout and play items as JSON before switching the UI into its playing state.
 */
package com.dalverix.mvms.ui.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import com.alibaba.fastjson.JSON;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewGroup2;
import com.dalverix.mvms.player.PlayerManager;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.local.bean.LastPlayInfo;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.utils.NetworkPrefs;
import com.dalverix.mvms.utils.UseDataHelper;
import com.dalverix.mvms.widget.SimpleButton;
import com.dalverix.mvms.widget.wheel.NumericWheelAdapter;
import com.dalverix.mvms.widget.wheel.PresetWheelView;
import com.dalverix.mvms.widget.wheel.WheelChangeListener;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles clicks and check changes for the controls, with one listener instance serving all the
 * bound views.
 */
public class LiveViewActivity extends BaseDrawerActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Supplies the view mode, page count, play items and previous view mode that resetLiveState
     * and startPlayback read.
     */
    LiveViewGroup2 playController;
    /**
     * Each fisheye option is bound as a normal-layout view plus a "full" twin, and some also have
     * wall-mount twins; the selection helpers depend on these exact instances.
     */
    @BindView(R.id.iv_1O_operate)
    ImageView mIvFishEye1O;
    @BindView(R.id.iv_1O3R_operate)
    ImageView mIvFishEye1O3R;
    @BindView(R.id.iv_1O3R_wall_operate)
    ImageView mIvFishEye1O3RWall;
    @BindView(R.id.iv_1O8R_operate)
    ImageView mIvFishEye1O8R;
    @BindView(R.id.iv_1O_wall_operate)
    ImageView mIvFishEye1OWall;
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
    @BindView(R.id.iv_4R_wall_operate)
    ImageView mIvFishEye4RWall;
    @BindView(R.id.iv_ceiling_operate)
    ImageView mIvFishEyeCeiling;
    @BindView(R.id.iv_full_1O_operate)
    ImageView mIvFullFishEye1O;
    @BindView(R.id.iv_full_1O3R_operate)
    ImageView mIvFullFishEye1O3R;
    @BindView(R.id.iv_full_1O3R_wall_operate)
    ImageView mIvFullFishEye1O3RWall;
    @BindView(R.id.iv_full_1O8R_operate)
    ImageView mIvFullFishEye1O8R;
    @BindView(R.id.iv_full_1O_wall_operate)
    ImageView mIvFullFishEye1OWall;
    @BindView(R.id.iv_full_1P_operate)
    ImageView mIvFullFishEye1P;
    @BindView(R.id.iv_full_1P1R_operate)
    ImageView mIvFullFishEye1P1R;
    @BindView(R.id.iv_full_1P1R_wall_operate)
    ImageView mIvFullFishEye1P1RWall;
    @BindView(R.id.iv_full_1P4R_operate)
    ImageView mIvFullFishEye1P4R;
    @BindView(R.id.iv_full_1P4R_wall_operate)
    ImageView mIvFullFishEye1P4RWall;
    @BindView(R.id.iv_full_1P6R_operate)
    ImageView mIvFullFishEye1P6R;
    /**
     * resetLiveState and selectInstallationMode toggle these bars, so only one kind of bar is
     * visible at a time in each layout.
     */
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
    @BindView(R.id.sb_display_mode)
    SimpleButton mSbDisplayMode;
    @BindView(R.id.sb_full_display_mode)
    SimpleButton mSbFullDisplayMode;
    @BindView(R.id.sb_full_installation_mode)
    SimpleButton mSbFullInstallationMode;
    @BindView(R.id.sb_installation_mode)
    SimpleButton mSbInstallationMode;
    /**
     * Starts at 1; the preset wheel listener reacts only when this is 0.
     */
    private int currentViewMode = 1;
    private int mFishEyeInstallMode = -1;
    private int mFishEyeDisplayMode = -1;
    private int mFishEyeChannel = -1;

    /**
     * Checks the installation buttons in both layouts and unchecks both display buttons. It shows
     * both installation bars and hides all four display bars, including the wall ones. It then
     * resets the mount choice to ceiling and the display choice to 1O, so opening installation
     * mode always starts from that default pair.
     */
    private void selectInstallationMode() {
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
        updateFishEyeMountSelection(mIvFishEyeCeiling);
        updateFishEyeSelection(mIvFishEye1O);
    }

    /**
     * The caller's Context is cast to Activity, so it must be an Activity or the cast throws
     * ClassCastException after the activity has already been started. overridePendingTransition(0,
     * 0) suppresses the transition animation.
     */
    public static void launch(Context ctx, String deviceListRaw) {
        Bundle bundle = new Bundle();
        // The raw device list travels inside a nested Bundle stored under the intent extra
        // "LivePlayKeyBundle", and the receiver must unwrap both keys.
        bundle.putString("LivePlayDeviceListKey", deviceListRaw);
        Intent intent = new Intent(ctx, LiveViewActivity.class);
        intent.putExtra("LivePlayKeyBundle", bundle);
        ctx.startActivity(intent);
        ((Activity) ctx).overridePendingTransition(0, 0);
    }

    /**
     * Each display mode is a group of two or four views, and a group is selected exactly when the
     * argument is one of its members; every other group is deselected. For example, passing
     * mIvFullFishEye1P4RWall selects all four 1P4R views and clears 1O, 1P, 2P, 4R, 1O3R, 1P1R,
     * 1P6R and 1O8R. Matching uses reference equality, so a view outside these fields clears every
     * group.
     */
    private void updateFishEyeSelection(ImageView selectedImageView) {
        if (selectedImageView == mIvFishEye1O || selectedImageView == mIvFullFishEye1O || selectedImageView == mIvFishEye1OWall || selectedImageView == mIvFullFishEye1OWall) {
            mIvFishEye1O.setSelected(true);
            mIvFullFishEye1O.setSelected(true);
            mIvFishEye1OWall.setSelected(true);
            mIvFullFishEye1OWall.setSelected(true);
        } else {
            mIvFishEye1O.setSelected(false);
            mIvFullFishEye1O.setSelected(false);
            mIvFishEye1OWall.setSelected(false);
            mIvFullFishEye1OWall.setSelected(false);
        }
        if (selectedImageView == mIvFishEye1P || selectedImageView == mIvFullFishEye1P || selectedImageView == mIvFishEye1PWall || selectedImageView == mIvFullFishEye1PWall) {
            mIvFishEye1P.setSelected(true);
            mIvFullFishEye1P.setSelected(true);
            mIvFishEye1PWall.setSelected(true);
            mIvFullFishEye1PWall.setSelected(true);
        } else {
            mIvFishEye1P.setSelected(false);
            mIvFullFishEye1P.setSelected(false);
            mIvFishEye1PWall.setSelected(false);
            mIvFullFishEye1PWall.setSelected(false);
        }

        // The 2P, 1P6R and 1O8R groups have no wall twins, so only their normal and full views are
        // compared.
        if (selectedImageView == mIvFishEye2P || selectedImageView == mIvFullFishEye2P) {
            mIvFishEye2P.setSelected(true);
            mIvFullFishEye2P.setSelected(true);
        } else {
            mIvFishEye2P.setSelected(false);
            mIvFullFishEye2P.setSelected(false);
        }
        if (selectedImageView == mIvFishEye4R || selectedImageView == mIvFullFishEye4R || selectedImageView == mIvFishEye4RWall || selectedImageView == mIvFullFishEye4RWall) {
            mIvFishEye4R.setSelected(true);
            mIvFullFishEye4R.setSelected(true);
            mIvFishEye4RWall.setSelected(true);
            mIvFullFishEye4RWall.setSelected(true);

        } else {
            mIvFishEye4R.setSelected(false);
            mIvFullFishEye4R.setSelected(false);
            mIvFishEye4RWall.setSelected(false);
            mIvFullFishEye4RWall.setSelected(false);
        }
        //1O3R, 1P1R, 1P4R, 1P6R, 1O8R
        if (selectedImageView == mIvFishEye1O3R || selectedImageView == mIvFullFishEye1O3R || selectedImageView == mIvFishEye1O3RWall || selectedImageView == mIvFullFishEye1O3RWall) {
            mIvFishEye1O3R.setSelected(true);
            mIvFullFishEye1O3R.setSelected(true);
            mIvFishEye1O3RWall.setSelected(true);
            mIvFullFishEye1O3RWall.setSelected(true);
        } else {
            mIvFishEye1O3R.setSelected(false);
            mIvFullFishEye1O3R.setSelected(false);
            mIvFishEye1O3RWall.setSelected(false);
            mIvFullFishEye1O3RWall.setSelected(false);
        }

        if (selectedImageView == mIvFishEye1P1R || selectedImageView == mIvFullFishEye1P1R || selectedImageView == mIvFishEye1P1RWall || selectedImageView == mIvFullFishEye1P1RWall) {
            mIvFishEye1P1R.setSelected(true);
            mIvFullFishEye1P1R.setSelected(true);
            mIvFishEye1P1RWall.setSelected(true);
            mIvFullFishEye1P1RWall.setSelected(true);
        } else {
            mIvFishEye1P1R.setSelected(false);
            mIvFullFishEye1P1R.setSelected(false);
            mIvFishEye1P1RWall.setSelected(false);
            mIvFullFishEye1P1RWall.setSelected(false);
        }
        if (selectedImageView == mIvFishEye1P4R || selectedImageView == mIvFullFishEye1P4R || selectedImageView == mIvFishEye1P4RWall || selectedImageView == mIvFullFishEye1P4RWall) {
            mIvFishEye1P4R.setSelected(true);
            mIvFullFishEye1P4R.setSelected(true);
            mIvFishEye1P4RWall.setSelected(true);
            mIvFullFishEye1P4RWall.setSelected(true);
        } else {
            mIvFishEye1P4R.setSelected(false);
            mIvFullFishEye1P4R.setSelected(false);
            mIvFishEye1P4RWall.setSelected(false);
            mIvFullFishEye1P4RWall.setSelected(false);
        }
        if (selectedImageView == mIvFishEye1P6R || selectedImageView == mIvFullFishEye1P6R) {
            mIvFishEye1P6R.setSelected(true);
            mIvFullFishEye1P6R.setSelected(true);
        } else {
            mIvFishEye1P6R.setSelected(false);
            mIvFullFishEye1P6R.setSelected(false);
        }
        if (selectedImageView == mIvFishEye1O8R || selectedImageView == mIvFullFishEye1O8R) {
            mIvFishEye1O8R.setSelected(true);
            mIvFullFishEye1O8R.setSelected(true);
        } else {
            mIvFishEye1O8R.setSelected(false);
            mIvFullFishEye1O8R.setSelected(false);
        }
    }

    /**
     * The adapter offers the digits 0 to 9, and cyclic scrolling wraps from 9 back to 0.
     * initialValue is applied before the listener is attached, so setting it does not run
     * onChanged.
     */
    private void setupPresetWheel(final PresetWheelView wheel, int initialValue) {
        wheel.setAdapter(new NumericWheelAdapter(0, 9));
        wheel.setCyclic(true);
        wheel.setCurrentItem(initialValue);
        wheel.addChangingListener(new WheelChangeListener() {
            @Override
            public void onChanged(PresetWheelView wheel) {
                // While the view mode is 0, any movement of this wheel snaps both "preset two"
                // wheels, normal and full, to item 1.
                if (currentViewMode == 0) {
                    mTvPtzPresetTwo.setCurrentItem(1);
                    mTvFullPtzPresetTwo.setCurrentItem(1);
                }
            }

            @Override
            public void onScrollingFinished(PresetWheelView wheel) {

            }
        });
    }

    /**
     * Uses the same group rule as updateFishEyeSelection for the ceiling, wall and flat mount
     * pairs. Only the matching pair stays selected, and an unknown view clears all three.
     */
    private void updateFishEyeMountSelection(ImageView selectedImageView) {
        if (selectedImageView == mIvFishEyeCeiling || selectedImageView == mIvFullFishEyeCeiling) {
            mIvFishEyeCeiling.setSelected(true);
            mIvFullFishEyeCeiling.setSelected(true);
        } else {
            mIvFishEyeCeiling.setSelected(false);
            mIvFullFishEyeCeiling.setSelected(false);
        }
        if (selectedImageView == mIvFishEyeWall || selectedImageView == mIvFullFishEyeWall) {
            mIvFishEyeWall.setSelected(true);
            mIvFullFishEyeWall.setSelected(true);
        } else {
            mIvFishEyeWall.setSelected(false);
            mIvFullFishEyeWall.setSelected(false);
        }
        if (selectedImageView == mIvFishEyeFlat || selectedImageView == mIvFullFishEyeFlat) {
            mIvFishEyeFlat.setSelected(true);
            mIvFullFishEyeFlat.setSelected(true);
        } else {
            mIvFishEyeFlat.setSelected(false);
            mIvFullFishEyeFlat.setSelected(false);
        }
    }

    /**
     * A disabled view stops taking clicks and is dimmed to 30% opacity. Its selected state is left
     * unchanged.
     */
    private void setViewEnabled(ImageView imageView, boolean isEnable){
        imageView.setClickable(isEnable);
        imageView.setAlpha(isEnable ? 1.0f : 0.3f);
    }

    /**
     * Closes the layout, PTZ, fisheye and quality panels only if each is currently selected, then
     * dismisses any popup that exists. Afterwards it leaves view mode 1, returns to the first page
     * and notifies listeners.
     */
    private void resetLiveState() {
        if (mTvLayoutOperate.isSelected()) {
            mTvLayoutOperate.setSelected(false);
            mLlModeBar.setVisibility(View.GONE);
        }
        if (mTvPtzOperate.isSelected())
            togglePtzMode(-1, 0);
        if (mTvFisheyeOperate.isSelected()) {
            switchFishEyeMode(false);
        }
        if (mTvQualityOperate.isSelected()) {
            toggleQualityPanel(false);
        }
        if (mOptionPopup != null) {
            mOptionPopup.dismiss();
        }
        if (codecPopup != null) {
            codecPopup.dismiss();
        }
        if (mAudioPopup != null) {
            mAudioPopup.dismiss();
        }
        if (alarmOutputPopup != null) {
            alarmOutputPopup.dismiss();
        }

        // pendingViewRestore is set before switchViewMode(selectedIndex), so the flag is already
        // true while that switch is handled.
        if (playController.getViewMode() == 1) {
            pendingViewRestore = true;
            playController.switchViewMode(selectedIndex);
        }
        // Moves to page 0 without animation. Both page guides are rewritten from the controller's
        // page count, so with 3 pages they read "1/3".
        if (currentPage != 0) {
            currentPage = 0;
            mViewPager.setCurrentItem(currentPage, false);
            mTvPageGuide.setText("1/" + playController.getPageCount());
            mTvFullPageGuide.setText("1/" + playController.getPageCount());
        }
        // Fires LiveItemEvent(465, 0) on the default EventBus only after the local UI has been
        // reset.
        EventBus.getDefault().j(new LiveItemEvent(465, 0));
    }

    /**
     * Stream type 0 edits mainSelectItem and type 1 edits subSelectItem, and any other type is
     * ignored. The refresh runs only when the value actually changes: with type 1, subSelectItem 2
     * and value 2, nothing happens.
     */
    private void updateStreamSelection(int value) {
        if (streamParam.streamType == 0 && streamParam.mainSelectItem != value) {
            streamParam.mainSelectItem = value;
            updateOptionSelection(streamParam.streamType);
            refreshStreamParams();
        } else if (streamParam.streamType == 1 && streamParam.subSelectItem != value) {
            streamParam.subSelectItem = value;
            updateOptionSelection(streamParam.streamType);
            refreshStreamParams();
        }
    }

    /**
     * Every call first restores the defaults: back arrow hidden, menu and mode bar shown, title
     * set to live view. Outside full screen the nav toolbar is hidden whatever show says. In full
     * screen with show true, the back arrow replaces the menu and the mode bar is hidden.
     */
    private void updateFullScreenToolbar(boolean show) {
        mIvFullNavBack.setVisibility(View.GONE);
        mIvFullLeftMenu.setVisibility(View.VISIBLE);
        mLlFullModeBar.setVisibility(View.VISIBLE);
        mTvFullTitle.setText(getString(R.string.nav_live_view));
        if (isFullScreen) {
            mLlFullNavToolbar.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                mIvFullNavBack.setVisibility(View.VISIBLE);
                mIvFullLeftMenu.setVisibility(View.GONE);
                mLlFullModeBar.setVisibility(View.GONE);
                // The title checks run in order, so a later selected panel overrides an earlier
                // one. If PTZ and quality were both selected, the title would read video stream
                // control.
                if (mTvPtzOperate.isSelected()) {
                    mTvFullTitle.setText(getString(R.string.ptzControl));
                }
                if (mTvFisheyeOperate.isSelected()) {
                    mTvFullTitle.setText(getString(R.string.fisheyeControl));
                }
                if (mTvQualityOperate.isSelected()) {
                    mTvFullTitle.setText(getString(R.string.videoStreamControl));
                }
            }
        } else mLlFullNavToolbar.setVisibility(View.GONE);
    }

    /**
     * The layout and items are saved as JSON before the UI changes. It then records the start and
     * usage, marks both play buttons as stop-all and flags the player manager as started.
     */
    private void startPlayback() {
        LastPlayInfo info = new LastPlayInfo(playController.getViewMode(), playController.getPlayItems());
        // View mode 1 is never persisted; the controller's previous view mode is stored in its
        // place.
        if (info.viewMode == 1) info.viewMode = playController.getPreviousViewMode();
        NetworkPrefs.saveLastPlayInfo(JSON.toJSONString(info));
        FavoriteMagDao.handleClickStart();
        UseDataHelper.getInstance().recordPreviewUsage();
        mTvPlayOperate.setSelected(true);
        mTvFullPlayOperate.setSelected(true);
        mTvPlayOperate.setText(getString(R.string.stopAllBtn));
        mTvFullPlayOperate.setText(getString(R.string.stopAllBtn));
        PlayerManager.getInstance().setPlaybackStarted(true);
        // allPlaying is already true by the time applyStreamStates runs.
        allPlaying = true;
        applyStreamStates();
    }
}
