/*
 * Base for top-level screens that share a side navigation drawer. onCreate sizes the drawer from
 * the longer screen side, sets up a login/profile header in the primary flavor, and gives every
 * nav row one click listener. That listener only records selectedNavId, repaints the highlight and
 * closes the drawer. The launch happens afterwards in onDrawerClosed, and only when the recorded
 * id differs from the subclass's getNavId. onResume resets the selection to the current screen and
 * keeps the static isPlaybackSelected in step. It posts a PlaybackBlockEvent whenever the resumed
 * screen is not playback.
 */
package com.dalverix.mvms.ui.base;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;

import com.google.android.material.navigation.NavigationView;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.event.PlaybackBlockEvent;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.ui.alarm.message.AlarmMessageActivity;
import com.dalverix.mvms.ui.group.GroupManagerActivity;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.ui.login.LoginActivity;
import com.dalverix.mvms.ui.manager.device.DeviceManagerActivity;
import com.dalverix.mvms.ui.manager.file.FileManagerActivity;
import com.dalverix.mvms.ui.personinfo.PersonInfoActivity;
import com.dalverix.mvms.ui.playback.main.PlaybackActivity;
import com.dalverix.mvms.ui.router.RouterActivity;
import com.dalverix.mvms.ui.setting.main.SettingActivity;
import com.dalverix.mvms.ui.sharing.ShareManagerActivity;
import com.dalverix.mvms.util.AppUtils;

public abstract class BaseDrawerActivity extends BaseEditActivity {
    /**
     * Static, so it is shared by every drawer screen and keeps its value across activities. It is
     * true only while the last resumed drawer screen reported nav_playback.
     */
    protected static boolean isPlaybackSelected = false;
    /**
     * Static and updated only in onConfigurationChanged. It keeps its last value, initially false,
     * until such a callback arrives.
     */
    protected static boolean isLandscape = false;

    /**
     * Bound by ButterKnife inside BaseActivity.onCreate, so these are usable once super.onCreate
     * returns. Every subclass layout must contain all of these ids.
     */
    @BindView(R.id.drawer_layout)
    protected DrawerLayout mDrawerLayout;
    @BindView(R.id.nav_view)
    protected NavigationView mNavView;

    /**
     * Shown only for the pro, partner and oem flavors.
     */
    @BindView(R.id.nav_logo)
    LinearLayout mLlLogo;

    /**
     * Each entry is a row, an icon and a label. updateNavSelection repaints the three together,
     * and the row's view id doubles as the navigation id.
     */
    @BindView(R.id.nav_live_view)
    LinearLayout mLlLiveView;
    @BindView(R.id.iv_nav_live_view)
    ImageView mIvLiveView;
    @BindView(R.id.tv_nav_live_view)
    TextView mTvLiveView;

    @BindView(R.id.nav_playback)
    LinearLayout mLlPlayback;
    @BindView(R.id.iv_nav_playback)
    ImageView mIvPlayback;
    @BindView(R.id.tv_nav_playback)
    TextView mTvPlayback;

    @BindView(R.id.nav_device_manager)
    LinearLayout mLlDeviceManager;
    @BindView(R.id.iv_nav_device_manager)
    ImageView mIvDeviceManager;
    @BindView(R.id.tv_nav_device_manager)
    TextView mTvDeviceManager;

    @BindView(R.id.nav_share_manager)
    LinearLayout mLlShareManager;
    @BindView(R.id.iv_nav_share_manager)
    ImageView mIvShareManager;
    @BindView(R.id.tv_nav_share_manager)
    TextView mTvShareManager;

    @BindView(R.id.nav_group_manager)
    LinearLayout mLlGroupManager;
    @BindView(R.id.iv_nav_group_manager)
    ImageView mIvGroupManager;
    @BindView(R.id.tv_nav_group_manager)
    TextView mTvGroupManager;

    @BindView(R.id.nav_file_manager)
    LinearLayout mLlFileManager;
    @BindView(R.id.iv_nav_file_manager)
    ImageView mIvFileManager;
    @BindView(R.id.tv_nav_file_manager)
    TextView mTvFileManager;

    @BindView(R.id.nav_alarm)
    LinearLayout mLlAlarm;
    @BindView(R.id.iv_nav_alarm)
    ImageView mIvAlarm;
    @BindView(R.id.tv_nav_alarm)
    TextView mTvAlarm;

    @BindView(R.id.nav_router)
    LinearLayout mLlRouter;
    @BindView(R.id.iv_nav_router)
    ImageView mIvRouter;
    @BindView(R.id.tv_nav_router)
    TextView mTvRouter;

    @BindView(R.id.nav_system)
    LinearLayout mLlSystem;
    @BindView(R.id.iv_nav_system)
    ImageView mIvSystem;
    @BindView(R.id.tv_nav_system)
    TextView mTvSystem;

    /**
     * The entry chosen most recently. It is -1 until setupDrawer sets it to getNavId, and it is
     * compared with getNavId when the drawer closes.
     */
    private int selectedNavId = -1;

    private void setupDrawer(final DrawerLayout drawerLayout, final NavigationView navView) {
        // On API 19 and later the status bar is made translucent. The drawer then pads itself for
        // system windows, and clipToPadding false lets children still draw into that padding.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
            drawerLayout.setFitsSystemWindows(true);
            drawerLayout.setClipToPadding(false);
        }
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View arg0, float arg1) {
            }

            @Override
            public void onDrawerStateChanged(int arg0) {
                // Runs on every drag, settle and idle change, so a login or logout since onCreate
                // is reflected each time the drawer moves. Share and group rows appear only in the
                // primary flavor with a logged-in user.
                LinearLayout llShareManager = mNavView.findViewById(R.id.nav_share_manager);
                LinearLayout llGroupManager = mNavView.findViewById(R.id.nav_group_manager);
				if(AppUtils.isPrimaryFlavor()){
					LinearLayout llNaviHeader = (LinearLayout) mNavView
							.findViewById(R.id.ll_header);
					TextView tvUsername = (TextView) llNaviHeader
							.findViewById(R.id.iv_nav_username);
					if (UserInfoMagDao.isLogin()) {
						UserInfo userInfo = UserInfoMagDao.getUserInfo();
						// When logged in but no user info is stored, the name keeps whatever text
						// it had.
						if (userInfo != null)
							tvUsername.setText(userInfo.getNickname());
						llShareManager.setVisibility(View.VISIBLE);
						llGroupManager.setVisibility(View.VISIBLE);
					} else {
						tvUsername.setText(R.string.login_header);
						llShareManager.setVisibility(View.GONE);
						llGroupManager.setVisibility(View.GONE);
					}
				} else {
					llShareManager.setVisibility(View.GONE);
					llGroupManager.setVisibility(View.GONE);
				}
            }

            @Override
            public void onDrawerOpened(View arg0) {
            }

            @Override
            public void onDrawerClosed(View arg0) {
                // Posting defers the launch until after this callback returns instead of starting
                // an activity inside the drawer's close handling.
                arg0.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: on the live view screen getNavId is nav_live_view. Tapping
                        // Playback sets selectedNavId to nav_playback, which differs, so
                        // PlaybackActivity.start2 runs. Closing without a choice leaves the ids
                        // equal and launches nothing.
                        if (selectedNavId != getNavId()) {// 切换导航
                            navigateTo(selectedNavId);
                        }
                    }
                });
            }
        });
        // Starts equal to the current screen, so a close without a tap does nothing.
        selectedNavId = getNavId();
    }

    /**
     * Unknown ids, including -1, fall through and launch nothing. This screen is not finished
     * here.
     */
    private void navigateTo(int selectedId) {
        switch (selectedId) {
            case R.id.nav_live_view:
                LiveViewActivity.launch(this);
                break;
            case R.id.nav_playback:
                PlaybackActivity.start2(this);
                break;
            case R.id.nav_device_manager:
                DeviceManagerActivity.start(this);
                break;
            case R.id.nav_share_manager:
                ShareManagerActivity.launch(this);
                break;
            case R.id.nav_group_manager:
                GroupManagerActivity.launch(this);
                break;
            case R.id.nav_file_manager:
                FileManagerActivity.start(this);
                break;
            case R.id.nav_alarm:
                AlarmMessageActivity.start(this);
                break;
            case R.id.nav_router:
                RouterActivity.start(this);
                break;
            case R.id.nav_system:
                SettingActivity.start(this);
                break;
            default:
                break;
        }
    }

    protected void closeDrawer() {
        // Closes only when open. closeDrawers then closes every open drawer.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * The id of this screen's own nav row. It drives both the highlight and the check for whether
     * a drawer choice means a different screen.
     */
    protected abstract @IdRes
    int getNavId();

    /**
     * Exactly the row whose id matches is selected, with its icon and label tinted nav_check.
     * Every other row gets a transparent filter, which leaves the icon as drawn, and white text.
     * An id matching no row, such as -1, highlights none.
     */
    public void updateNavSelection(@IdRes int selectedId) {
        int checkColor = getResources().getColor(R.color.nav_check);

        mLlLiveView.setSelected(selectedId == R.id.nav_live_view);
        mIvLiveView.setColorFilter(selectedId == R.id.nav_live_view ? checkColor : 0);
        mTvLiveView.setTextColor(selectedId == R.id.nav_live_view ? checkColor : Color.WHITE);

        mLlPlayback.setSelected(selectedId == R.id.nav_playback);
        mIvPlayback.setColorFilter(selectedId == R.id.nav_playback ? checkColor : 0);
        mTvPlayback.setTextColor(selectedId == R.id.nav_playback ? checkColor : Color.WHITE);

        mLlDeviceManager.setSelected(selectedId == R.id.nav_device_manager);
        mIvDeviceManager.setColorFilter(selectedId == R.id.nav_device_manager ? checkColor : 0);
        mTvDeviceManager.setTextColor(selectedId == R.id.nav_device_manager ? checkColor : Color.WHITE);

        mLlShareManager.setSelected(selectedId == R.id.nav_share_manager);
        mIvShareManager.setColorFilter(selectedId == R.id.nav_share_manager ? checkColor : 0);
        mTvShareManager.setTextColor(selectedId == R.id.nav_share_manager ? checkColor : Color.WHITE);

        mLlGroupManager.setSelected(selectedId == R.id.nav_group_manager);
        mIvGroupManager.setColorFilter(selectedId == R.id.nav_group_manager ? checkColor : 0);
        mTvGroupManager.setTextColor(selectedId == R.id.nav_group_manager ? checkColor : Color.WHITE);

        mLlFileManager.setSelected(selectedId == R.id.nav_file_manager);
        mIvFileManager.setColorFilter(selectedId == R.id.nav_file_manager ? checkColor : 0);
        mTvFileManager.setTextColor(selectedId == R.id.nav_file_manager ? checkColor : Color.WHITE);

        mLlAlarm.setSelected(selectedId == R.id.nav_alarm);
        mIvAlarm.setColorFilter(selectedId == R.id.nav_alarm ? checkColor : 0);
        mTvAlarm.setTextColor(selectedId == R.id.nav_alarm ? checkColor : Color.WHITE);

        mLlRouter.setSelected(selectedId == R.id.nav_router);
        mIvRouter.setColorFilter(selectedId == R.id.nav_router ? checkColor : 0);
        mTvRouter.setTextColor(selectedId == R.id.nav_router ? checkColor : Color.WHITE);

        mLlSystem.setSelected(selectedId == R.id.nav_system);
        mIvSystem.setColorFilter(selectedId == R.id.nav_system ? checkColor : 0);
        mTvSystem.setTextColor(selectedId == R.id.nav_system ? checkColor : Color.WHITE);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDrawer(mDrawerLayout, mNavView);

        DisplayMetrics startDisplayMetrics = getResources().getDisplayMetrics();
        int baseScale = 2048;
        int baseWidth = 740;
        // The width is the longer side times 740/2048, so it is the same in both orientations. For
        // a 1080x1920 screen: 1920 * 740 / 2048 = 693.75, truncated to 693 px.
        int maxDispNum = Math.max(startDisplayMetrics.widthPixels, startDisplayMetrics.heightPixels);
        ViewGroup.LayoutParams lp = mNavView.getLayoutParams();
        lp.width = (int) (maxDispNum * (float) baseWidth / (float) baseScale);
        mNavView.setLayoutParams(lp);
        LinearLayout llNaviHeader = (LinearLayout) mNavView
                .findViewById(R.id.ll_header);
        // The header exists only in the primary flavor. A tap closes the drawer, then opens the
        // profile when logged in or the login screen otherwise.
        if(AppUtils.isPrimaryFlavor()){
			llNaviHeader.setVisibility(View.VISIBLE);
			llNaviHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDrawerLayout.closeDrawers();
					if (UserInfoMagDao.isLogin())
						PersonInfoActivity.start(BaseDrawerActivity.this);
					else
						LoginActivity.launch(BaseDrawerActivity.this);
				}
			});
			TextView tvUsername = (TextView) llNaviHeader
					.findViewById(R.id.iv_nav_username);
			// When logged out, the name keeps its layout text here. onDrawerStateChanged replaces
			// it with login_header once the drawer moves.
			if (UserInfoMagDao.isLogin()) {
				UserInfo userInfo = UserInfoMagDao.getUserInfo();
				if (userInfo != null)
					tvUsername.setText(userInfo.getNickname());
				else
					tvUsername.setText(R.string.login_header);
			}
		}else{
			llNaviHeader.setVisibility(View.GONE);
		}

        // Shared by all rows. The highlight changes at once, while the launch waits for
        // onDrawerClosed, which the closeDrawer call here leads to.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(Gravity.START);
                selectedNavId = v.getId();
                updateNavSelection(selectedNavId);
            }
        };
        mLlLiveView.setOnClickListener(onClickListener);
        mLlPlayback.setOnClickListener(onClickListener);
        mLlDeviceManager.setOnClickListener(onClickListener);
        mLlShareManager.setOnClickListener(onClickListener);
        mLlGroupManager.setOnClickListener(onClickListener);
        mLlFileManager.setOnClickListener(onClickListener);
        mLlAlarm.setOnClickListener(onClickListener);
        mLlRouter.setOnClickListener(onClickListener);
        mLlSystem.setOnClickListener(onClickListener);

        // The router row is visible only in the pro flavor. onDrawerStateChanged never touches it,
        // so this setting holds for the screen's life.
        if (AppUtils.isProFlavor()) {
            mLlRouter.setVisibility(View.VISIBLE);
        } else {
            mLlRouter.setVisibility(View.GONE);
        }

        // 控制LOGO显示
        if (AppUtils.isProFlavor() || AppUtils.isPartnerFlavor() || AppUtils.isOemFlavor()) {
            mLlLogo.setVisibility(View.VISIBLE);
        } else {
            mLlLogo.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Replaces BaseActivity's finish on Up. Drawer screens open the drawer, and super
                // is not called for this item.
                mDrawerLayout.openDrawer(Gravity.START);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen discards any earlier drawer choice, so the highlight shows this
        // screen again. Without the reset, closing the drawer would relaunch the screen chosen
        // before.
        selectedNavId = getNavId();
        updateNavSelection(selectedNavId);
        if (selectedNavId != R.id.nav_playback) {
            // Posted to the default EventBus each time a non-playback screen resumes, even if
            // playback was not the previous screen.
            org.greenrobot.eventbus.EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_REMOVE_OUT, -1));
            isPlaybackSelected = false;
        } else {
            isPlaybackSelected = true;
        }
    }

    /**
     * An empty implementation that satisfies BaseEditActivity's abstract hook. Subclasses override
     * it when they need to react.
     */
    @Override
    public void onEditModeChanged(boolean editMode) {
    }
}
