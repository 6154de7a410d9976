/*
 * Manages a live camera-view screen that shows streams in a paged grid driven by playController.
 * onNewIntent collects LiveViewInfo entries from three intent sources and hands them to the
 * controller. onPause saves the layout and channel list as JSON when play-all is selected, then
 * stops playback and talk. The first onResume of an instance restores that list, either at once or
 * after asking the user, depending on a stored option. Audio events arrive on an EventBus
 * background thread and are buffered, and the screen is kept on between onStart and onStop.
 */
package com.dalverix.mvms.ui.live;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioTrack;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.dl7.downloaderlib.entity.FileInfo;
import com.dalverix.mvms.R;
import com.dalverix.mvms.a.LiveViewGroup2;
import com.dalverix.mvms.b.PlayerManager;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.IpCameraMagDao;
import com.dalverix.mvms.local.bean.LastPlayInfo;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.event.AudioEvent;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.utils.ToastUtils;
import com.dalverix.mvms.utils.ScreenUtils;
import com.dalverix.mvms.utils.LogUtils;
import com.dalverix.mvms.utils.NetworkPrefs;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveViewActivity extends BaseDrawerActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the data list, view mode, selection and paging; its liveViewGroup is checked for an
     * in-progress drag before menu actions and pauses.
     */
    LiveViewGroup2 playController;

    private OrientationEventListener orientationListener;
    private int lastViewMode;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    @BindView(R.id.tv_full_play_operate)
    TextView mTvFullPlayOperate;
    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;
    @BindView(R.id.tv_play_operate)
    TextView mTvPlayOperate;
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };
    private boolean audioStarted = false;
    /**
     * Written from the EventBus background thread; a copy-on-write list lets other threads iterate
     * it without locking.
     */
    private final CopyOnWriteArrayList<AudioEvent> audioEvents = new CopyOnWriteArrayList<>();

    @Override
    public void onDestroy() {
        // Dialogs are cancelled and queued handler messages removed so that no window or callback
        // outlives the destroyed activity.
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileInfo fileInfo) {
        // Any of these three status values from a() shows the update-failed toast; every other
        // status is ignored.
        if (fileInfo.a() == 7 || fileInfo.a() == 5 || fileInfo.a() == 4) {
            ToastUtils.show(R.string.update_failed);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventSubThread(AudioEvent event) {
        // The whole buffer is dropped rather than trimmed, so it holds at most 201 entries: at
        // size 200 the add makes 201, and the next event clears it and leaves 1.
        if (audioEvents.size() > 200) {
            audioEvents.clear();
        }
        // Stores a new AudioEvent built from the posted one rather than the posted instance
        // itself.
        audioEvents.add(new AudioEvent(event));
        // Only a change of sample rate restarts audio on the PlayerManager executor. Starting from
        // 0, a first event at 8000 triggers audioStarter, and later 8000 events do not.
        if (event.sample != audioSampleRate) {
            audioSampleRate = event.sample;
            PlayerManager.getInstance().execute(audioStarter);
        }
    }

    private AudioTrack audioTrack;
    private int audioSampleRate = 0;
    private final Lock audioLock = new ReentrantLock();
    private final Lock talkLock = new ReentrantLock();
    private boolean talkRequested = false, permissionsRequested = false, layoutChanged = false;
    private TextView frameRateLabel;
    private TextView guideText;
    private TextView fifthOptionText;
    /**
     * -1 means nothing is selected until a restore sets it from the first restored entry.
     */
    private int selectedIndex = -1;
    private int talkIndex = -1;

    private int savedViewMode;
    /**
     * lastPlayRestored makes the saved-play restore run only on the first onResume of this
     * instance; rememberOption mirrors the dialog checkbox.
     */
    private boolean lastPlayRestored = false, rememberOption = false;
    /**
     * Set in onPause from the play-all button, and to true when onNewIntent loads a list; onResume
     * reads it to decide whether to reconnect.
     */
    private boolean allPlaying = false;
    private FrameLayout frameContainer;
    private MaterialDialog dialog;
    private MaterialDialog alertDialog;
    /**
     * Zero-based page index; the page labels show currentPage + 1.
     */
    int currentPage = 0;
    private Handler delayHandler;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Entries from the device bundle, the comma-separated device id list and the snapshot
        // extras are all appended to this one list, in that order.
        List<LiveViewInfo> dataList = new ArrayList<>();
        Device device = null;
        String devList = null;
        if (intent.getBundleExtra("LivePlayKeyBundle") != null)
            device = intent.getBundleExtra("LivePlayKeyBundle").getParcelable("LivePlayKey");
        if (intent.getBundleExtra("LivePlayKeyBundle") != null)
            devList = intent.getBundleExtra("LivePlayKeyBundle").getString("LivePlayDeviceListKey");
        if (device != null) {
            int deviceId = (int) device.getId();
            // An NVR expands into one entry per IP camera whose permission has bit 0x10 set. The
            // index is the position in the full camera list, so skipped cameras leave gaps:
            // cameras 0, 1, 2 with only 0 and 2 permitted give indexes 0 and 2. Other devices give
            // one entry with channel -1.
            if (DeviceMagDao.isNvrDevice(device.getType())) {
                List<IpCamera> ipCameraList = IpCameraMagDao.getIpCameras(deviceId);
                int size = ipCameraList.size();
                for (int i = 0; i < size; i++) {
                    if ((ipCameraList.get(i).getPermission() & 0x10) > 0) {
                        String nvrChannelName = device.getDevName() + "-" + ipCameraList.get(i).getName();
                        dataList.add(new LiveViewInfo(ipCameraList.get(i).getDevId(), ipCameraList.get(i).getChanId(), nvrChannelName, i));
                    }
                }
            } else {
                dataList.add(new LiveViewInfo(deviceId, -1, device.getDevName(), 0));
            }
        }
        // Empty pieces and ids with no stored device are skipped, so "3,,5," yields devices 3 and
        // 5; a non-numeric piece makes parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(devList)) {
            String[] deviceStrArr = devList.split(",");
            for (String deviceStr : deviceStrArr) {
                if (!TextUtils.isEmpty(deviceStr)) {
                    int deviceId = Integer.parseInt(deviceStr);
                    Device device2 = DeviceMagDao.getDevice(deviceId);
                    if (device2 != null) {
                        dataList.add(new LiveViewInfo(deviceId, -1, device2.getDevName(), 0));
                    }
                }
            }
        }
        int snapshotDeviceId = intent.getIntExtra("SnapshotPlayDeviceIdKey", 0);
        String snapshotChannels = intent.getStringExtra("SnapshotPlayChannelKey");
        // The extra defaults to 0 when absent, so only positive ids are looked up.
        if (snapshotDeviceId > 0) {
            Device snapshotDevice = DeviceMagDao.getDevice(snapshotDeviceId);
            if (snapshotDevice != null) {
                if (DeviceMagDao.isNvrDevice(snapshotDevice.getType())) {
                    if (!snapshotChannels.equals("")) {
                        // Channels are space-separated 1-based numbers converted to 0-based for
                        // lookup, so "1 3" looks up channels 0 and 2. Here the index comes from a
                        // running counter, so permitted channels are numbered 0, 1, 2 without
                        // gaps.
                        String[] channelStrArr = snapshotChannels.split(" ");
                        int size = 0;
                        for (String channelStr : channelStrArr) {
                            IpCamera ipCamera = IpCameraMagDao.getIpCamera(snapshotDeviceId, Integer.parseInt(channelStr) - 1);
                            if (ipCamera != null && (ipCamera.getPermission() & 0x10) > 0) {
                                String snapName = snapshotDevice.getDevName() + "-" + ipCamera.getName();
                                dataList.add(new LiveViewInfo(snapshotDeviceId, ipCamera.getChanId(), snapName, size++));
                            }
                        }
                    }
                } else{
                    dataList.add(new LiveViewInfo(snapshotDeviceId, -1, snapshotDevice.getDevName(), 0));
                }
            }
        }
        // The grid is replaced only when at least one entry was found; otherwise the current list
        // and pages stay as they are.
        if (dataList.size() > 0) {
            playController.setDataList(dataList);
            mTvPageGuide.setText("1/" + playController.getCount());
            mTvFullPageGuide.setText("1/" + playController.getCount());
            currentPage = 0;
            allPlaying = true;
        }
    }

    private static long lastClickTime;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A pending drag is ended first so the grid is not left mid-drag while another screen
        // opens.
        if (playController.liveViewGroup.getIsDrag()) {
            playController.liveViewGroup.stopDrag();
        }
        if (item.getItemId() == R.id.menu_channel) {
            // A fast repeat click is still consumed, so the superclass never sees it.
            if (ScreenUtils.isFastClick()) {
                return true;
            }
            // Opens the channel picker with request code 517 and the currently selected channels.
            LiveChannelActivity.start(LiveViewActivity.this, 517, playController.getSelectedChannels(), false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, so the 100 ms guard in onPause spans all instances of this activity.
     */
    private static long lastActionTime;

    @Override
    protected void onPause() {
        super.onPause();
        // A repeat pause within 100 ms of the last handled one is skipped. With the last at 1000
        // ms, a pause at 1050 returns early, while one at exactly 1000 (difference 0) is still
        // handled.
        if (0 < System.currentTimeMillis() - lastActionTime && System.currentTimeMillis() - lastActionTime < 100) {
            return;
        }
        lastActionTime = System.currentTimeMillis();
        // Captured before the buttons are reset below, which would otherwise always read as not
        // selected.
        allPlaying = mTvPlayOperate.isSelected();
        orientationListener.disable();
        if (playController.liveViewGroup != null && playController.liveViewGroup.getIsDrag()) {
            playController.liveViewGroup.stopDrag();
        }
        if (mTvPlayOperate.isSelected()) {
            LastPlayInfo info = new LastPlayInfo(playController.getViewMode(), playController.getDataList());
            // In view mode 1 the flexible mode is stored instead, so the restore can rebuild the
            // actual layout.
            if (info.viewMode == 1) {
                info.viewMode = playController.getFlexibleViewMode();
            }
            NetworkPrefs.saveLastPlayInfo(JSON.toJSONString(info));
        }
        // Both play buttons go back to start-all before the players and PlayerManager are stopped;
        // talk is released while talkLock is held.
        if (playController.isPlaying()) {
            mTvPlayOperate.setSelected(false);
            mTvFullPlayOperate.setSelected(false);
            mTvPlayOperate.setText(getString(R.string.startAll));
            mTvFullPlayOperate.setText(getString(R.string.startAll));
            PlayerManager.getInstance().setRunning(false);
            stopAllPlay();
            talkLock.lock();
            releaseTalk();
            talkLock.unlock();
        }
        resetLiveState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens before the 100 ms guard, so even a skipped resume still receives
        // events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (0 < System.currentTimeMillis() - lastClickTime && System.currentTimeMillis() - lastClickTime < 100) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        orientationListener.enable();
        // The pager layout is refreshed only in landscape orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mViewPager.refreshLayout();
        }
        playController.resumeViews();
        playController.refreshViews();
        if (!lastPlayRestored) {
            lastPlayRestored = true;
            String jsonContent = NetworkPrefs.getLastPlayInfo();
            if (!TextUtils.isEmpty(jsonContent)) {
                LastPlayInfo info = JSON.parseObject(jsonContent, LastPlayInfo.class);
                if (info != null && null != info.dataList) {
                    if (info.dataList.size() > 0) {
                        savedViewMode = info.viewMode;
                        int ln = NetworkPrefs.getLastPlayOption();
                        // Option 0 restores without asking, and 2 shows the yes/no dialog. Any
                        // other value, such as the 1 stored by a remembered "no", skips the
                        // restore.
                        if (ln == 0) {
                            List<LiveViewInfo> dataList = buildLiveViewInfos(info);
                            updateViewModeUi(savedViewMode);
                            playController.setViewMode(savedViewMode, dataList);
                            if (dataList.size() > 0) {
                                selectedIndex = dataList.get(0).getIndex();
                            }
                            playController.selectItem(selectedIndex, true);
                            mViewPager.setCanScroll(true);
                            // The page holding the selected entry is shown. With index 5 and 4
                            // items per page, currentPage is 1 and the labels read "2/N".
                            currentPage = selectedIndex / playController.getItemsPerPage();
                            mViewPager.setCurrentItem(currentPage, false);
                            mTvPageGuide.setText((1 + currentPage) + "/" + playController.getCount());
                            mTvFullPageGuide.setText((1 + currentPage) + "/" + playController.getCount());
                            EventBus.getDefault().post(new LiveItemEvent(465, selectedIndex));
                            startPlayback();
                        } else if (ln == 2) {
                            // Reset so that only a tick made in this dialog is remembered.
                            rememberOption = false;
                            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
                            dialogBuilder.title(R.string.live_last_play_tips);
                            dialogBuilder.customView(R.layout.dialog_last_play_content, true);
                            dialogBuilder.positiveText(R.string.yes);
                            dialogBuilder.negativeText(R.string.no);
                            dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {

                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // A remembered "yes" stores 0, so later first resumes restore
                                    // without the dialog.
                                    if (rememberOption) {
                                        NetworkPrefs.setLastPlayOption(0);
                                    }
                                    dialog.dismiss();
                                    List<LiveViewInfo> dataList = buildLiveViewInfos(info);
                                    updateViewModeUi(savedViewMode);
                                    playController.setViewMode(savedViewMode, dataList);
                                    if (dataList.size() > 0) {
                                        selectedIndex = dataList.get(0).getIndex();
                                    }
                                    playController.selectItem(selectedIndex, true);
                                    mViewPager.setCanScroll(true);
                                    currentPage = selectedIndex / playController.getItemsPerPage();
                                    mViewPager.setCurrentItem(currentPage, false);
                                    mTvPageGuide.setText((1 + currentPage) + "/" + playController.getCount());
                                    mTvFullPageGuide.setText((1 + currentPage) + "/" + playController.getCount());
                                    EventBus.getDefault().post(new LiveItemEvent(465, selectedIndex));
                                    startPlayback();
                                }
                            });

                            dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // A remembered "no" stores 1, so later first resumes neither
                                    // ask nor restore.
                                    if (rememberOption) {
                                        NetworkPrefs.setLastPlayOption(1);
                                    }
                                    dialog.dismiss();
                                }

                            });
                            MaterialDialog materialDialog = dialogBuilder.build();
                            AppCompatCheckBox checkBox = materialDialog.getCustomView().findViewById(R.id.cb_remember_option);
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    rememberOption = isChecked;
                                }
                            });
                            materialDialog.show();
                        }
                    }
                }
                // The saved info is cleared after every restore attempt, even while the dialog is
                // still open; the dialog callbacks use the already parsed info object.
                NetworkPrefs.saveLastPlayInfo(null);
            }
        } else if (playController.isPlaying()) {
            // On later resumes, live streams are reconnected only if play-all was selected at the
            // last pause.
            if (allPlaying) {
                LogUtils.d("[LiveViewActivity] onResume, play video");
                connectOfflineDevices();
            }
        }
        // Permissions are requested at most once per instance, and the results are ignored. A
        // check result other than 0 means the permission is not granted.
        if (!permissionsRequested) {
            permissionsRequested = true;
            if (isHwPlatformOld()) {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
                    // Older platforms ask only for location; otherwise notifications and location
                    // are requested together when either one is missing.
                    new RxPermissions(this).request(android.Manifest.permission.ACCESS_FINE_LOCATION).subscribe(e -> e.booleanValue());
                }
            } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != 0 || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
                String[] permissions = {
                        android.Manifest.permission.POST_NOTIFICATIONS,
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                };
                new RxPermissions(this).request(permissions).subscribe(e -> e.booleanValue());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen stays on while the activity is visible, and onStop clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
