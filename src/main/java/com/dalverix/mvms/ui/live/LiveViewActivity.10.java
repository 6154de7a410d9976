/*
 * Runs the live-view screen: a ViewPager whose LiveViewGroup2 adapter shows playing channels in
 * pages, with a portrait toolbar and a full-screen toolbar. All buttons on both toolbars go to
 * onViewClicked, and the lens image buttons share one touch listener. The selected cell index and
 * the current page are kept in step. Paging, channel-picker results and initial setup each set or
 * clamp selectedIndex, mark it in the adapter and post a LiveItemEvent on EventBus. A
 * configuration change closes open popups and panels and switches the fisheye wall modes between
 * their _V and _H variants. Back press asks for confirmation, saves the layout, releases players
 * and devices, then ends the process after staged delays.
 */
package com.dalverix.mvms.ui.live;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewGroup2;
import com.dalverix.mvms.player.PlayerManager;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.local.bean.LastPlayInfo;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.ui.login.LoginActivity;
import com.dalverix.mvms.utils.CloudHelper;
import com.dalverix.mvms.utils.DeviceHelper;
import com.dalverix.mvms.utils.UseDataHelper;
import com.dalverix.mvms.utils.ToastUtils;
import com.dalverix.mvms.utils.SystemInfoUtils;
import com.dalverix.mvms.utils.ScreenUtils;
import com.dalverix.mvms.utils.LogUtils;
import com.dalverix.mvms.utils.NetworkPrefs;
import com.dalverix.mvms.utils.PreferenceUtils;
import com.dalverix.mvms.widget.SimpleButton;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class LiveViewActivity extends BaseDrawerActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.iv_ptz_iris_add)
    ImageView mIvPtzIrisAdd;

    @BindView(R.id.iv_full_channel)
    ImageView mIvFullChannel;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;

    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;

    @BindView(R.id.tv_layout_operate)
    TextView mTvLayoutOperate;

    @BindView(R.id.tv_capture_operate)
    TextView mTvCaptureOperate;

    @BindView(R.id.tv_record_operate)
    TextView mTvRecordOperate;

    @BindView(R.id.tv_play_operate)
    TextView mTvPlayOperate;

    @BindView(R.id.tv_sound_operate)
    TextView mTvSoundOperate;

    @BindView(R.id.tv_talk_operate)
    TextView mTvTalkOperate;

    @BindView(R.id.tv_ptz_operate)
    TextView mTvPtzOperate;

    @BindView(R.id.iv_ptz_iris_sub)
    ImageView mIvPtzIrisSub;

    @BindView(R.id.iv_ptz_focus_add)
    ImageView mIvPtzFocusAdd;

    @BindView(R.id.iv_ptz_focus_sub)
    ImageView mIvPtzFocusSub;

    @BindView(R.id.iv_ptz_zoom_in)
    ImageView mIvPtzZoomIn;

    @BindView(R.id.iv_ptz_zoom_out)
    ImageView mIvPtzZoomOut;

    @BindView(R.id.tv_alarm_out)
    TextView mTvAlarmOutOperate;

    @BindView(R.id.tv_quick_playback)
    TextView mTvQuickPlaybackOperate;

    @BindView(R.id.tv_quality_operate)
    TextView mTvQualityOperate;

    @BindView(R.id.tv_fisheye)
    TextView mTvFisheyeOperate;

    @BindView(R.id.tv_favorites_operate)
    TextView mTvFavoritesOperate;

    @BindView(R.id.tv_full_favorites_operate)
    TextView mTvFullFavoritesOperate;

    @BindView(R.id.tv_full_fisheye)
    TextView mTvFullFisheyeOperate;

    @BindView(R.id.iv_full_ptz_iris_sub)
    ImageView mIvFullPtzIrisSub;

    @BindView(R.id.tv_full_play_operate)
    TextView mTvFullPlayOperate;

    @BindView(R.id.tv_full_capture_operate)
    TextView mTvFullCaptureOperate;

    @BindView(R.id.tv_full_sound_operate)
    TextView mTvFullSoundOperate;

    @BindView(R.id.tv_full_record_operate)
    TextView mTvFullRecordOperate;

    @BindView(R.id.tv_full_quality_operate)
    TextView mTvFullQualityOperate;

    @BindView(R.id.iv_full_ptz_iris_add)
    ImageView mIvFullPtzIrisAdd;

    @BindView(R.id.tv_full_zoom_operate)
    TextView mTvFullZoomOperate;

    @BindView(R.id.tv_full_alarm_out)
    TextView mTvFullAlarmOutOperate;

    @BindView(R.id.tv_full_talk_operate)
    TextView mTvFullTalkOperate;

    @BindView(R.id.tv_full_ptz_operate)
    TextView mTvFullPtzOperate;

    @BindView(R.id.iv_full_ptz_focus_add)
    ImageView mIvFullPtzFocusAdd;
    @BindView(R.id.iv_full_ptz_focus_sub)
    ImageView mIvFullPtzFocusSub;

    @BindView(R.id.iv_full_ptz_zoom_in)
    ImageView mIvFullPtzZoomIn;

    @BindView(R.id.iv_full_ptz_zoom_out)
    ImageView mIvFullPtzZoomOut;

    LiveViewGroup2 playController;

    /**
     * Last angle in degrees reported by orientationListener. ORIENTATION_UNKNOWN readings are
     * dropped, so the field keeps the previous angle.
     */
    private int currentOrientation;
    private OrientationEventListener orientationListener;
    private FrameLayout frameContainer;

    /**
     * When flagR is true, onConfigurationChanged returns right after the super call. flagE holds
     * the checkbox state of the update reminder dialog until OK stores it.
     */
    private boolean flagR = false, flagZ = false, flagE = false;

    private TextView resolutionLabel;
    private TextView frameRateLabel;
    private TextView biteRateLabel;

    private SimpleButton btnFullScreenOperate;

    /**
     * Builds the update reminder dialog from a custom layout. flagE is reset first, so a tick from
     * an earlier showing does not carry over.
     */
    private void showUpdateRemindDialog() {
        flagE = false;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.update_now);
        builder.customView(R.layout.dialog_last_play_content, true);
        builder.positiveText(R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Only the positive button stores the checkbox state under "KeyIsNotRemind".
                // Closing the dialog any other way stores nothing.
                PreferenceUtils.getInstance().putBoolean("KeyIsNotRemind", flagE);
                dialog.dismiss();
            }
        });
        // The dialog is built before it is shown so the children of its custom view exist and can
        // be wired and filled.
        MaterialDialog updateDialog = builder.build();
        ((AppCompatCheckBox) updateDialog.getCustomView().findViewById(R.id.cb_remember_option))
                .setOnCheckedChangeListener((buttonView, isChecked) -> flagE = isChecked);
        ((TextView) updateDialog.getCustomView().findViewById(R.id.tv_title))
                .setText(getString(R.string.update_new_version_has_been_checked));
        ((TextView) updateDialog.getCustomView().findViewById(R.id.tv_option))
                .setText(getString(R.string.do_not_remind_this_version));
        ((TextView) updateDialog.getCustomView().findViewById(R.id.tv_content)).setText("");
        updateDialog.show();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        initToolBar(mToolbar, true, R.string.nav_live_view);
        // The adapter gets the pager itself. The same instance is set as the pager's adapter on
        // the next line.
        playController = new LiveViewGroup2(this, mViewPager);
        mViewPager.setAdapter(playController);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // The else branch runs both when the page is unchanged and when flagP is set, and
                // in either case clears flagP. A set flagP therefore swallows exactly one page
                // selection.
                if (currentPage != i
                        && !flagP) {
                    currentPage = i;
                    // The guide text is the 1-based page number over the adapter's page count, for
                    // example "2/3".
                    mTvPageGuide.setText((i + 1) + "/" + playController.getCount());
                    mTvFullPageGuide.setText((i + 1) + "/" + playController.getCount());
                    // Keeps the selection on the visible page. If selectedIndex falls outside
                    // [page*capacity, (page+1)*capacity), it moves to the page's first cell.
                    // Example: capacity 4, page 2, selectedIndex 3; the range is 8..11, so
                    // selectedIndex becomes 8.
                    if ((selectedIndex < currentPage * playController.getPageCapacity())
                            || (selectedIndex >= (currentPage + 1) * playController.getPageCapacity())) {

                        selectedIndex = currentPage * playController.getPageCapacity();
                    }
                    playController.setSelectedItem(selectedIndex, true);
                    // The event carries the newly selected cell index so EventBus subscribers can
                    // follow the selection.
                    EventBus.getDefault().post(new LiveItemEvent(465, selectedIndex));
                    applyStreamStates();
                } else {
                    flagP = false;
                }
            }
        });
        // Only tracks the device angle into currentOrientation. The listener is enabled here and
        // disabled in onDestroy.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                currentOrientation = orientation == OrientationEventListener.ORIENTATION_UNKNOWN ? currentOrientation : orientation;
            }
        };
        orientationListener.enable();
        // One method reference serves every operate button in both the portrait and full-screen
        // bars.
        View.OnClickListener clickListener = this::onViewClicked;

        mIvFullChannel.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_channel_normal));
        mTvQuickPlaybackOperate.setOnClickListener(clickListener);
        mTvLayoutOperate.setOnClickListener(clickListener);
        mTvCaptureOperate.setOnClickListener(clickListener);
        mTvRecordOperate.setOnClickListener(clickListener);
        mTvPlayOperate.setOnClickListener(clickListener);
        mTvSoundOperate.setOnClickListener(clickListener);
        mTvTalkOperate.setOnClickListener(clickListener);
        mTvPtzOperate.setOnClickListener(clickListener);
        mTvFisheyeOperate.setOnClickListener(clickListener);
        mTvAlarmOutOperate.setOnClickListener(clickListener);
        mTvQualityOperate.setOnClickListener(clickListener);
        mTvFavoritesOperate.setOnClickListener(clickListener);
        mTvZoomOperate.setOnClickListener(clickListener);
        mTvFullCaptureOperate.setOnClickListener(clickListener);
        mTvFullRecordOperate.setOnClickListener(clickListener);
        mTvFullPlayOperate.setOnClickListener(clickListener);
        mTvFullSoundOperate.setOnClickListener(clickListener);
        mTvFullTalkOperate.setOnClickListener(clickListener);
        mTvFullPtzOperate.setOnClickListener(clickListener);
        mTvFullFisheyeOperate.setOnClickListener(clickListener);
        mTvFullAlarmOutOperate.setOnClickListener(clickListener);
        mTvFullQualityOperate.setOnClickListener(clickListener);
        mTvFullFavoritesOperate.setOnClickListener(clickListener);
        mTvFullZoomOperate.setOnClickListener(clickListener);
        // The same touchListener handles the zoom, focus and iris buttons of both bars.
        mIvPtzZoomIn.setOnTouchListener(touchListener);
        mIvPtzZoomOut.setOnTouchListener(touchListener);
        mIvPtzFocusAdd.setOnTouchListener(touchListener);
        mIvPtzFocusSub.setOnTouchListener(touchListener);
        mIvPtzIrisAdd.setOnTouchListener(touchListener);
        mIvPtzIrisSub.setOnTouchListener(touchListener);

        mIvFullPtzZoomIn.setOnTouchListener(touchListener);
        mIvFullPtzZoomOut.setOnTouchListener(touchListener);
        mIvFullPtzFocusAdd.setOnTouchListener(touchListener);
        mIvFullPtzFocusSub.setOnTouchListener(touchListener);
        mIvFullPtzIrisAdd.setOnTouchListener(touchListener);
        mIvFullPtzIrisSub.setOnTouchListener(touchListener);
        // The version check runs only when SystemInfoUtils reports that one is due.
        if (SystemInfoUtils.shouldCheckAppVersion()) {
            checkAppVersion();
        }
    }

    @Override
    protected void initData() {
        // When the activity starts in landscape, both the pager and the fullScreen flag are set so
        // later touch handling treats the screen as full screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mViewPager.setFullScreen(true);
            fullScreen = true;
        }
        updateViewModeUi(5);
        // Starts on the first cell of the first page, so both guides read "1/" plus the page
        // count.
        selectedIndex = 0;
        playController.setSelectedItem(0, true);
        mTvPageGuide.setText(1 + "/" + playController.getCount());
        mTvFullPageGuide.setText(1 + "/" + playController.getCount());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN outside full screen is examined. A tap outside both the mode bar and
        // the bottom sheet closes an open layout bar; a tap outside the video code bar and the
        // bottom sheet closes the quality panel.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (!fullScreen) {
                if (mTvLayoutOperate.isSelected() && !ScreenUtils.isInside(mLlModeBar, ev) && !ScreenUtils.isInside(mLlBottomSheet, ev)) {
                    mTvLayoutOperate.setSelected(false);
                    mLlModeBar.setVisibility(View.GONE);
                }
                if (mTvQualityOperate.isSelected() && !ScreenUtils.isInside(mLlVideoCodeBar, ev) && !ScreenUtils.isInside(mLlBottomSheet, ev)) {
                    toggleQualityPanel(false);
                }
            }
        }
        // The event is always passed on, so the tap that closes a panel still reaches the view
        // under it.
        return super.dispatchTouchEvent(ev);
    }

    public void hidePopupWindows() {
        dismissLoading();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results change the channel set, and the stored playing index is cleared
        // before either request code is handled.
        if (resultCode == RESULT_OK) {
            FavoriteMagDao.cleanPlayingIndex();
            if (requestCode == 517) {
                // Expects the returned Intent to carry the bundle under "ResultLiveViewAddBundle",
                // with the channel list under "ResultKeyChannel".
                Bundle bundle = data.getBundleExtra("ResultLiveViewAddBundle");
                ArrayList<LiveViewInfo> liveViewInfoEntities = bundle.getParcelableArrayList("ResultKeyChannel");
                if (liveViewInfoEntities != null) {
                    // A new channel list replaces the whole set, so the pager, guides and
                    // selection go back to page 0, cell 0.
                    playController.setLiveViewInfos(liveViewInfoEntities);
                    mTvPageGuide.setText("1/" + playController.getCount());
                    mTvFullPageGuide.setText("1/" + playController.getCount());
                    currentPage = 0;
                    mViewPager.setCurrentItem(0, false);
                    selectedIndex = 0;
                    playController.setSelectedItem(selectedIndex, true);
                    EventBus.getDefault().post(new LiveItemEvent(465, selectedIndex));
                    allPlaying = true;
                }
            } else if (requestCode == 527) {
                Bundle bundle = data.getBundleExtra("ResultLiveViewAddBundle");
                LiveViewInfo channelInfo = bundle.getParcelable("ResultKeyChannel");
                if (channelInfo != null) {
                    // When allPlaying is false, all decoding is stopped before the single channel
                    // is inserted.
                    if (!allPlaying) {
                        playController.stopAllDecode();
                    }
                    // The returned channel takes the cell stored in lastChannel. It is added when
                    // the adapter holds no channels; otherwise it replaces that cell on
                    // currentPage.
                    channelInfo.setIndex(lastChannel);
                    if (playController.getLiveViewInfos().size() == 0) {
                        playController.addLiveViewInfo(channelInfo);
                    } else {
                        playController.replaceLiveViewInfo(lastChannel, channelInfo, currentPage);
                    }
                    EventBus.getDefault().post(new LiveItemEvent(465, lastChannel));
                    selectedIndex = lastChannel;
                    playController.setSelectedItem(selectedIndex, true);
                    // The page is derived from the cell. Example: lastChannel 5 with capacity 4
                    // gives page 1, and the guides read "2/" plus the page count.
                    currentPage = selectedIndex / playController.getPageCapacity();
                    mViewPager.setCurrentItem(currentPage, false);
                    mTvPageGuide.setText((currentPage + 1) + "/" + playController.getCount());
                    mTvFullPageGuide.setText((currentPage + 1) + "/" + playController.getCount());
                    // lastChannel is consumed here and reset to -1.
                    lastChannel = -1;
                    allPlaying = true;
                }
            }
        }
        // Runs for every result, cancelled ones included, so pager scrolling is always turned back
        // on after the picker returns.
        mViewPager.setCanScroll(true);
    }

    @Override
    public void onBackPressed() {
        // The confirmation dialog cannot be cancelled by tapping outside; only Yes or No closes
        // it.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.warning);
        builder.content(R.string.live_sure_to_exit);
        builder.cancelable(false);
        builder.positiveText(R.string.yes);
        builder.negativeText(R.string.no);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                LogUtils.info("[LiveViewActivity] on back press");
                showUpdateWaitDialog();
                // The layout is saved as JSON only while the play button is selected. When the
                // view mode reads 1, the adapter's split mode is stored in its place.
                if (mTvPlayOperate.isSelected()) {
                    LastPlayInfo currenPlayInfo = new LastPlayInfo(playController.getViewMode(), playController.getLiveViewInfos());
                    if (currenPlayInfo.viewMode == 1) {
                        currenPlayInfo.viewMode = playController.getSplitMode();
                    }
                    NetworkPrefs.saveLastPlayInfo(JSON.toJSONString(currenPlayInfo));
                    mTvPlayOperate.setSelected(false);
                    mTvPlayOperate.setText(getString(R.string.startAll));
                }
                // Shutdown is staged: players are released and playback stopped now. After 1000 ms
                // usage data is saved and devices are closed. After a further 2000 ms the message
                // handler is cleared and the process ends.
                PlayerManager.getInstance().releaseAll();
                stopAllPlay();
                new Handler().postDelayed(() -> {
                    UseDataHelper.getInstance().saveUseDataInfo();
                    if (SystemInfoUtils.hasDevices()) {
                        DeviceHelper.getInstance().closeAllDevices(false);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (messageHandler != null) {
                                messageHandler.removeCallbacksAndMessages(null);
                            }
                            liveViewRunning = false;
                            dismissLoading();
                            // The process is killed by pid, and System.exit follows on the next
                            // line.
                            Process.killProcess(Process.myPid());
                            System.exit(0);
                        }
                    }, 2000);
                }, 1000);
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Expects a SwitchCompat whose tag is a Long. The switch is made unclickable and handed on
        // to the audio call, which receives it along with the new state.
        SwitchCompat switchCompat = (SwitchCompat) button;
        switchCompat.setClickable(false);
        long _id = (Long) button.getTag();
        boolean isPri = _id == 1;
        // Only turning on the switch tagged 1 goes through DeviceHelper, for the device of the
        // selected cell and behind a wait dialog. Every other case goes to toggleTwoWayAudio.
        if (isPri && isChecked) {
            showUpdateWaitDialog();
            LiveViewInfo entity = playController.getLiveViewInfo(selectedIndex);
            DeviceHelper.getInstance().switchTwoWayAudio(entity.getDevId(), isChecked, true, switchCompat);
        } else {
            toggleTwoWayAudio(isChecked, isPri, switchCompat);
        }
    }

    @Override
    public void onClick(@NonNull View view) {
        // Every click is ignored until streamParam exists.
        if (streamParam == null) return;
        switch (view.getId()) {
            case R.id.sb_primary:
                streamParam.streamType = 0;
                updateStreamInfo(0);
                break;
            case R.id.sb_secondary:
                // A supportStreamType of 1 refuses the secondary stream with a toast and leaves
                // streamType unchanged.
                if (streamParam.supportStreamType == 1) {
                    ToastUtils.show(R.string.device_not_support_substream);
                    break;
                }
                streamParam.streamType = 1;
                updateStreamInfo(1);
                break;
            // The confirm case is the one that hands streamParam to DeviceHelper, after closing
            // the option popup.
            case R.id.sb_confirm:
                if (mOptionPopup != null) {
                    mOptionPopup.dismiss();
                }
                DeviceHelper.getInstance().setStreamParam(streamParam);
                break;
            // Each row opens its own selection, identified by a numeric code passed to
            // updateStreamSelection.
            case R.id.fl_resolution:
                updateStreamSelection(2);
                break;
            case R.id.fl_frame_rate:
                updateStreamSelection(3);
                break;
            case R.id.fl_bitrate:
                updateStreamSelection(4);
                break;
            case R.id.fl_video_codec:
                updateStreamSelection(1);
                break;
            case R.id.fl_smart_stream:
                updateStreamSelection(7);
                break;

            case R.id.fl_i_frame:
                updateStreamSelection(5);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A set flagR skips all the cleanup below, so popups, panels and the pager layout stay as
        // they were.
        if (flagR) {
            return;
        }
        // Every popup that exists is dismissed so none stays open across the new orientation.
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
        if (mTvLayoutOperate.isSelected()) {
            mTvLayoutOperate.setSelected(false);
            mLlModeBar.setVisibility(View.GONE);
        }
        if (mTvQualityOperate.isSelected()) {
            toggleQualityPanel(false);
        }
        // Controls are hidden before the pager re-lays itself out for the new configuration.
        setControlsVisible(false);
        mViewPager.onScreenOrientationChanged(newConfig);
        // Fisheye wall modes follow the orientation only while fisheye is on and the wall icon is
        // selected. 1P1R maps to 1W1R and 1P4R to 1W4R, with _V in portrait and _H for any other
        // orientation.
        if (mTvFisheyeOperate.isSelected()) {
            if (mIvFishEyeWall.isSelected() && mIvFishEye1P1RWall.isSelected()) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    playController.getPlayView(selectedIndex).setFishEyeMode("1W1R_V");
                } else {
                    playController.getPlayView(selectedIndex).setFishEyeMode("1W1R_H");
                }
            }
            if (mIvFishEyeWall.isSelected() && mIvFishEye1P4RWall.isSelected()) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    playController.getPlayView(selectedIndex).setFishEyeMode("1W4R_V");
                } else {
                    playController.getPlayView(selectedIndex).setFishEyeMode("1W4R_H");
                }
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the application object when it reports that it is not yet initialised.
        if (!DalverixApplication.isInitialized()) {
            ((DalverixApplication) getApplication()).init();
        }
        if (SystemInfoUtils.isCloudEnabled()) {
            // A pending login opens LoginActivity on top of this screen.
            if (NetworkPrefs.isLoginPending()) {
                LoginActivity.start(this);
            }
            if (NetworkPrefs.isCloudRetryNeeded()) {
                // The retry flag is cleared before handling, so the retry runs once. A response
                // with ret -10 is made up locally and passed to CloudHelper.
                NetworkPrefs.setCloudRetryNeeded(false);
                CloudResponseInfo cloudInfo = new CloudResponseInfo();
                cloudInfo.setRet(-10);
                CloudHelper.getInstance().handleResponse(this, cloudInfo);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the channel menu; returning true shows it.
        getMenuInflater().inflate(R.menu.right_menu_channel, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The orientation listener is disabled before super.onDestroy, so no sensor callbacks
        // reach the destroyed activity.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onDestroy();
    }

}
