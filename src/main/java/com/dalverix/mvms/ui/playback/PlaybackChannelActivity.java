/*
 * Shows a list of devices and channels for picking playback channels. It connects any offline
 * devices among the picks, then searches each picked channel for recorded files over one calendar
 * day, and hands the results back to the calling activity. A round starts from the play button,
 * either directly or through an AlarmEvent of type 6. It then moves through DeviceEvent 9
 * (connections done), 24 and 25 (per-channel failures) and 26 (search done), which sets the
 * result. The fields errorMessages, connectingDevices, failedDeviceIds and selectedChannels carry
 * state between these steps, so connectOfflineDevices must run before those events arrive.
 * Playback time, type and stream are saved in onPause and restored in restorePlaybackTime.
 */
package com.dalverix.mvms.ui.playback;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.recycler.e.c_2;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.ChannelAdapter;
import com.dalverix.mvms.adapter.item.DeviceChannelItem;
import com.dalverix.mvms.callback.DataCallback;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.PlaybackFileInfo;
import com.dalverix.mvms.local.bean.PlaybackTimeInfo;
import com.dalverix.mvms.local.bean.RefreshDevice;
import com.dalverix.mvms.local.event.AlarmEvent;
import com.dalverix.mvms.local.event.CloudEvent;
import com.dalverix.mvms.local.event.DeviceEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.utils.CloudHelper;
import com.dalverix.mvms.utils.DeviceHelper;
import com.dalverix.mvms.utils.UseDataHelper;
import com.dalverix.mvms.utils.ToastUtils;
import com.dalverix.mvms.utils.LogUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 回放通道列表
 */
public class PlaybackChannelActivity extends BaseActivity implements DataCallback<List<c_2>> {

    @BindView(R.id.refresh_Layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.refresh_header)
    ClassicsHeader mRefreshHeader;
    @BindView(R.id.rv_playback_channel)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_play)
    TextView mTvPlay;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Channels passed in through launch under "playbackCameraList". When the list is non-empty,
     * refreshDeviceCount loads devices against it and takes the initial selected count from that
     * call.
     */
    private List<LiveViewInfo> cameraList;
    /**
     * Backing list handed to the adapter in initData. onItemsLoaded clears and refills this same
     * instance rather than replacing it.
     */
    private final List<c_2> listItems = new ArrayList<>();
    private ChannelAdapter channelAdapter;
    /**
     * True when the screen was opened to pick a single channel. The round then searches and
     * returns only the adapter's one selected channel, and the initial selected count is forced to
     * 0.
     */
    private boolean isFromAdd = false;
    /**
     * Set by launch to whether cameraList was non-empty. Together with isFromAdd it decides which
     * path onClick takes.
     */
    private boolean isPlayingNow = false;
    // 用于回放返回数据存放要显示的数据用（去除回放失败的通道）
    private ArrayList<LiveViewInfo> selectedChannels;
    // 回放无资料错误提示
    private StringBuilder errorMessages;

    /**
     * Both progress dialogs are built on first use and then reused for later rounds.
     */
    private MaterialDialog searchDialog;
    private MaterialDialog connectDialog;
    // 判断是否可以刷新
    private boolean canRefresh = true;
    // 是否已选择通道
    private boolean hasSelection = false;
    /**
     * Returns true for back-key events whose repeat count is 0, consuming them so a back press
     * does not close the progress dialogs. Other keys are not consumed.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    // 未连接设备
    private List<Device> connectingDevices;
    /**
     * Ids of devices that failed to connect in the current round. searchPlayback drops their
     * channels, and the 24/25 handling ignores them.
     */
    private List<Long> failedDeviceIds;

    /**
     * Null-safe and does nothing if the dialog is already hidden, so it can be called on dialogs
     * that were never created.
     */
    private void dismissDialog(MaterialDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Starts a search round by resetting the error text and both device lists. It collects the
     * devices of checked DeviceChannelItem rows whose status is not 1 and which are not connected.
     * If there are any, it shows the connect dialog and asks DeviceHelper to connect them, and the
     * round continues when DeviceEvent 9 arrives.
     */
    private void connectOfflineDevices() {
        errorMessages = new StringBuilder();
        connectingDevices = new ArrayList<>();
        failedDeviceIds = new ArrayList<>();

        List<c_2> items = channelAdapter.b0();
        for (c_2 item : items) {
            if (item instanceof DeviceChannelItem) {
                DeviceChannelItem deviceChannelItem = (DeviceChannelItem) item;
                if (deviceChannelItem.isChecked && deviceChannelItem.status != 1 &&
                        !deviceChannelItem.device.getIsConnect()) {
                    connectingDevices.add(deviceChannelItem.device);
                }
            }
        }

        if (!connectingDevices.isEmpty()) {
            showConnectDialog();
            DeviceHelper.getInstance().connectDevices(connectingDevices, 0);
        } else {
            // Nothing needs connecting, so the picks are read from the adapter and searched at
            // once, with failedDeviceIds still empty.
            refreshSelectedChannels();

            searchPlayback(selectedChannels);
        }
    }

    /**
     * 重新获取设备列表
     */
    private void startRefresh() {
        LogUtils.info("[PlaybackChannelActivity] [CPT] handle refresh start");

        String title = getString(R.string.channel_update_device);
        mRefreshHeader.z(title);

        // This delayed call runs 2 s later whether or not a reload is started below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.w(true);
            }
        }, 2000);

        // canRefresh blocks a second reload until DeviceEvent 10 arrives, a cloud login error
        // occurs, or onPause sets it back to true.
        if (canRefresh) {
            canRefresh = false;
            if (UserInfoMagDao.isLogin()) {
                // 获取云端设备
                CloudHelper.getInstance().getDeviceList(0);
            } else {
                // 本地账号重新获取设备
                DeviceHelper.getInstance().refreshDevices();
            }
        }
    }

    /**
     * 设置回放时间段并开始搜索回放文件
     */
    private void searchPlayback(ArrayList<LiveViewInfo> items) {
        // 所选通道所属设备的id
        Set<Long> devIdSet = new HashSet<>();
        long time = channelAdapter.getPlaybackTime();
        ArrayList<LiveViewInfo> selectedList = new ArrayList<>();

        for (LiveViewInfo item : items) {
            // Every channel gets the same window, from the start to the end of the chosen day in
            // the default time zone. Example: a time of 14:30 gives a start at 00:00:00.000 and an
            // end at 23:59:59.000 of that day. The end's milliseconds stay 0 because MILLISECOND
            // was already cleared.
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(time);
            startCalendar.set(Calendar.HOUR_OF_DAY, 0);
            startCalendar.set(Calendar.MINUTE, 0);
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);
            long startTime = startCalendar.getTimeInMillis();
            startCalendar.set(Calendar.HOUR_OF_DAY, 23);
            startCalendar.set(Calendar.MINUTE, 59);
            startCalendar.set(Calendar.SECOND, 59);
            long endTime = startCalendar.getTimeInMillis();
            item.setPlaybackStartTime(startTime);
            item.setPlaybackEndTime(endTime);
            item.setPlaybackTime(time);

            // A channel whose device is not found in DeviceMagDao is still searched, but it adds
            // nothing to devIdSet.
            Device device = DeviceMagDao.getDevice(item.getDevId());
            if (device != null) {
                // A failed device is counted in devIdSet before being skipped, so the check below
                // compares failures against all devices that were found.
                devIdSet.add(device.getId());
                if (failedDeviceIds.contains(device.getId())) {
                    continue;
                }
                // 已有鱼眼通道的鱼眼IPC禁用鱼眼回放
                if (DeviceMagDao.isIpcDevice(device.getType()) && DeviceMagDao.isFisheyeDevice(device.getModel())) {
                    // Only a fisheye IPC that already has a fisheye channel id above 0 has fisheye
                    // playback turned off.
                    if (device.getFisheyeChanId() > 0) {
                        item.setFisheyePlaybackDisable(true);
                    }
                }
            }

            selectedList.add(item);
        }

        // 所有设备都连接失败则不执行回放，弹出提示框
        if (failedDeviceIds.size() == devIdSet.size()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.z(R.string.warning);
            builder.h(errorMessages);
            builder.d(false);
            builder.v(R.string.ok);
            builder.y();
            return;
        }

        // From here on, selectedChannels holds only the channels actually searched. Events 24 and
        // 25 remove failures from it, and event 26 returns what is left.
        selectedChannels = selectedList;
        // 显示搜索窗口
        showSearchDialog();

        // Usage is recorded before the search starts, with the adapter's stream and playback type.
        UseDataHelper.getInstance().recordPlayback(channelAdapter.getStreamType(), channelAdapter.getPlaybackType());
        // 开始搜索回放文件
        DeviceHelper.getInstance().searchPlaybackFiles(selectedList, channelAdapter.getPlaybackType());
    }

    /**
     * Shows the collected errorMessages with one button. When finish is true, that button also
     * closes the activity; this is used after event 26 has already set the result.
     */
    private void showErrorDialog(final boolean finish) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.z(R.string.warning_title);
        builder.h(errorMessages.toString());
        builder.v(R.string.channel_close_dialog);
        builder.u(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                if (finish) {
                    PlaybackChannelActivity.this.finish();
                }
                dialog.dismiss();
            }
        });
        builder.y();
    }

    /**
     * The connect dialog is closed first so the two progress dialogs never show together.
     */
    private void showSearchDialog() {
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }

        if (searchDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.f(R.string.playback_search);
            builder.progress(true, 0);
            // 拦截返回键用
            builder.keyListener(keyListener);
            builder.d(false);
            searchDialog = builder.b();
        }
        searchDialog.show();
    }

    /**
     * The isShowing check stops a second show when onClick has already opened the dialog and
     * connectOfflineDevices calls this again.
     */
    private void showConnectDialog() {
        if (connectDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.h(getString(R.string.device_connect));
            builder.progress(true, 0);
            // 拦截返回键用
            builder.keyListener(keyListener);
            builder.d(false);
            connectDialog = builder.b();
        }
        if (!connectDialog.isShowing()) {
            connectDialog.show();
        }
    }

    /**
     * hasSelection gates onClick. The label shows the count, e.g. 3 gives the search text followed
     * by "(3)".
     */
    private void updateSelectedCount(int count) {
        if (count == 0) {
            hasSelection = false;
            String str = getString(R.string.channel_search) + "(0)";
            mTvPlay.setText(str);
        } else {
            hasSelection = true;
            String str = getString(R.string.channel_search) + "(" + count + ")";
            mTvPlay.setText(str);
        }
    }

    /**
     * Puts all arguments in one nested bundle under "PlaybackFromAddBundle", which initData reads
     * with the same keys. cameraList must not be null, because its size is read here.
     */
    public static void launch(Activity activity, int requestCode,
                              ArrayList<LiveViewInfo> cameraList, boolean isFromAdd) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, PlaybackChannelActivity.class);
        bundle.putParcelableArrayList("playbackCameraList", cameraList);
        bundle.putBoolean("PlaybackFromAdd", isFromAdd);
        bundle.putBoolean("PlaybackPlayingNow", cameraList.size() > 0);
        intent.putExtra("PlaybackFromAddBundle", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 获取设备列表
     */
    private void refreshDeviceCount() {
        // A count is taken only from the cameraList branch; without cameraList it stays 0.
        int channels = 0;

        if (cameraList != null && cameraList.size() > 0) {
            channels = DeviceMagDao.getDeviceListForPb(this, cameraList, isFromAdd);
        } else {
            DeviceMagDao.getDeviceListForPb(this);
        }

        // In add mode the user must pick a channel themselves, so any preselected count is
        // dropped.
        if (isFromAdd) {
            channels = 0;
        }
        channelAdapter.setSelectedCount(channels, isFromAdd);

        updateSelectedCount(channels);
    }

    /**
     * 搜索前，刷新要搜索的数据
     */
    private void refreshSelectedChannels() {
        // In add mode the list is reused and holds exactly the adapter's single selected channel.
        // Otherwise it is replaced by the adapter's list.
        if (isFromAdd) {
            if (selectedChannels == null) {
                selectedChannels = new ArrayList<>();
            } else {
                selectedChannels.clear();
            }
            selectedChannels.add(channelAdapter.getSelectedChannel());
        } else {
            selectedChannels = channelAdapter.getSelectedChannels();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playback_channel;
    }

    @Override
    protected void initWidgets() {

    }

    @Override
    protected void initData() {
        // The activity must be started through launch. Without this bundle extra, these calls
        // throw NullPointerException.
        cameraList = getIntent().getBundleExtra("PlaybackFromAddBundle").getParcelableArrayList("playbackCameraList");
        isFromAdd = getIntent().getBundleExtra("PlaybackFromAddBundle").getBoolean("PlaybackFromAdd", false);
        isPlayingNow = getIntent().getBundleExtra("PlaybackFromAddBundle").getBoolean("PlaybackPlayingNow", false);

        initToolBar(mToolbar, true, R.string.nav_playback);
        channelAdapter = new ChannelAdapter(this, listItems);
        com.dl7.recycler.f.a.a(this, mRecyclerView, true, channelAdapter);
        channelAdapter.L(mRecyclerView);

        mRefreshLayout.N(new com.scwang.smartrefresh.layout.d.c_2() {
            @Override
            public void b(h refreshLayout) {
                startRefresh();
            }
        });
    }

    @Override
    protected void restorePlaybackTime() {
        // Restores the values saved in onPause before refreshDeviceCount runs, so the adapter has
        // them when the count is set.
        channelAdapter.setPlaybackTime(PlaybackTimeInfo.getTime());
        channelAdapter.setPlaybackType(PlaybackTimeInfo.getType());
        channelAdapter.setStreamType(PlaybackTimeInfo.getStream());

        refreshDeviceCount();
    }

    /**
     * Closes whichever progress dialog is showing and tells DeviceHelper to stop the running
     * search.
     */
    public void cancelSearch() {
        if (searchDialog != null && searchDialog.isShowing()) {
            searchDialog.dismiss();
        }
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        DeviceHelper.getInstance().stopPlaybackSearch();
    }

    //*** DataCallback的onItemsLoaded() ***//
    @Override
    public void onItemsLoaded(List<c_2> items) {
        // 当items数量为0时，禁止下拉刷新
        if (items.size() == 0) {
            // With no items, pull-to-refresh is turned off and the layout hidden, but the leading
            // item below is still added.
            mRefreshLayout.K(false);
            mRefreshLayout.setVisibility(View.INVISIBLE);
        }
        listItems.clear();
        // An item of type 2 is always placed at index 0, ahead of the loaded items, and the full
        // list is passed to the adapter each time.
        listItems.add(new c_2() {
            @Override
            public int getItemType() {
                return 2;
            }
        });
        listItems.addAll(items);
        channelAdapter.Q0(listItems);
    }

    @OnClick(R.id.tv_play)
    public void onClick() {
        LogUtils.info("[PlaybackChannelActivity] play click");

        // hasSelection comes from updateSelectedCount, so a count of 0 stops here with a toast.
        if (!hasSelection) {
            ToastUtils.show(R.string.smart_search_please_select_at_least_one_device);
            return;
        }

        // A playback type of 0 means none is chosen, and the user is told to pick one first.
        if (channelAdapter.getPlaybackType() == 0) {
            // 判断用户是否选择回放类型
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.z(R.string.warning);
            builder.f(R.string.select_one_playback_type);
            builder.d(false);
            builder.v(R.string.ok);
            builder.y();
            return;
        }

        // When adding a channel while playback is running, the round starts directly. Otherwise
        // the connect dialog is shown and either the PlaybackActivity held by the application gets
        // startAlarmWatch, or an AlarmEvent of type 6 is passed to the EventBus, which the handler
        // below turns into connectOfflineDevices.
        if (isPlayingNow && isFromAdd) {
            connectOfflineDevices();
        } else {
            showConnectDialog();
            PlaybackActivity playbackActivity = DalverixApplication.getPlaybackActivity();
            if (playbackActivity != null) {
                playbackActivity.startAlarmWatch();
            } else {
                EventBus.getDefault().j(new AlarmEvent(6));
            }
        }
    }

    //*** EventBus事件处理区域 ***//

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlarmEvent event) {
        // Type 6 starts a search round, and type 7 carries a new selected count in event.value.
        if (event.eventType == 6) {
            connectOfflineDevices();
        } else if (event.eventType == 7) {
            // 更新选中通道数量
            updateSelectedCount(event.value);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets canRefresh so a reload cut short by leaving the screen can run again. It also
        // saves the adapter's time, type and stream for restorePlaybackTime.
        canRefresh = true;
        if (mRefreshLayout.D()) {
            mRefreshLayout.w(true);
        }

        PlaybackTimeInfo.setTime(channelAdapter.getPlaybackTime());
        PlaybackTimeInfo.setType(channelAdapter.getPlaybackType());
        PlaybackTimeInfo.setStream(channelAdapter.getStreamType());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check prevents a second registration when the activity resumes again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().n(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceEvent event) {
        switch (event.eventType) {
            case 1:
            case 3:
            case 8:
                channelAdapter.h();
                break;
            case 2:
                // On success for an NVR, only channels whose permission has bit 0x20 set go into
                // the RefreshDevice. Example: 0x21 & 0x20 = 0x20 is kept, and 0x1F & 0x20 = 0 is
                // dropped.
                if (event.result == 0) {
                    RefreshDevice refreshDevice = new RefreshDevice(event.device);
                    if (DeviceMagDao.isNvrDevice(event.device.getType())) {
                        IpCamera[] ipCameras = MsNdkCtrl.getDeviceChannelList(event.device.getId().intValue());
                        if (ipCameras != null) {
                            for (IpCamera camera : ipCameras) {
                                if ((camera.getPermission() & 0x20) > 0) {
                                    refreshDevice.ipCameras.add(camera);
                                }
                            }
                        }
                        channelAdapter.updateDevice(refreshDevice);
                    } else if (DeviceMagDao.isFisheyeDevice(event.device.getModel())) {
                        channelAdapter.h();
                    }
                }
                // Reset whether or not the request succeeded.
                event.device.setGetDeviceInformationActionType(0);
                break;
            // 离线设备连接完成
            case 9:
                // 关闭连接窗口
                dismissDialog(connectDialog);
                // Each device that is still unconnected and not yet in failedDeviceIds is recorded
                // once, with one error line. Example: A connected and B not gives count 1,
                // failedDeviceIds [B], and one line for B; searchPlayback then skips B's channels.
                String error = "";
                int count = 0;
                for (Device device : connectingDevices) {
                    if (!device.getIsConnect() && !failedDeviceIds.contains(device.getId())) {
                        count++;
                        failedDeviceIds.add(device.getId());
                        error += device.getDevName() + " " +
                                getString(R.string.failed_to_connect_device) + "\n";
                    }
                }
                if (count > 0) {
                    channelAdapter.h();
                    errorMessages.append(error);
                }

                refreshSelectedChannels();

                // 没有可回放的通道时不继续搜索
                if (selectedChannels.isEmpty()) {
                    ToastUtils.show(R.string.live_no_device_play);
                    break;
                }

                searchPlayback(selectedChannels);
                break;
            case 10:
                LogUtils.info("[PlaybackChannelActivity] [CPT] handle refresh end");
                canRefresh = true;
                refreshDeviceCount();
                break;
            case 26: {
                dismissDialog(searchDialog);

                // Every channel was removed by 24/25 failures, so the errors are shown and the
                // user stays on the screen.
                if (selectedChannels.size() == 0) {
                    showErrorDialog(false);
                    return;
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                DalverixApplication application = (DalverixApplication) getApplication();

                if (isFromAdd) {
                    LogUtils.info("[PlaybackChannelActivity] play single");

                    bundle.putParcelable("ResultPlaybackKeyChannel", channelAdapter.getSelectedChannel());
                    intent.putExtra("ResultPlaybackAddBundle", bundle);
                    // Add mode relies on playbackFileList having at least one entry and passes on
                    // only the first.
                    application.setPlaybackFileInfo(event.playbackFileList.get(0));
                } else {
                    List<PlaybackFileInfo> list = new ArrayList<>();

                    // Keeps the order of selectedChannels and takes the first file info matching
                    // each channel's devId and chanId. A channel without a match adds nothing, so
                    // the list can be shorter than selectedChannels.
                    for (LiveViewInfo item : selectedChannels) {
                        for (PlaybackFileInfo playback: event.playbackFileList) {
                            if (item.getDevId() == playback.devId && item.getChanId() == playback.chanId) {
                                list.add(playback);
                                break;
                            }
                        }
                    }

                    LogUtils.info("[PlaybackChannelActivity] play multi, sum = " + list.size());

                    bundle.putParcelableArrayList("ResultPlaybackKeyChannel", selectedChannels);
                    intent.putExtra("ResultPlaybackBundle", bundle);
                    application.setPlaybackFileList(list);
                }
                // The result is set before any error dialog, so closing the dialog through its
                // button returns the same result.
                setResult(Activity.RESULT_OK, intent);

                if (errorMessages.length() == 0) {
                    PlaybackChannelActivity.this.finish();
                    return;
                }

                showErrorDialog(true);
                break;
            }
            case 24:
            case 25:
                // A non-zero result removes the first matching channel and appends its name with a
                // main- or sub-stream no-file message, chosen by stream type 0 or not. The loop
                // stops right after the removal, so the indexes stay valid.
                if (event.result != 0) {
                    int length = selectedChannels.size();
                    for (int i = 0; i < length; i ++) {
                        LiveViewInfo item = selectedChannels.get(i);
                        if (item.getDevId() == event.devId && item.getChanId() == event.chanId) {
                            if (!failedDeviceIds.contains((long) event.devId)) {
                                errorMessages.append(selectedChannels.get(i).getName() + " ")
                                        .append(getString(channelAdapter.getStreamType() == 0 ?
                                        R.string.playback_search_no_file_main : R.string.playback_search_no_file_sub))
                                        .append("\n");
                                selectedChannels.remove(i);
                                break;
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloudEvent event) {
        // Result -11 or -10 re-enables refresh and passes the error to CloudHelper. Any other
        // result reloads devices through DeviceHelper.
        if (event.eventType == 16) {
            if (event.responseInfo.getRet() == -11
                    || event.responseInfo.getRet() == -10) {
                canRefresh = true;
                CloudHelper.getInstance().handleLoginError(PlaybackChannelActivity.this, event.responseInfo);
            } else {
                // 刷新设备数量
                DeviceHelper.getInstance().refreshDevices();
            }
        }
    }
}
