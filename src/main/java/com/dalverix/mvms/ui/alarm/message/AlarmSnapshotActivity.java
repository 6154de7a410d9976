/*
 * Shows the snapshot images attached to one alarm record in a paged grid, and lets the user switch
 * grid modes, save the selected image to the gallery, or open live view or a playback window of
 * one minute ending at the alarm time. The alarm record arrives in an intent bundle, read in
 * initView and again in onNewIntent. loadSnapshot either finds the first image in BitmapCache or
 * shows a blocking progress dialog and passes this activity to SnapshotLoader as its
 * SnapshotCallback; onSnapshotReady and onSnapshotFailed both end in loadLiveViews, which builds
 * one item per alarm channel under the same cache-key format. Page, selection and full-screen
 * control state is shared by the pager listener, the EventBus LiveItemEvent handler and the click
 * handler, and suppressPageEvent mutes the pager callback that follows a programmatic mode or page
 * change.
 */
package com.dalverix.mvms.ui.alarm.message;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewAdapter;
import com.dalverix.mvms.callback.SnapshotCallback;
import com.dalverix.mvms.utils.SnapshotLoader;
import com.dalverix.mvms.util.TimeFormatUtils;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.utils.ViewTouchUtils;
import com.dalverix.mvms.utils.cache.BitmapCache;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.table.AlarmInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.local.table.IpCameraDao;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.ui.playback.main.PlaybackActivity;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.live.LiveViewItem;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlarmSnapshotActivity extends BaseDrawerActivity implements SnapshotCallback {
    /**
     * Shared by every instance of the activity; each instance posts and removes only its own
     * hideFullControlsTask, which gives the 3-second auto-hide of the full-screen controls.
     */
    private static final Handler uiHandler = new Handler();

    @Override
    public void onSnapshotReady() {
        // Relies on loadSnapshot having shown loadingDialog before it requested the snapshot,
        // because that is the only place the dialog is created.
        loadingDialog.dismiss();
        loadLiveViews();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Closes an open layout-mode bar so that it does not stay expanded over the rotated
        // layout.
        if (ivLayoutOperate.isSelected()) {
            ivLayoutOperate.setSelected(false);
            llModeBar.setVisibility(View.GONE);
        }
        updatePageGuide();
        setFullControlsVisible(false);
        //视频窗口
        mViewPager.updateLayout(configuration);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when a subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Both calls read alarmInfo, so they must run after initView has taken it from the intent.
        updatePlaybackButtons();
        loadSnapshot();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Stops the sensor listener enabled in initView.
        orientationListener.disable();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LiveItemEvent event) {
        switch (event.eventType) {
            // 翻页
            case 128:
                // currentPage is set before setCurrentItem, so the pager's onPageSelected sees the
                // same position and skips its own update; the page guides are written here
                // instead, for example index 2 of 5 pages gives "3/5".
                currentPage = event.index;
                mViewPager.setCurrentItem(event.index, false);
                mTvPageGuide.setText((event.index + 1) + "/" + viewAdapter.getCount());
                mTvPageGuideSingle.setText((event.index + 1) + "/" + viewAdapter.getCount());
                mTvFullPageGuide.setText((event.index + 1) + "/" + viewAdapter.getCount());
                break;

            case 259:
                // Marks the item and moves the adapter to it; suppressPageEvent makes the pager
                // listener ignore the scroll this switch causes, and the selection is then
                // re-posted as EVENT_SELECTED_INDEX for other listeners.
                selectedIndex = event.index;
                viewAdapter.setItemSelected(selectedIndex, true);
                viewAdapter.switchToItem(event.index);
                suppressPageEvent = true;
                EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_SELECTED_INDEX, selectedIndex));
                break;

            //选中item
            case 465:
                // Changes only the highlighted item, without any page change.
                selectedIndex = event.index;
                viewAdapter.setItemSelected(selectedIndex, true);
                break;

            // 全屏时显示或隐藏控制栏
            case 545:
                // Has effect only in full screen; the pending auto-hide is cancelled first, then
                // index -1 toggles the controls and any other index hides them.
                if (mViewPager.isFullScreen()) {
                    uiHandler.removeCallbacks(hideFullControlsTask);
                    if (event.index == -1) {
                        toggleFullControls();
                    } else {
                        setFullControlsVisible(false);
                    }
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new alarm is ignored while a snapshot request is still pending, so the pending
        // callbacks cannot be applied to a different alarm record.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        // Same bundle and parcel keys that launch writes.
        Bundle bundle = intent.getBundleExtra("AlarmSnapshotInfoBundle");
        if (bundle == null) {
            alarmInfo = null;
        } else {
            alarmInfo = bundle.getParcelable("AlarmSnapshotInfoKey");
        }
        if (ivLayoutOperate.isSelected()) {
            ivLayoutOperate.setSelected(false);
            llModeBar.setVisibility(View.GONE);
        }
        // Empties the grid and returns to mode 3 before the new alarm is loaded; the detail labels
        // are blanked until showAlarmDetails fills them again.
        viewAdapter.clearItems();
        setViewMode(3);
        mTvPageGuideSingle.setText("1/1");
        mTvDevice.setText("");
        mTvEvent.setText("");
        mTvObject.setText("");
        mTvTime.setText("");
        updatePlaybackButtons();
        loadSnapshot();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request made by the download button is handled; grantResults can be
        // empty when the request is interrupted, and that counts as a denial.
        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveSnapshotToGallery();
            } else {
                ToastUtils.showToastRes(R.string.download_snapshot_unsuccessfully);
            }
        }
    }

    private OrientationEventListener orientationListener;
    private int orientation;
    @OnClick({R.id.iv_alarm_message, R.id.iv_full_alarm_message, R.id.iv_full_download, R.id.iv_download, R.id.iv_live_view, R.id.iv_full_live_view, R.id.iv_full_playback, R.id.iv_playback, R.id.iv_layout, R.id.iv_full_view_mode_4, R.id.iv_full_view_mode_9, R.id.iv_full_view_mode_16, R.id.iv_full_view_mode_1, R.id.iv_full_view_mode_4s, R.id.iv_view_mode_4, R.id.iv_view_mode_9, R.id.iv_view_mode_16, R.id.iv_view_mode_1, R.id.iv_view_mode_4s})
    public void onViewClicked(View view) {
        // Any click in full screen restarts the 3-second hide timer; removing the old task first
        // keeps only one hide pending.
        if (mViewPager.isFullScreen()) {
            uiHandler.removeCallbacks(hideFullControlsTask);
            uiHandler.postDelayed(hideFullControlsTask, 3000L);
        }
        switch(view.getId()) {
            case R.id.iv_alarm_message:
            case R.id.iv_full_alarm_message:
                AlarmMessageActivity.start(this);
                break;
            case R.id.iv_full_download:
            case R.id.iv_download:
                // An item without a snapshot name has no cache key and therefore nothing to save.
                if(TextUtils.isEmpty(viewAdapter.getLiveViewItem(selectedIndex).getDataInfo().getSnapshotName())) {
                    break;
                }
                // Below Android 10 (Q) writing into the shared image collection needs
                // WRITE_EXTERNAL_STORAGE; when it is missing, the save continues in
                // onRequestPermissionsResult once the permission is granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        saveSnapshotToGallery();
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    saveSnapshotToGallery();
                }
                break;
            case R.id.iv_live_view:
            case R.id.iv_full_live_view:
                LiveViewActivity.launch(this, DeviceMagDao.getDevice(alarmInfo.getDevId()));
                break;

            case R.id.iv_playback:
            case R.id.iv_full_playback:
                Device device = DeviceMagDao.getDevice(alarmInfo.getDevId());
                if (device != null) {
                    ArrayList<LiveViewInfo> viewInfoList = new ArrayList<>();
                    // Alarm time is in seconds and is turned into milliseconds; the window covers
                    // the 60 s before the alarm, for example time 1000 gives start 940000 ms and
                    // end 1000000 ms.
                    long endTime = alarmInfo.getTime() * 1000L;
                    long startTime = endTime - 60 * 1000;
                    // App type 1 plays back the whole device as a single entry with channel -1.
                    if (alarmInfo.getAppType() == 1) {
                        viewInfoList.add(new LiveViewInfo(alarmInfo.getDevId(), -1, device.getDevName(), 0));
                    } else {
                        // getRecodeChan holds space-separated 1-based channel numbers; each is
                        // made 0-based, non-numeric tokens and channels with no IpCamera row for
                        // this device are skipped, and cur counts only the entries that are added,
                        // so positions stay contiguous: "1 3" gives channels 0 and 2 at positions
                        // 0 and 1.
                        String[] recodechos = alarmInfo.getRecodeChan().split(" ");
                        String mPlaybackStreamTypeMap = alarmInfo.getStreamType();
                        for (int i = 0, cur = 0; i < recodechos.length; i++) {
                            String recodecho = recodechos[i];
                            if (!TextUtils.isEmpty(recodecho)) {
                                int chanid = -1;
                                try {
                                    chanid = Integer.parseInt(recodecho) - 1;
                                } catch (Exception e) {
                                    continue;
                                }
                                IpCamera ipCamera = null;
                                List<IpCamera> list = DaoProvide.getIpCameraDao().queryBuilder().where(IpCameraDao.Properties.DevId.eq(device.getId()), IpCameraDao.Properties.ChanId.eq(chanid)).build().list();
                                if (list != null && list.size() > 0) {
                                    ipCamera = list.get(0);
                                }

                                if (ipCamera == null) {
                                    continue;
                                }
                                // The stream type is the digit at the 0-based channel index of
                                // getStreamType, for example "0102" and channel 3 read index 2 and
                                // give 0; a null string gives 0.
                                LiveViewInfo liveViewInfo = new LiveViewInfo((int) device.getId().longValue(), ipCamera.getChanId(), ipCamera.getName(), cur++, mPlaybackStreamTypeMap == null ? 0 : mPlaybackStreamTypeMap.charAt(chanid) - '0');
                                viewInfoList.add(liveViewInfo);
                            }
                        }
                    }
                    // The alarm message text is passed only for new-format messages (getIsNewMsg()
                    // == 1), otherwise an empty string.
                    PlaybackActivity.startAlarmPlayback(this, device, viewInfoList, startTime, endTime, true, alarmInfo.getType(), alarmInfo.getChan(), alarmInfo.getIsNewMsg() == 1 ? alarmInfo.getShowMsg() : "");
                }
                break;
            case R.id.iv_layout:
                // Selection state of the layout button and visibility of the mode bar always
                // change together; dispatchTouchEvent also closes the bar on an outside touch.
                if (ivLayoutOperate.isSelected()) {
                    ivLayoutOperate.setSelected(false);
                    llModeBar.setVisibility(View.GONE);
                } else {
                    ivLayoutOperate.setSelected(true);
                    llModeBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_full_view_mode_4:
            case R.id.iv_view_mode_4:
                // Clicking the mode that is already selected does nothing, so the current page and
                // selection are not reset.
                if (!mIvViewMode4.isSelected()) {
                    setViewMode(4);
                }
                break;

            case R.id.iv_full_view_mode_9:
            case R.id.iv_view_mode_9:
                if (!mIvViewMode9.isSelected()) {
                    setViewMode(9);
                }
                break;

            case R.id.iv_full_view_mode_16:
            case R.id.iv_view_mode_16:
                if (!mIvViewMode16.isSelected()) {
                    setViewMode(16);
                }
                break;

            case R.id.iv_full_view_mode_1:
            case R.id.iv_view_mode_1:
                if (!mIvViewMode1.isSelected()) {
                    // The single-view buttons map to mode 3 and the 4s buttons map to mode 5, the
                    // values that setViewMode checks.
                    setViewMode(3);
                }
                break;

            case R.id.iv_full_view_mode_4s:
            case R.id.iv_view_mode_4s:
                if (!mIvViewMode4s.isSelected()) {
                    setViewMode(5);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        setupToolbarWithTitleRes(toolbar, true, R.string.snapshot);
        // The adapter and pager are both put into snapshot mode and start in mode 3, the same mode
        // initData and onNewIntent apply.
        viewAdapter = new LiveViewAdapter(this, mViewPager, true);
        mViewPager.setIsSnapshotMode(true);
        mViewPager.setViewMode(3);
        mViewPager.setAdapter(viewAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // 切换画面模式引起的翻页不处理
                if (suppressPageEvent) {
                    suppressPageEvent = false;
                    return;
                }
                // With a single page there is no other page whose first item could be selected.
                if (viewAdapter.getCount() == 1) {
                    return;
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mViewPager.refreshCurrentPage();
                    // When scrolling settles, the first item of the current page is selected: page
                    // 2 with 4 items per page selects item 8.
                    selectedIndex = currentPage * viewAdapter.getItemsPerPage();
                    viewAdapter.setItemSelected(selectedIndex, true);
                    EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_SELECTED_INDEX, selectedIndex));
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Repeated positions and suppressed changes are ignored; showAlarmDetails itself
                // does nothing outside mode 3.
                if (currentPage != position && !suppressPageEvent) {
                    currentPage = position;
                    showAlarmDetails(currentPage);
                    mTvPageGuide.setText((position + 1) + "/" + viewAdapter.getCount());
                    mTvPageGuideSingle.setText((position + 1) + "/" + viewAdapter.getCount());
                    mTvFullPageGuide.setText((position + 1) + "/" + viewAdapter.getCount());
                }
            }
        });
        (orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int degrees) {
                // ORIENTATION_UNKNOWN keeps the last known angle rather than overwriting it.
                orientation = degrees == OrientationEventListener.ORIENTATION_UNKNOWN ? orientation : degrees;
            }
        }).enable();
        // Later methods read alarmInfo without a null check, so the activity has to be started
        // with this bundle, as launch does.
        Bundle bundle = getIntent().getBundleExtra("AlarmSnapshotInfoBundle");
        if (bundle == null) {
            alarmInfo = null;
        } else {
            alarmInfo = bundle.getParcelable("AlarmSnapshotInfoKey");
        }
    }

    @Override
    protected void initData() {
        // Selects item 0 and shows page 1 of the current count.
        setViewMode(3);
        selectedIndex = 0;
        viewAdapter.setItemSelected(0, true);
        mTvPageGuide.setText("1/" + viewAdapter.getCount());
        mTvPageGuideSingle.setText("1/" + viewAdapter.getCount());
        mTvFullPageGuide.setText("1/" + viewAdapter.getCount());
        // Starting in landscape puts the pager in full screen and sets isFullScreen, which
        // updatePageGuide and dispatchTouchEvent read.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mViewPager.setFullScreen(true);    // 全屏
            isFullScreen = true;
        }

    }

    @Override
    protected int getNavId() {
        return R.id.nav_alarm_snapshot;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_alarm_snapshot;
    }

    @Override
    protected void initListener() {
    }


    /**
     * Matched in onRequestPermissionsResult to recognise the storage request.
     */
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 0;
    /**
     * ButterKnife fills these views from the layout given by getLayoutResId; each normal-layout
     * button has a full-screen twin (iv_x and iv_full_x) that the code keeps in the same state.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_alarm_message)
    ImageView ivAlarmMessageOperate;
    @BindView(R.id.iv_layout)
    ImageView ivLayoutOperate;
    @BindView(R.id.iv_download)
    ImageView ivDownloadOperate;
    @BindView(R.id.iv_live_view)
    ImageView ivLiveViewOperate;
    @BindView(R.id.iv_playback)
    ImageView ivPlaybackOperate;

    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;
    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;
    @BindView(R.id.ll_bottom_buttons_bar)
    LinearLayout llBottomButtonsBar;
    @BindView(R.id.ll_mode_bar)
    LinearLayout llModeBar;
    @BindView(R.id.ll_full_bottom_bar)
    LinearLayout llFullBottomBar;
    @BindView(R.id.ll_full_mode_bar)
    LinearLayout llFullModeBar;
    @BindView(R.id.iv_full_alarm_message)
    ImageView ivFullAlarmMessageOperate;
    @BindView(R.id.iv_full_download)
    ImageView ivFullDownloadOperate;
    @BindView(R.id.iv_full_live_view)
    ImageView ivFullLiveViewOperate;
    @BindView(R.id.iv_full_playback)
    ImageView ivFullPlaybackOperate;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    @BindView(R.id.iv_view_mode_4)
    ImageView mIvViewMode4;
    @BindView(R.id.iv_view_mode_9)
    ImageView mIvViewMode9;
    @BindView(R.id.iv_view_mode_16)
    ImageView mIvViewMode16;
    @BindView(R.id.iv_view_mode_1)
    ImageView mIvViewMode1;
    @BindView(R.id.iv_view_mode_4s)
    ImageView mIvViewMode4s;
    @BindView(R.id.iv_full_view_mode_4)
    ImageView mIvFullViewMode4;
    @BindView(R.id.iv_full_view_mode_9)
    ImageView mIvFullViewMode9;
    @BindView(R.id.iv_full_view_mode_16)
    ImageView mIvFullViewMode16;
    @BindView(R.id.iv_full_view_mode_1)
    ImageView mIvFullViewMode1;
    @BindView(R.id.iv_full_view_mode_4s)
    ImageView mIvFullViewMode4s;
    @BindView(R.id.tv_page_guide_single)
    TextView mTvPageGuideSingle;
    @BindView(R.id.ll_alarm_info)
    LinearLayout llAlarmInfo;
    @BindView(R.id.tv_event)
    TextView mTvEvent;
    @BindView(R.id.tv_object)
    TextView mTvObject;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_device)
    TextView mTvDevice;
    /**
     * Pager page last handled; used to compute the first item of a page and to drop repeated
     * onPageSelected calls.
     */
    private int currentPage = 0;
    /**
     * Index into the adapter items; -1 until initData selects item 0, and the download button
     * reads it.
     */
    private int selectedIndex = -1;
    private AlarmInfo alarmInfo;
    private LiveViewAdapter viewAdapter;
    /**
     * Set before programmatic page or mode changes so that the pager listener ignores the callback
     * they trigger.
     */
    private boolean suppressPageEvent = false;
    /**
     * Created only when loadSnapshot misses the cache.
     */
    private MaterialDialog loadingDialog;
    /**
     * Mirrors the visibility of the full-screen bars so that toggleFullControls knows which way to
     * flip.
     */
    private boolean fullControlsShown = false;
    /**
     * Set only by initData when the activity starts in landscape.
     */
    private boolean isFullScreen = false;
    /**
     * Both flags are reset by each loadSnapshot; snapshotFailed disables layout and download, and
     * snapshotLost marks a failure whose message was the lost-snapshot text.
     */
    private boolean snapshotFailed = false;
    private boolean snapshotLost = false;

    private void updatePageGuide() {
        // Outside full screen mode 3 shows the single-view guide and the other modes show the grid
        // guide; in full screen only the single guide is hidden.
        if (!isFullScreen) {
            if (viewAdapter.getViewMode() == 3) {
                mTvPageGuide.setVisibility(View.GONE);
                mTvPageGuideSingle.setVisibility(View.VISIBLE);
            } else {
                mTvPageGuide.setVisibility(View.VISIBLE);
                mTvPageGuideSingle.setVisibility(View.GONE);
            }
        } else {
            mTvPageGuideSingle.setVisibility(View.GONE);
        }
    }

    /**
     * Buttons are disabled by making them unclickable and half transparent. App type 1 allows
     * playback only when getRecordon() is 1; other alarms block it for the type "video loss" or an
     * empty recorded-channel list.
     */
    public void updatePlaybackButtons() {
        if (alarmInfo.getAppType() == 1) {
            if (alarmInfo.getRecordon() == 1) {
                ivPlaybackOperate.setClickable(true);
                ivPlaybackOperate.setAlpha(1.0f);
                ivFullPlaybackOperate.setClickable(true);
                ivFullPlaybackOperate.setAlpha(1.0f);
            } else {
                ivPlaybackOperate.setClickable(false);
                ivPlaybackOperate.setAlpha(0.5f);
                ivFullPlaybackOperate.setClickable(false);
                ivFullPlaybackOperate.setAlpha(0.5f);
            }
        } else {
            if (alarmInfo.getType().equals("video loss") || alarmInfo.getRecodeChan().equals("")) {
                ivPlaybackOperate.setClickable(false);
                ivPlaybackOperate.setAlpha(0.5f);
                ivFullPlaybackOperate.setClickable(false);
                ivFullPlaybackOperate.setAlpha(0.5f);
            } else {
                ivPlaybackOperate.setClickable(true);
                ivPlaybackOperate.setAlpha(1.0f);
                ivFullPlaybackOperate.setClickable(true);
                ivFullPlaybackOperate.setAlpha(1.0f);
            }
        }

        // Live view and alarm message stay enabled in every case; layout and download follow
        // snapshotFailed.
        ivLiveViewOperate.setClickable(true);
        ivLiveViewOperate.setAlpha(1.0f);
        ivFullLiveViewOperate.setClickable(true);
        ivFullLiveViewOperate.setAlpha(1.0f);
        if (snapshotFailed) {
            ivLayoutOperate.setClickable(false);
            ivLayoutOperate.setAlpha(0.5f);
            ivDownloadOperate.setClickable(false);
            ivDownloadOperate.setAlpha(0.5f);
            ivFullDownloadOperate.setClickable(false);
            ivFullDownloadOperate.setAlpha(0.5f);
        } else {
            ivLayoutOperate.setClickable(true);
            ivLayoutOperate.setAlpha(1.0f);
            ivDownloadOperate.setClickable(true);
            ivDownloadOperate.setAlpha(1.0f);
            ivFullDownloadOperate.setClickable(true);
            ivFullDownloadOperate.setAlpha(1.0f);
        }
        ivAlarmMessageOperate.setClickable(true);
        ivAlarmMessageOperate.setAlpha(1.0f);
        ivFullAlarmMessageOperate.setClickable(true);
        ivFullAlarmMessageOperate.setAlpha(1.0f);
    }

    private void loadSnapshot() {
        // Flags are cleared so that a failure from an earlier alarm does not disable the buttons
        // for this one.
        snapshotFailed = false;
        snapshotLost = false;
        if (alarmInfo.getAppType() == 1) {
            // App type 1 uses the key "id_timeZone"; other alarms append the 0-based first
            // channel, so id 42, time zone 8 and channels "2 5" give "42_8_1", and only this first
            // channel decides whether the cache counts as loaded.
            String key = alarmInfo.getId() + "_" + alarmInfo.getTimeZone();
            Bitmap bitmap = BitmapCache.getInstance().getBitmap(key);
            if (bitmap == null) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.content(R.string.operating);
                builder.progress(true, 0);
                // The dialog cannot be cancelled, which blocks the screen until a snapshot
                // callback dismisses it.
                builder.cancelable(false);
                loadingDialog = builder.show();

                SnapshotLoader.requestSnapshot(this, alarmInfo);
            } else {
                loadLiveViews();
            }
        } else {
            String[] recodeChan = alarmInfo.getChan().split(" ");
            // When getChan is empty or begins with a space, neither branch runs and no items are
            // built.
            if (recodeChan.length > 0 && !TextUtils.isEmpty(recodeChan[0])) {
                String key = alarmInfo.getId() + "_" + alarmInfo.getTimeZone() + "_" + (Integer.parseInt(recodeChan[0]) - 1);
                Bitmap bitmap = BitmapCache.getInstance().getBitmap(key);
                if (bitmap == null) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.content(R.string.operating);
                    builder.progress(true, 0);
                    builder.cancelable(false);
                    loadingDialog = builder.show();

                    SnapshotLoader.requestSnapshot(this, alarmInfo);
                } else {
                    loadLiveViews();
                }
            }
        }
    }

    private void setViewMode(int mode) {
        // Raised first because the adapter and pager changes below can fire page callbacks that
        // must be ignored.
        suppressPageEvent = true;

        viewAdapter.setViewMode(mode, false);
        mViewPager.setViewMode(mode);

        // Both button sets are updated together so that the normal and full-screen bars agree.
        mIvViewMode1.setSelected(mode == 3);
        mIvFullViewMode1.setSelected(mode == 3);
        mIvViewMode4s.setSelected(mode == 5);
        mIvFullViewMode4s.setSelected(mode == 5);
        mIvViewMode4.setSelected(mode == 4);
        mIvFullViewMode4.setSelected(mode == 4);
        mIvViewMode9.setSelected(mode == 9);
        mIvFullViewMode9.setSelected(mode == 9);
        mIvViewMode16.setSelected(mode == 16);
        mIvFullViewMode16.setSelected(mode == 16);
        mTvPageGuide.setText("1/" + viewAdapter.getCount());
        mTvPageGuideSingle.setText("1/" + viewAdapter.getCount());
        mTvFullPageGuide.setText("1/" + viewAdapter.getCount());

        // The alarm detail panel is shown only in mode 3.
        llAlarmInfo.setVisibility(mode == 3 ? View.VISIBLE : View.GONE);
        updatePageGuide();
        applyViewModeToItems();
        switch (mode) {
            case 3:
                ivLayoutOperate.setImageResource(R.drawable.sel_view_mode_single);
                break;
            case 5:
                ivLayoutOperate.setImageResource(R.drawable.sel_view_mode_4s);
                break;
            case 4:
                ivLayoutOperate.setImageResource(R.drawable.sel_view_mode_4);
                break;
            case 9:
                ivLayoutOperate.setImageResource(R.drawable.sel_view_mode_9);
                break;
            case 16:
                ivLayoutOperate.setImageResource(R.drawable.sel_view_mode_16);
                break;
            default:
                break;
        }
        // Mode 3 refreshes the detail labels from item 0; the other modes refresh the item titles
        // instead, and every mode then announces item 0 as selected.
        if (mode == 3) {
            // 同步事件、对象
            showAlarmDetails(0);
        } else {
            refreshSnapshotTitles();
        }
        EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_SELECTED_INDEX, 0));
    }

    private void toggleFullControls() {
        // The auto-hide is armed only when the controls have just been shown; callers remove any
        // pending hide first.
        setFullControlsVisible(!fullControlsShown);
        if (fullControlsShown) {
            uiHandler.postDelayed(hideFullControlsTask, 3000L);
        }
    }

    private void setFullControlsVisible(boolean visible) {
        // The flag and all three full-screen views are changed together so that they cannot
        // diverge.
        fullControlsShown = visible;
        llFullModeBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        llFullBottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTvFullPageGuide.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A single final instance, so that removeCallbacks can cancel exactly the task posted earlier.
     */
    private final Runnable hideFullControlsTask = new Runnable() {
        @Override
        public void run() {
            setFullControlsVisible(false);
        }
    };

    public void loadLiveViews(){
        List<LiveViewInfo> liveViews = new ArrayList<>();
        // App type 1 builds one item with channel -1 titled with the device name and alarm type;
        // the key matches the one loadSnapshot checks.
        if (alarmInfo.getAppType() == 1) {
            String name = getDeviceChannelName("") + " " + alarmInfo.getType();
            String url = alarmInfo.getId() + "_" + alarmInfo.getTimeZone();
            liveViews.add(new LiveViewInfo(-1, name, getDeviceChannelName(""),url, 0));
        } else {
            // Each non-empty channel token becomes a 0-based channel with key "id_timeZone_chan"
            // and keeps its original token index as position, so id 7, time zone 0 and channels "1
            // 2" give keys "7_0_0" and "7_0_1".
            String[] recodeChan = alarmInfo.getChan().split(" ");
            if (recodeChan.length > 0) {
                for (int i = 0; i < recodeChan.length; i++) {
                    String chan = recodeChan[i];
                    if (!TextUtils.isEmpty(chan)) {
                        String name = getDeviceChannelName(chan) + " " + alarmInfo.getType();
                        String url = alarmInfo.getId() + "_" + alarmInfo.getTimeZone() + "_" + (Integer.parseInt(chan) - 1);
                        liveViews.add(new LiveViewInfo(Integer.parseInt(chan) - 1, name,getDeviceChannelName(chan), url, i));
                    }
                }
            }
        }
        // The adapter is replaced only when at least one item was built, otherwise the previous
        // items stay.
        if (liveViews.size() > 0) {
            viewAdapter.setLiveViewInfos(liveViews);
            for (int i = 0; i < viewAdapter.getItemCount(); i++) {
                LiveViewItem viewItem = viewAdapter.getLiveViewItem(i);
                Bitmap bitmap = BitmapCache.getInstance().getBitmap(viewItem.getDataInfo().getSnapshotName());
                if (bitmap != null) {
                    viewItem.setSnapshotImage(bitmap);
                } else if (!snapshotFailed || snapshotLost) {
                    viewItem.showErrorText(getString(R.string.snapshot_has_been_lost));
                }
            }
        }
        // New items have to receive the adapter's mode before the selection, details and page
        // guides are reset to the first page.
        applyViewModeToItems();
        EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_SELECTED_INDEX, 0));
        showAlarmDetails(0);
        mTvPageGuide.setText("1/"+viewAdapter.getCount());
        mTvPageGuideSingle.setText("1/"+viewAdapter.getCount());
        mTvFullPageGuide.setText("1/"+viewAdapter.getCount());
    }

    public void applyViewModeToItems() {
        // Pushes the adapter's mode to every item; needed after each mode change and after the
        // items are rebuilt.
        for (int i = 0; i < viewAdapter.getItemCount(); i++) {
            LiveViewItem viewItem = viewAdapter.getLiveViewItem(i);
            viewItem.setViewMode(viewAdapter.getViewMode());
        }
    }

    @Override
    public void onSnapshotFailed(Throwable error) {
        // Marked before loadLiveViews and updatePlaybackButtons run, so the items show the right
        // error text and the layout and download buttons are disabled.
        snapshotFailed = true;
        loadingDialog.dismiss();
        if (error != null) {
            // Messages are matched against the localized strings: the request-failure text gets
            // the device name in front, the lost text is only logged and sets snapshotLost, and
            // any other text is toasted as it is; a null error shows nothing.
            if (Objects.equals(error.getMessage(), getString(R.string.failed_to_send_request_try_again))) {
                Device device = DeviceMagDao.getDevice(alarmInfo.getDevId());
                if (device != null) {
                    ToastUtils.showToast(device.getDevName() + " " + error.getMessage());
                } else {
                    ToastUtils.showToast(error.getMessage());
                }
            } else if (Objects.equals(error.getMessage(), getString(R.string.snapshot_has_been_lost))) {
                Log.e("MsLog", error.getMessage());
                snapshotLost = true;
            } else {
                ToastUtils.showToast(error.getMessage());
            }
        }
        // The grid is still built so that any cached images and error texts appear.
        loadLiveViews();
        updatePlaybackButtons();
    }

    private void refreshSnapshotTitles() {
        for (int i = 0; i < viewAdapter.getItemCount(); i++) {
            LiveViewItem viewItem = viewAdapter.getLiveViewItem(i);
            // The title flag is true only in mode 16.
            viewItem.setTvTitleForSnapshot(viewAdapter.getViewMode() == 16);
        }
    }


    /**
     * Runs on a background thread, and its toasts are shown on the main thread. Exceptions are
     * only printed, with no toast.
     */
    private void saveSnapshotToGallery() {
        // 插入图库
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // selectedIndex is read on the background thread when the task runs, not when
                    // the button was pressed.
                    LiveViewItem viewItem = viewAdapter.getLiveViewItem(selectedIndex);
                    if (!TextUtils.isEmpty(viewItem.getDataInfo().getSnapshotName())) {
                        Bitmap bitmap = BitmapCache.getInstance().getBitmap(viewItem.getDataInfo().getSnapshotName());
                        ContentValues values = new ContentValues();
                        // insert gives null when the row cannot be created; then nothing is
                        // written and the failure toast is shown.
                        Uri uri = AlarmSnapshotActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        if (uri == null || TextUtils.isEmpty(uri.toString())) {
                            runOnUiThread(() -> ToastUtils.showToastRes(R.string.download_snapshot_unsuccessfully));
                            return;
                        }
                        OutputStream outputStream = AlarmSnapshotActivity.this.getContentResolver().openOutputStream(uri);
                        // JPEG at quality 90; compress returns false when it cannot write, which
                        // leads to the failure toast.
                        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                            outputStream.close();
                            runOnUiThread(() -> ToastUtils.showToastRes(R.string.download_snapshot_successfully));
                        } else {
                            outputStream.close();
                            runOnUiThread(() -> ToastUtils.showToastRes(R.string.download_snapshot_unsuccessfully));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * NEW_TASK allows launching from a non-activity context. The bundle keys must match those read
     * in initView and onNewIntent.
     */
    public static void launch(Context context, AlarmInfo alarmInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("AlarmSnapshotInfoKey", alarmInfo);
        Intent intent = new Intent(context, AlarmSnapshotActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("AlarmSnapshotInfoBundle", bundle);
        context.startActivity(intent);
    }

    public void showAlarmDetails(int index) {
        // Details exist only for mode 3 and need at least one item.
        if (viewAdapter.getViewMode() != 3) {
            return;
        }
        if (viewAdapter.getItemCount() <= 0) {
            return;
        }
        // The item's channel is 0-based and is turned back into the 1-based string that
        // getDeviceChannelName looks up.
        int chan = viewAdapter.getLiveViewItem(index).getDataInfo().getChanId();
        mTvDevice.setText(getDeviceChannelName(String.valueOf(chan + 1)));
        mTvEvent.setText(alarmInfo.getType());
        String object = "";
        if (alarmInfo.getAppType() == 1) {
            object = alarmInfo.getObject();
        } else {
            // For channel-based alarms the object code is one character at the 0-based channel
            // index, for example "0120" and channel 2 give "2", shown as vehicle; "1" means human
            // and anything else shows "-".
            if (chan < alarmInfo.getObject().length()) {
                object = alarmInfo.getObject().substring(chan, chan + 1);
            }
        }
        if(object.equals("1")) {
            object = getString(R.string.human);
        } else if(object.equals("2")) {
            object = getString(R.string.vehicle);
        } else{
            object = "-";
        }
        mTvObject.setText(object);
        // Alarm time is in seconds, formatted as milliseconds.
        mTvTime.setText(TimeFormatUtils.formatDefault(alarmInfo.getTime() * 1000L));
    }

    /**
     * chan is a 1-based channel string as it appears in getChan; app type 1 always yields the
     * device name, and a missing device yields an empty string.
     */
    public String getDeviceChannelName(String chan) {
        String chanName = "";
        String[] recodeChan = alarmInfo.getChan().split(" ");
        Device device = DeviceMagDao.getDevice(alarmInfo.getDevId());
        if (device != null) {
            if (alarmInfo.getAppType() == 1) {
                chanName = device.getDevName();
            } else {
                Map<String, String> alarmMsgMap = new HashMap<>();
                if (alarmInfo.getIsNewMsg() == 1) {
                    // For new-format messages the first CRLF-separated line containing "Channel"
                    // lists names separated by commas, paired by position with the getChan tokens:
                    // channels "1 3" and "Channel: Door,Yard" map "3" to "Yard", giving
                    // "device-Yard"; names beyond the token count are dropped.
                    String[] msgList = alarmInfo.getShowMsg().split("\\r\\n");
                    for (String msg : msgList) {
                        if (msg.contains("Channel")) {
                            msg = msg.replace("Channel: ", "");
                            String[] curPageChan = msg.split(",");
                            for (int i = 0; i < curPageChan.length; i++) {
                                if (i < recodeChan.length) {
                                    alarmMsgMap.put(recodeChan[i], curPageChan[i]);
                                }
                            }
                            break;
                        }
                    }
                }

                String channelName = alarmMsgMap.get(chan);
                if (channelName != null) {
                    chanName = device.getDevName() + "-" + channelName;
                } else {
                    // Without a name from the message, the IpCamera row for the 0-based channel
                    // supplies it; an empty chan or no row leaves the result empty.
                    if (!TextUtils.isEmpty(chan)) {
                        Long devId = device.getId();
                        int chanId = Integer.parseInt(chan) - 1;
                        List<IpCamera> list = DaoProvide.getIpCameraDao().queryBuilder().where(IpCameraDao.Properties.DevId.eq(devId), IpCameraDao.Properties.ChanId.eq(chanId)).build().list();
                        if (list != null) {
                            if (list.size() > 0) {
                                IpCamera ipCamera = list.get(0);
                                chanName = device.getDevName() + "-" + ipCamera.getName();
                            }
                        }
                    }
                }
            }
        }
        return chanName;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a touch down outside both bars while the mode bar is open outside full screen, the
        // bar closes; the event is still dispatched, so the touch also reaches its target.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !isFullScreen && ivLayoutOperate.isSelected()) {
            if (!ViewTouchUtils.isTouchInside(llModeBar, event) && !ViewTouchUtils.isTouchInside(llBottomButtonsBar, event)) {
                ivLayoutOperate.setSelected(false);
                llModeBar.setVisibility(View.GONE);
            }
        }
        return super.dispatchTouchEvent(event);
    }

}
