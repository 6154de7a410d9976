package com.dalverix.mvms.ui.live.main;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.BottomBarPagerAdapter;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.adapter.TwoWayAudioAdapter;
import com.dalverix.mvms.adapter.StreamValueAdapter;
import com.dalverix.mvms.view.ConfigView;
import com.dalverix.mvms.view.AlarmOutputView;
import com.dalverix.mvms.view.StreamView;
import com.dalverix.mvms.view.LiveViewListView;
import com.dalverix.mvms.view.ConfigDetailView;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.DensityUtil;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.SharedPrefs;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.LastPlayInfo;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.event.AlarmEvent;
import com.dalverix.mvms.local.event.AudioEvent;
import com.dalverix.mvms.local.event.ChannelEvent;
import com.dalverix.mvms.local.event.HeadsetEvent;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.local.table.IpCameraDao;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.SimpleButton;
import com.dalverix.mvms.widget.wheel.NumericWheelAdapter;
import com.dalverix.mvms.widget.wheel.OnWheelChangedListener;
import com.dalverix.mvms.widget.wheel.OnWheelScrollListener;
import com.dalverix.mvms.widget.wheel.PresetWheelView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

public class LiveViewActivity extends BaseDrawerActivity implements LiveViewListView, StreamView, ConfigView,
        AlarmOutputView, ConfigDetailView, View.OnClickListener {
    private static long lastClickTime = 0;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;
    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    @BindView(R.id.vp_bottom_bar)
    ViewPager mVpBottomBar;
    @BindView(R.id.iv_left_arrow_bar)
    ImageView mIvBottomBarLeftArrow;
    @BindView(R.id.iv_right_arrow_bar)
    ImageView mIvBottomBarRightArrow;
    @BindView(R.id.vp_full_ctrl_bar)
    ViewPager mVpFullCtrlBar;
    @BindView(R.id.iv_full_left_arrow_bar)
    ImageView mIvFullCtrBarLeftArrow;
    @BindView(R.id.iv_full_right_arrow_bar)
    ImageView mIvFullCtrBarRightArrow;
    @BindView(R.id.iv_ptz_zoom_in)
    ImageView mIvPtzZoomIn;
    @BindView(R.id.iv_ptz_zoom_out)
    ImageView mIvPtzZoomOut;
    @BindView(R.id.iv_ptz_focus_add)
    ImageView mIvPtzFocusAdd;
    @BindView(R.id.iv_ptz_focus_sub)
    ImageView mIvPtzFocusSub;
    @BindView(R.id.iv_ptz_iris_add)
    ImageView mIvPtzIrisAdd;
    @BindView(R.id.iv_ptz_iris_sub)
    ImageView mIvPtzIrisSub;
    @BindView(R.id.iv_full_ptz_zoom_in)
    ImageView mIvFullPtzZoomIn;
    @BindView(R.id.iv_full_ptz_zoom_out)
    ImageView mIvFullPtzZoomOut;
    @BindView(R.id.iv_full_ptz_focus_add)
    ImageView mIvFullPtzFocusAdd;
    @BindView(R.id.iv_full_ptz_focus_sub)
    ImageView mIvFullPtzFocusSub;
    @BindView(R.id.iv_full_ptz_iris_add)
    ImageView mIvFullPtzIrisAdd;
    @BindView(R.id.iv_full_ptz_iris_sub)
    ImageView mIvFullPtzIrisSub;

    @BindView(R.id.tv_ptz_preset_one)
    PresetWheelView mTvPtzPresetOne;

    @BindView(R.id.tv_ptz_preset_two)
    PresetWheelView mTvPtzPresetTwo;

    LiveViewPagerAdapter livePresenter;

    int currentPage = 0;
    // 当前控制的通道
    int currentChannel = -1;
    private boolean audioEnabledFlag = false;
    // 两个滚轮选出的预置点编号
    private int viewMode = 1;
    private int audioSampleRate = 0;

    private NetBroadcastReceiver netReceiver = new NetBroadcastReceiver();

    private TwoWayAudioAdapter mPlayAdapter;
    private StreamValueAdapter streamValueAdapter;
    boolean audioPlaying = false;
    private CopyOnWriteArrayList<AudioEvent> audioEvents = new CopyOnWriteArrayList<>();

    private Runnable pendingTask;
    private int mLastPlayId;
    private int mPtzMoveIndex;
    private int lastOrientation;
    private MaterialDialog loadingDialog;
    private OrientationEventListener orientationListener;

    private SimpleButton actionButton;
    private TextView titleView;
    private TextView subTitleView;
    private FrameLayout contentLayout;
    private TextView hintView;
    private TextView tipView;
    private TextView infoView;
    private FrameLayout overlayLayout;
    private RecyclerView recyclerView;

    @Override
    protected void initView() {
        io.reactivex.j.G(1L, TimeUnit.MINUTES).W(io.reactivex.z.a_2.b()).e0(io.reactivex.z.a_2.b())
                .i(bindUntilEvent(ActivityEvent.DESTROY)).S(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if (DalverixApplication.isHarmonyOs() && DalverixApplication.isInBackground()){
                    return;
                }
                // livePresenter is assigned in initData, and this consumer relies on it already
                // being set when it runs. On HarmonyOS the check is skipped while the app is in
                // the background.
                DeviceMagDao.checkDeviceConnect(livePresenter.getIndexes());
            }
        });
        io.reactivex.j.G(5L, TimeUnit.SECONDS).W(io.reactivex.z.a_2.b()).e0(io.reactivex.z.a_2.b())
                .i(bindUntilEvent(ActivityEvent.DESTROY)).S(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                DeviceMagDao.setUserOnline();
                // The stored value is the current time in seconds plus 5, so at 1000 s it writes
                // 1005. The 5 matches the five-second figure passed to this chain.
                SharedPrefs.getDefault().putLong2("KeyLastTerminateTime", System.currentTimeMillis() / 1000 + 5);
            }
        });
    }

    @Override
    protected void initData() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.nav_live_view);

        livePresenter = new LiveViewPagerAdapter(this, mViewPager);
        mViewPager.setAdapter(livePresenter);

        mViewPager.c(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void b(int v) {
                Log.w("TTT", "onPageScrollStateChanged: "+ v+" - "+currentPage);
                super.b(v);
                // The flag swallows exactly one idle or scroll-state callback and clears itself
                // here. onPageSelected only reads it, so while it is set a page change updates
                // neither the page nor the guide.
                if (audioEnabledFlag) {
                    audioEnabledFlag = false;
                    return;
                }
                // 只有一页时不执行滚动后的问题
                if (livePresenter.getCount() == 1) {
                    return;
                }

                if (v == 0) {
                    // 0-滚动结束
                    mViewPager.onScrollIdle();
                    if (audioToggleIcon.isSelected()) {
                        // While the play toggle is selected, resumePage picks the channel to
                        // focus. A result of -1 leaves currentChannel as it was.
                        int resumedIndex = livePresenter.resumePage(currentPage);
                        if (resumedIndex != -1) {
                            currentChannel = resumedIndex;
                        }
                    } else {
                        // currentChannel is a global item index, so it is kept only if it lies on
                        // the page just settled on. Otherwise it falls back to that page's first
                        // item. For example, with 4 items per page and currentPage 2 the valid
                        // range is 8 to 11, so a currentChannel of 3 becomes 8.
                        if (currentChannel < currentPage * livePresenter.getPageSize()
                                || currentChannel >= (currentPage + 1) * livePresenter.getPageSize()) {
                            currentChannel = currentPage * livePresenter.getPageSize();
                        }
                    }
                    // Every settled scroll re-focuses the channel and posts LiveItemEvent 465, so
                    // listeners always learn which channel is active after a swipe.
                    livePresenter.focusItem(currentChannel, true);
                    EventBus.getDefault().j(new LiveItemEvent(465, currentChannel));
                }
            }

            @Override
            public void c(int i) {
                Log.e("TTT", "onPageSelected " + i+ " - "+currentPage);
                if (currentPage == i) {
                    return;
                }
                if (audioEnabledFlag) {
                    return;
                }
                // playPage gets the page being left, so this call must stay before currentPage is
                // updated. Moving it after the assignment would pass the new page instead.
                livePresenter.playPage(currentPage);
                currentPage = i;
                // currentPage is zero-based, so the guide adds 1. For example, the third of five
                // pages shows "3/5".
                mTvPageGuide.setText((currentPage + 1) + "/" + livePresenter.getCount());
                mTvFullPageGuide.setText((currentPage + 1) + "/" + livePresenter.getCount());
            }
        });

        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int i) {
                // -1表示方向无法确定
                lastOrientation = i == -1 ? lastOrientation : i;
            }
        };
        orientationListener.enable();
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        LayoutInflater inflater = getLayoutInflater();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewClicked(view);
            }
        };

        List<View> barViews = new ArrayList<>();
        View defaultBar = inflater.inflate(R.layout.layout_live_bottom_bar_page1, null);
        ivModeSwitch = defaultBar.findViewById(R.id.iv_layout_operate);
        ivModeSwitch.setOnClickListener(clickListener);
        rootIconH = defaultBar.findViewById(R.id.iv_capture_operate);
        rootIconH.setOnClickListener(clickListener);
        recordFullIcon = defaultBar.findViewById(R.id.iv_record_operate);
        recordFullIcon.setOnClickListener(clickListener);
        audioToggleIcon = defaultBar.findViewById(R.id.iv_play_operate);
        audioToggleIcon.setOnClickListener(clickListener);

        View audioBar = inflater.inflate(R.layout.layout_live_bottom_bar_page2, null);
        audioButton = audioBar.findViewById(R.id.iv_sound_operate);
        audioButton.setOnClickListener(clickListener);
        fullAudioToggle = audioBar.findViewById(R.id.iv_talk_operate);
        fullAudioToggle.setOnClickListener(clickListener);
        dualMainSnapshot = audioBar.findViewById(R.id.iv_ptz_operate);
        dualMainSnapshot.setOnClickListener(clickListener);
        fishEyeIcon = audioBar.findViewById(R.id.iv_fisheye);
        fishEyeIcon.setOnClickListener(clickListener);

        View favBar = inflater.inflate(R.layout.layout_live_bottom_bar_page3, null);
        dualSubSnapshot = favBar.findViewById(R.id.iv_alarm_out);
        dualSubSnapshot.setOnClickListener(clickListener);
        videoCodeToggle = favBar.findViewById(R.id.iv_quality_operate);
        videoCodeToggle.setOnClickListener(clickListener);
        rootIconQ = favBar.findViewById(R.id.iv_favorites_operate);
        rootIconQ.setOnClickListener(clickListener);
        audioToggle = favBar.findViewById(R.id.iv_zoom_operate);
        audioToggle.setOnClickListener(clickListener);

        // The add order fixes page indices 0, 1 and 2, which the arrow listener below relies on.
        // Adding or reordering pages needs that listener changed too.
        barViews.add(defaultBar);
        barViews.add(audioBar);
        barViews.add(favBar);
        mVpBottomBar.setAdapter(new BottomBarPagerAdapter(barViews));
        mVpBottomBar.c(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void c(int i) {
                // The first page hides the left arrow, the last page hides the right arrow, and
                // the middle page shows both.
                if (i == 0) {
                    mIvBottomBarLeftArrow.setVisibility(View.GONE);
                    mIvBottomBarRightArrow.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    mIvBottomBarLeftArrow.setVisibility(View.VISIBLE);
                    mIvBottomBarRightArrow.setVisibility(View.VISIBLE);
                } else if (i == 2) {
                    mIvBottomBarLeftArrow.setVisibility(View.VISIBLE);
                    mIvBottomBarRightArrow.setVisibility(View.GONE);
                }
            }

            @Override
            public void b(int i) {

            }
        });

        List<View> ctrlBarViews = new ArrayList<>();
        View defaultCtrlBar = inflater.inflate(R.layout.layout_full_ctrl_bar_page1, null);
        ivStreamToggle = defaultCtrlBar.findViewById(R.id.iv_full_capture_operate);
        ivStreamToggle.setOnClickListener(clickListener);
        fullSnapshotIcon = defaultCtrlBar.findViewById(R.id.iv_full_record_operate);
        fullSnapshotIcon.setOnClickListener(clickListener);
        alarmOutIcon = defaultCtrlBar.findViewById(R.id.iv_full_play_operate);
        alarmOutIcon.setOnClickListener(clickListener);
        audioIcon = defaultCtrlBar.findViewById(R.id.iv_full_sound_operate);
        audioIcon.setOnClickListener(clickListener);
        fullRecordIcon = defaultCtrlBar.findViewById(R.id.iv_full_talk_operate);
        fullRecordIcon.setOnClickListener(clickListener);
        fullscreenIcon = defaultCtrlBar.findViewById(R.id.iv_full_ptz_operate);
        fullscreenIcon.setOnClickListener(clickListener);
        topBarIconF = defaultCtrlBar.findViewById(R.id.iv_full_fisheye);
        topBarIconF.setOnClickListener(clickListener);

        View ctrlPTZBar = inflater.inflate(R.layout.layout_full_ctrl_bar_page2, null);
        fullSnapshotIcon2 = ctrlPTZBar.findViewById(R.id.iv_full_alarm_out);
        fullSnapshotIcon2.setOnClickListener(clickListener);
        fullVideoCodeToggle = ctrlPTZBar.findViewById(R.id.iv_full_quality_operate);
        fullVideoCodeToggle.setOnClickListener(clickListener);
        sideIconK = ctrlPTZBar.findViewById(R.id.iv_full_favorites_operate);
        sideIconK.setOnClickListener(clickListener);
        fullAudioIcon = ctrlPTZBar.findViewById(R.id.iv_full_zoom_operate);
        fullAudioIcon.setOnClickListener(clickListener);
        // Only two full-screen pages exist, so index 0 shows just the right arrow and index 1
        // shows just the left.
        ctrlBarViews.add(defaultCtrlBar);
        ctrlBarViews.add(ctrlPTZBar);
        mVpFullCtrlBar.setAdapter(new BottomBarPagerAdapter(ctrlBarViews));
        mVpFullCtrlBar.c(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void c(int i) {
                if (i == 0) {
                    mIvFullCtrBarLeftArrow.setVisibility(View.GONE);
                    mIvFullCtrBarRightArrow.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    mIvFullCtrBarLeftArrow.setVisibility(View.VISIBLE);
                    mIvFullCtrBarRightArrow.setVisibility(View.GONE);
                }
            }

            @Override
            public void b(int i) {

            }
        });

        // The portrait and full-screen PTZ buttons share one touch listener, so both bars send the
        // same PTZ commands.
        mIvPtzZoomIn.setOnTouchListener(ptzTouchListener);
        mIvPtzZoomOut.setOnTouchListener(ptzTouchListener);
        mIvPtzFocusAdd.setOnTouchListener(ptzTouchListener);
        mIvPtzFocusSub.setOnTouchListener(ptzTouchListener);
        mIvPtzIrisAdd.setOnTouchListener(ptzTouchListener);
        mIvPtzIrisSub.setOnTouchListener(ptzTouchListener);
        mIvFullPtzZoomIn.setOnTouchListener(ptzTouchListener);
        mIvFullPtzZoomOut.setOnTouchListener(ptzTouchListener);
        mIvFullPtzFocusAdd.setOnTouchListener(ptzTouchListener);
        mIvFullPtzFocusSub.setOnTouchListener(ptzTouchListener);
        mIvFullPtzIrisAdd.setOnTouchListener(ptzTouchListener);
        mIvFullPtzIrisSub.setOnTouchListener(ptzTouchListener);

        // The app version check runs only in the pro version.
        if (AppUtils.isProVersion()) {
            checkAppVersion();
        }
    }

    @Override
    public void showEmpty() {
        com.orhanobut.logger.b_2.a("favRemoveCamera");
        // With nothing to show, every playing item is stopped.
        livePresenter.stopAll();
    }

    private ImageView ivModeSwitch;
    private ImageView rootIconH;
    private ImageView recordFullIcon;
    private ImageView audioToggleIcon;
    ImageView audioButton;
    ImageView fullAudioToggle;
    private ImageView dualMainSnapshot;
    private ImageView fishEyeIcon;
    private ImageView dualSubSnapshot;
    private ImageView videoCodeToggle;
    private ImageView rootIconQ;
    private ImageView audioToggle;

    private ImageView ivStreamToggle;
    private ImageView fullSnapshotIcon;

    ImageView audioIcon;
    private ImageView alarmOutIcon;
    ImageView fullRecordIcon;
    private ImageView fullscreenIcon;

    private ImageView topBarIconF;
    private ImageView fullSnapshotIcon2;
    private ImageView fullVideoCodeToggle;
    private ImageView sideIconK;
    private ImageView fullAudioIcon;

    @Override
    protected void initListener() {
        String lastPlayJson = Settings.getLastPlay();
        // The layout mode defaults to 5. A saved mode replaces it only when the saved record has a
        // non-empty data list, and only then is mLastPlayId set.
        int i = 5;
        if (!TextUtils.isEmpty(lastPlayJson)) {
            // 解析
            LastPlayInfo info = JSON.parseObject(lastPlayJson, LastPlayInfo.class);
            if (info != null) {
                if (info.dataList != null && info.dataList.size() > 0) {
                    i = mLastPlayId = info.viewMode;
                    int rememberMode = Settings.getRememberLastPlay();
                    // A remember mode other than 0 or 2 restores only the layout mode and loads no
                    // channels.
                    if (rememberMode == 0) {
                        // 自动
                        RequestTasks.loadLastPlay(this, info);
                    } else if (rememberMode == 2) {
                        // 询问
                        showLastPlayDialog(info);
                    }
                }
            }
            // 关闭应用保存上次播放已使用
            Settings.setLastPlay(null);
        }
        // The layout must be applied before item 0 is focused and the page count is read for the
        // guides.
        updateViewMode(i, true);

        currentChannel = 0;
        // 默认第一个为选中通道
        livePresenter.focusItem(0, true);
        mTvPageGuide.setText("1/" + livePresenter.getCount());
        mTvFullPageGuide.setText("1/" + livePresenter.getCount());

        // Both wheels run 0 to 9 cyclically and start at 0 and 1, which gives the initial value
        // 01.
        mTvPtzPresetOne.setAdapter(new NumericWheelAdapter(0, 9));
        mTvPtzPresetOne.setCyclic(true);
        mTvPtzPresetOne.setCurrentItem(0);

        mTvPtzPresetTwo.setAdapter(new NumericWheelAdapter(0, 9));
        mTvPtzPresetTwo.setCyclic(true);
        mTvPtzPresetTwo.setCurrentItem(1);

        mTvPtzPresetOne.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(PresetWheelView wheel, int oldValue, int newValue) {
                // The two wheels form a two-digit number, tens from the first wheel and ones from
                // the second. For example, wheels 3 and 7 give 37.
                viewMode = newValue*10 + mTvPtzPresetTwo.getCurrentItem();
            }
        });
        mTvPtzPresetOne.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(PresetWheelView wheel) {
                // A finished scroll that leaves both wheels on 0 moves the second wheel to 1, so
                // preset 00 is not left selected.
                if (viewMode==0){
                    mTvPtzPresetTwo.setCurrentItem(1);
                }
            }

            @Override
            public void onScrollingStarted(PresetWheelView wheel) {

            }
        });
        mTvPtzPresetTwo.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(PresetWheelView wheel, int oldValue, int newValue) {
                viewMode = mTvPtzPresetOne.getCurrentItem()*10 + newValue;
            }
        });
        mTvPtzPresetTwo.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(PresetWheelView wheel) {
                if (viewMode==0){
                    mTvPtzPresetTwo.setCurrentItem(1);
                }
            }

            @Override
            public void onScrollingStarted(PresetWheelView wheel) {

            }
        });

        // Both wheels use the same item height, 25 dp converted to pixels.
        int radius = (int) DensityUtil.dp2px(this, 25f);
        mTvPtzPresetOne.itemHeight = radius;
        mTvPtzPresetTwo.itemHeight = radius;

        // Starting in landscape has to set both the pager and the shared static flag, because each
        // keeps its own state.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mViewPager.setLandscape(true);
            BaseDrawerActivity.isLandscape = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HeadsetEvent event) {
        stopTalkForChannel(true, -1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlarmEvent event) {
        if (event.eventType == 4) {
            // 关闭抽屉
            closeDrawer();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelEvent event) {
        if (event.eventType == 5) {
            // 设备更新通知
            for (LiveViewInfo liveViewInfo : livePresenter.getValidList()) {
                if (liveViewInfo.getDevId() == event.devId.longValue()) {
                    Device device = DeviceMagDao.getDevice(liveViewInfo.getDevId());
                    if (device != null) {
                        // Device types 3, 4, 6, 9 and 10 are checked per channel through IpCamera.
                        // All other types use the single device-level permission bit 0x10.
                        boolean need = (device.getType() == 3
                                || device.getType() == 4
                                || device.getType() == 6
                                || device.getType() == 9
                                || device.getType() == 10);
                        if (need) {
                            QueryBuilder<IpCamera> ipCameraQueryBuilder = DaoProvide.getIpCameraDao().queryBuilder();
                            ipCameraQueryBuilder.p(IpCameraDao.Properties.DevId.a(liveViewInfo.getDevId()),
                                    IpCameraDao.Properties.ChanId.a(liveViewInfo.getChanId()));
                            IpCamera ipCamera = ipCameraQueryBuilder.c().g();
                            // Bit 0x10 of the camera's permission keeps the item playable. For
                            // example, 0x13 passes and 0x03 does not. When no IpCamera row matches
                            // the device and channel, the item is marked as having no permission
                            // too.
                            if (ipCamera != null && (ipCamera.getPermission() & 0x10) != 0) {
                                continue;
                            }
                            livePresenter.getItem(liveViewInfo.getIndex()).onNoPermission();
                        } else {
                            if ((device.getPermission() & 0x10) == 0) {
                                livePresenter.getItem(liveViewInfo.getIndex()).onNoPermission();
                            }
                        }
                    }
                }
            }

            // This needs currentChannel to be a valid item index. initListener sets it to 0 before
            // any event is handled here. The event is only re-posted when the focused channel
            // belongs to the updated device.
            LiveViewInfo info = livePresenter.getItem(currentChannel).getDataInfo();
            if (event.devId.longValue() == info.getDevId()) {
                EventBus.getDefault().j(new LiveItemEvent(465, currentChannel));
            }
        }
    }

}
