/*
 * Lets the user choose channels, a time range, a record mask and a stream for playback. It then
 * connects any chosen devices that are offline, searches their recordings and returns the chosen
 * channels to the calling activity as its result. A tap on the search button checks the adapter's
 * settings, then either calls searchOrConnect directly or shows the connect dialog and posts a
 * PlaybackBlockEvent; the flow resumes when a ChannelEvent of type EVENT_REMOVE_CAMERA arrives.
 * Offline devices are refreshed through RequestTasks, and hideRefresh starts the search once that
 * refresh ends. The connecting, refreshing and someDeviceDisconnected flags carry state between
 * these asynchronous callbacks, and onPause saves the search settings to PlaybackTimeInfo, which
 * initListener reads back.
 */
package com.dalverix.mvms.ui.playback.channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.PlaybackChannelAdapter;
import com.dalverix.mvms.adapter.item.DeviceGroupItem;
import com.dalverix.mvms.view.LoadView;
import com.dalverix.mvms.view.DeviceRefreshView;
import com.dalverix.mvms.view.PageChangeView;
import com.dalverix.mvms.view.PlaybackView;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.engine.DeviceConnectManager;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.PlaybackFileInfo;
import com.dalverix.mvms.local.bean.PlaybackTimeInfo;
import com.dalverix.mvms.local.bean.RefreshDevice;
import com.dalverix.mvms.local.event.ChannelEvent;
import com.dalverix.mvms.local.event.PlaybackBlockEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives results for list loading, device refresh, playback search and page changes through the
 * four view interfaces it implements.
 */
public class PlaybackChannelActivity extends BaseActivity implements LoadView<List<MultiItemEntity>>, DeviceRefreshView, PlaybackView, PageChangeView {

    /**
     * Backing list shared with the adapter; onSuccess rebuilds it with a type 2 header item at
     * index 0, followed by the channel items.
     */
    private List<MultiItemEntity> items =
            new ArrayList<>();

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.rv_playback_channel)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_play)
    TextView mTvPlay;
    @BindView(R.id.refresh_header)
    ClassicsHeader mRefreshHeader;
    @BindView(R.id.refresh_Layout)
    SmartRefreshLayout mRefreshLayout;


    private PlaybackChannelAdapter adapter;

    /**
     * Cameras passed in by startForCameras; this stays null when the activity is started through
     * startWithoutCameras.
     */
    private List<LiveViewInfo> cameraList;
    /**
     * Channels of the current search, built in searchOrConnect or hideRefresh.
     * showPlaybackProgress removes entries from it, and what remains is returned as the result
     * when fromAdd is false.
     */
    private ArrayList<LiveViewInfo> selectedChannels;

    /**
     * When true, only adapter.getSelectedLiveView() is searched and returned, and
     * refreshChannelCount passes a limit of 0 to the adapter.
     */
    private boolean fromAdd = false;
    /**
     * True from the moment searchOrConnect starts a device refresh until hideRefresh handles its
     * end. While it is set, onDeviceUpdated releases devices and EVENT_DEVICES_CONNECT_DONE is
     * ignored.
     */
    private boolean connecting = false;


    /**
     * Handle of the running search; the search dialog's dismiss listener disposes it and sets it
     * to null.
     */
    private Disposable searchDisposable;

    /**
     * Names of the channels removed in showPlaybackProgress, one per line. startSearch resets it,
     * and showDisconnectedDialog shows no dialog while it is empty.
     */
    private StringBuilder disconnectedNames = new StringBuilder();

    private MaterialDialog connectDialog;
    private MaterialDialog searchDialog;

    /**
     * True only when started through startForCameras; together with fromAdd it lets onClick skip
     * the connect dialog and the EventBus round trip.
     */
    private boolean playingNow = false;
    /**
     * Set when a device update arrives while connecting; hideRefresh reads it and then clears it.
     */
    private boolean someDeviceDisconnected = false;
    /**
     * True during a pull refresh, so that EVENT_DEVICES_CONNECT_DONE recounts the channels instead
     * of only redrawing them.
     */
    private boolean refreshing = false;

    /**
     * Posting the message shows the dialog on a later pass of the main message loop, after the
     * callback that dismissed the search dialog has returned.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 724: list the channels for which the search found no file
            if (msg.what == 724) {
                // false keeps the activity open after the dialog is closed.
                showDisconnectedDialog(false);
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_playback_channel;
    }

    @Override
    protected void initView() {

    }

    /**
     * Consumes a back press whose repeat count is 0, so the non-cancelable connect and search
     * dialogs stay up; every other key returns false.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    private void dismissSearchDialog() {
        if (searchDialog != null) {
            searchDialog.dismiss();
        }
    }

    /**
     * With no collected names, this only finishes when finishAfter is set. Otherwise it lists the
     * names and finishes only when the positive button is tapped. For example, finishAfter true
     * with two names leaves the activity open until the user closes the dialog.
     */
    private void showDisconnectedDialog(final boolean finishAfter) {
        if (disconnectedNames.length() == 0) {
            if (finishAfter) {
                finish();
            }
            return;
        }
        // Stream 0 picks the main-stream title; any other value picks the sub-stream title.
        boolean isMain = adapter.getSelectedStream() == 0;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(isMain ? R.string.playback_search_no_file_main : R.string.playback_search_no_file_sub);
        builder.content(disconnectedNames.toString());
        builder.positiveText(R.string.channel_close_dialog);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (finishAfter) {
                    finish();
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Closes the connect dialog first so only one progress dialog is visible. The search dialog is
     * built once and reused, and its dismiss listener is attached only at that first build.
     */
    private void showSearchDialog() {
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }

        if (searchDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.playback_search);
            builder.progress(true, 0);
            builder.keyListener(keyListener);
            builder.cancelable(false);
            searchDialog = builder.build();
            // Closing the dialog cancels the running search
            searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (searchDisposable != null) {
                        searchDisposable.dispose();
                        searchDisposable = null;
                    }
                }
            });
        }

        searchDialog.show();
    }

    /**
     * The connect dialog is built lazily and reused; show is called only when it isn't already
     * showing.
     */
    private void showConnectDialog() {
        if (connectDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(getString(R.string.device_connect));
            builder.progress(true, 0);
            builder.keyListener(keyListener);
            builder.cancelable(false);
            connectDialog = builder.show();
        } else if (!connectDialog.isShowing()) {
            connectDialog.show();
        }
    }

    /**
     * Expects the PlaybackFromAddBundle extra that both start methods put; without
     * playbackCameraList, cameraList stays null.
     */
    @Override
    protected void initData() {
        cameraList = getIntent().getBundleExtra("PlaybackFromAddBundle").getParcelableArrayList("playbackCameraList");
        fromAdd = getIntent().getBundleExtra("PlaybackFromAddBundle").getBoolean("PlaybackFromAdd", false);
        playingNow = getIntent().getBundleExtra("PlaybackFromAddBundle").getBoolean("PlaybackPlayingNow", false);
        setupToolbarWithTitleRes(mToolbar, true, R.string.nav_playback);

        adapter = new PlaybackChannelAdapter(this, items);
        com.dl7.recycler.helper.RecyclerViewHelper.initRecyclerViewV(this, mRecyclerView, true, adapter);
        adapter.bindToRecyclerView(mRecyclerView);

        // Pulling down calls refreshDeviceList; the refresh ends in onPageChanged or on
        // EVENT_DEVICES_CONNECT_DONE.
        mRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                refreshDeviceList();
            }
        });
    }

    /**
     * Loads the device list and channel count first, then restores into the adapter the time
     * range, mask and stream that onPause saved.
     */
    @Override
    protected void initListener() {
        refreshChannelCount();
        adapter.initTimeRange(PlaybackTimeInfo.getStartTime(), PlaybackTimeInfo.getEndTime());
        adapter.setRecordMask(PlaybackTimeInfo.getType());
        adapter.setStreamType(PlaybackTimeInfo.getStream());
    }

    /**
     * Dismisses the dialog it is given, not the field of the same name, and ignores null.
     */
    public void dismissDialog(MaterialDialog connectDialog) {
        if (connectDialog != null) {
            connectDialog.dismiss();
        }
    }

    /**
     * Acts only during a connect started by searchOrConnect: it flags the disconnect for
     * hideRefresh and lets the adapter release that device.
     */
    @Override
    public void onDeviceUpdated(Device device) {
        if (connecting) {
            someDeviceDisconnected = true;
            adapter.releaseDevice(device);
        }
    }

    /**
     * Statuses -11 and -10 end the pull refresh and unregister from EventBus. onClick registers
     * again before a search that waits for a ChannelEvent. Any other status reconnects every
     * stored device.
     */
    @Override
    public void onPageChanged(int status, int sid) {
        if (status == -11 || status == -10) {
            refreshing = false;
            mRefreshLayout.finishRefresh(true);
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } else {
            DeviceConnectManager.getInstance().connectDevices(DeviceMagDao.getDeviceList(), false, false);
        }
    }

    @Override
    public void onSuccess(List<MultiItemEntity> camera) {
        // With no channels, the pull refresh is disabled and its layout hidden; nothing here
        // enables it again.
        if (camera.size() == 0) {
            mRefreshLayout.setEnableRefresh(false);
            mRefreshLayout.setVisibility(View.INVISIBLE);
        }
        // Rebuilt in place so the adapter keeps working on the same list, with the header always
        // first.
        items.clear();
        // Header item holding the search options
        items.add(new MultiItemEntity() {
            @Override
            public int getItemType() {
                return 2;
            }
        });
        for (MultiItemEntity item : camera) {
            items.add(item);
        }
        adapter.setNewData(items);
    }

    @Override
    public void onError(Throwable e) {
        // A null error is ignored; otherwise it is logged and its message shown as a toast.
        if (e != null) {
            com.orhanobut.logger.Logger.d(e.toString());
            ToastUtils.showToast(e.getMessage());
        }
    }

    @Override
    public void showPlaybackFiles(List<PlaybackFileInfo> files) {
        // An empty result neither sets a result nor closes anything.
        if (files.size() == 0) {
            return;
        }
        ArrayList<PlaybackFileInfo> fileList = new ArrayList<>();
        for (PlaybackFileInfo file : files) {
            fileList.add(file);
        }

        Intent data = new Intent();
        Bundle bundle = new Bundle();
        DalverixApplication app = (DalverixApplication) getApplication();
        // In single mode, the chosen live view and the first file are returned; otherwise the
        // remaining selectedChannels and all files are returned. Both use the key
        // ResultPlaybackKeyChannel, but under different bundle extras.
        if (fromAdd) {
            AppUtils.logInfo(this, "play single");
            bundle.putParcelable("ResultPlaybackKeyChannel", adapter.getSelectedLiveView());
            data.putExtra("ResultPlaybackAddBundle", bundle);
            app.setCurrentPlayback(fileList.get(0));
        } else {
            AppUtils.logInfo(this, "play multi, sum = " + fileList.size());
            bundle.putParcelableArrayList("ResultPlaybackKeyChannel", selectedChannels);
            data.putExtra("ResultPlaybackBundle", bundle);
            app.setPlaybackList(fileList);
        }
        setResult(RESULT_OK, data);
        // Finishes at once when no channel was removed; otherwise it finishes once the user closes
        // the list of removed channels.
        showDisconnectedDialog(true);
    }

    @Override
    public void onRefreshError(Throwable e) {
        // Only closes the connect dialog; the connecting flag is left as it is.
        dismissDialog(connectDialog);
    }

    /**
     * Handles the end of the device refresh started by searchOrConnect. In single mode with a
     * disconnect it only redraws. Otherwise it rebuilds the selection and searches, or it warns
     * when the selection is empty.
     */
    @Override
    public void hideRefresh() {
        if (connecting) {
            connecting = false;
            dismissDialog(connectDialog);
            if (someDeviceDisconnected) {
                ToastUtils.showToastRes(R.string.channel_some_device_disconnect);
                if (fromAdd) {
                    adapter.notifyDataSetChanged();
                    someDeviceDisconnected = false;
                    return;
                }
            }
            selectedChannels = adapter.buildLiveViewList();
            if (selectedChannels.size() == 0) {
                // Skips a second toast when the disconnect toast already explains why the list is
                // empty.
                if (!someDeviceDisconnected) {
                    ToastUtils.showToastRes(R.string.live_no_device_play);
                }
                adapter.notifyDataSetChanged();
            } else {
                startSearch(selectedChannels);
            }
            someDeviceDisconnected = false;
        }
    }

    /**
     * Shows the connect dialog, built lazily as in showConnectDialog; searchOrConnect calls it
     * before refreshing offline devices.
     */
    @Override
    public void hideLoading() {
        if (connectDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.device_connect);
            builder.progress(true, 0);
            builder.keyListener(keyListener);
            builder.cancelable(false);
            connectDialog = builder.show();
        } else if (!connectDialog.isShowing()) {
            connectDialog.show();
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showRefreshDevice(RefreshDevice refreshDevice) {
        adapter.refreshDevice(refreshDevice);
    }

    /**
     * Removes the first selected channel that matches devId and chnId and records its name. The
     * break keeps the loop from reading past the removal; for example, a match at index 1 of 3
     * leaves 2 channels and one name.
     */
    @Override
    public void showPlaybackProgress(int devId, int chnId, int streamType, int progress) {
        int count = selectedChannels.size();
        for (int i = 0; i < count; i++) {
            if (selectedChannels.get(i).getDevId() == devId && selectedChannels.get(i).getChanId() == chnId) {
                disconnectedNames.append(selectedChannels.get(i).getName() + "\n");
                selectedChannels.remove(i);
                break;
            }
        }
    }

    @Override
    public void onPlaybackError(Throwable e) {
        // Closes the search dialog, then shows the names collected so far without finishing.
        dismissSearchDialog();
        handler.sendEmptyMessage(724);
    }

    @Override
    public void onPlaybackStart() {
        dismissSearchDialog();
        // When every selected channel has been removed, the collected names are shown.
        if (selectedChannels.size() == 0) {
            handler.sendEmptyMessage(724);
        }
    }

    /**
     * Sets PlaybackPlayingNow to true and starts for a result; the result is set in
     * showPlaybackFiles under requestCode.
     */
    public static void startForCameras(Activity context, int requestCode, ArrayList<LiveViewInfo> cameras, boolean fromAdd) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, PlaybackChannelActivity.class);
        bundle.putParcelableArrayList("playbackCameraList", cameras);
        bundle.putBoolean("PlaybackFromAdd", fromAdd);
        bundle.putBoolean("PlaybackPlayingNow", true);
        intent.putExtra("PlaybackFromAddBundle", bundle);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes no camera list and sets PlaybackPlayingNow to false, so onClick always takes the
     * connect dialog and EventBus path.
     */
    public static void startWithoutCameras(Activity context, int requestCode, boolean fromAdd) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, PlaybackChannelActivity.class);
        bundle.putBoolean("PlaybackFromAdd", fromAdd);
        bundle.putBoolean("PlaybackPlayingNow", false);
        intent.putExtra("PlaybackFromAddBundle", bundle);
        context.startActivityForResult(intent, requestCode);

    }

    /**
     * With a camera list, the count comes from DeviceMagDao. Without one, the devices load and the
     * count stays 0 until EVENT_CHECKED_NUM updates the button. Single mode always uses 0.
     */
    private void refreshChannelCount() {
        int channelCount = 0;
        if (cameraList != null && cameraList.size() > 0) {
            channelCount = DeviceMagDao.getDeviceListForPb(this, cameraList, fromAdd);
        } else {
            DeviceMagDao.getDeviceListForPb(this);
        }
        if (fromAdd) {
            channelCount = 0;
        }
        adapter.setLimit(channelCount, fromAdd);
        updateSearchButton(channelCount);
    }

    /**
     * Disables the button at 0; otherwise the label ends in the count, for example a count of 4
     * gives the channel_search text followed by "(4)".
     */
    private void updateSearchButton(int count) {
        if (count == 0) {
            mTvPlay.setEnabled(false);
            String str = getString(R.string.channel_search) + "(" + 0 + ")";
            mTvPlay.setText(str);
        } else {
            mTvPlay.setEnabled(true);
            String str = getString(R.string.channel_search) + "(" + count + ")";
            mTvPlay.setText(str);
        }
    }

    @OnClick({R.id.tv_play})
    public void onClick() {
        AppUtils.logInfo(this, "play click");
        // The three checks run in order: range length, then start against end, then record mask.
        // The first one that fails shows a warning and stops the search.
        if (adapter.isRangeTooLong()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.warning);
            builder.content(R.string.search_time_large_30_days);
            builder.cancelable(false);
            builder.positiveText(R.string.ok);
            builder.show();
            return;
        }
        if (adapter.isStartAfterEnd()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.warning);
            builder.content(R.string.start_time_later_end_time);
            builder.cancelable(false);
            builder.positiveText(R.string.ok);
            builder.show();
            return;
        }
        if (adapter.getRecordMask() == 0) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.warning);
            builder.content(R.string.select_one_playback_type);
            builder.cancelable(false);
            builder.positiveText(R.string.ok);
            builder.show();
            return;
        }
        if (playingNow && fromAdd) {
            searchOrConnect();
        } else {
            showConnectDialog();
            // Registers again because onPageChanged may have unregistered, and the ChannelEvent
            // that continues this flow is received only while registered.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            EventBus.getDefault().post(new PlaybackBlockEvent());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; onClick and onPageChanged may also toggle the
        // registration in between.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void startSearch(ArrayList<LiveViewInfo> cameras) {
        // Resets the names and stamps the adapter's range on every camera object before the search
        // starts. The disposable is kept so that dismissing the search dialog cancels the search.
        disconnectedNames = new StringBuilder();
        long startTime = adapter.getStartTime().getTimeInMillis();
        long endTime = adapter.getEndTime().getTimeInMillis();
        showSearchDialog();
        for (LiveViewInfo camera : cameras) {
            camera.setPlaybackStartTime(startTime);
            camera.setPlaybackEndTime(endTime);
        }
        searchDisposable = RequestTasks.searchPlaybackFiles(this, cameras, adapter.getRecordMask(), false);
    }

    private void searchOrConnect() {
        // Devices that are selected but not connected have to be connected before searching
        List<Device> disconnectedDevices = new ArrayList<>();
        for (MultiItemEntity item : adapter.getItems()) {
            if (item instanceof DeviceGroupItem) {
                DeviceGroupItem deviceGroupItem = (DeviceGroupItem) item;
                // A group counts when it is expanded, not at level 1, and its device is not
                // connected.
                if (deviceGroupItem.expanded && deviceGroupItem.level != 1 && !deviceGroupItem.device.getIsConnect()) {
                    disconnectedDevices.add(deviceGroupItem.device);
                }
            }
        }
        if (disconnectedDevices.size() > 0) {
            // hideRefresh takes over when this refresh ends and starts the search from there.
            connecting = true;
            hideLoading();
            RequestTasks.refreshDevices(this, disconnectedDevices, 32);
        } else {
            if (fromAdd) {
                // In single mode the list is reused and holds exactly one channel, the adapter's
                // selected live view.
                if (selectedChannels == null) {
                    selectedChannels = new ArrayList<>();
                } else {
                    selectedChannels.clear();
                }
                selectedChannels.add(adapter.getSelectedLiveView());
            } else {
                selectedChannels = adapter.buildLiveViewList();
            }
            startSearch(selectedChannels);
        }
    }

    private void refreshDeviceList() {
        refreshing = true;
        String pullLabel = getString(R.string.channel_update_device);
        mRefreshHeader.setLastUpdateText(pullLabel);
        if (UserInfoMagDao.isLogin()) {
            UserInfo user = UserInfoMagDao.getUserInfo();
            // When logged in, cloud data is synced with the username, or with an empty name if no
            // user info is stored; otherwise the stored devices are reconnected.
            RequestTasks.syncCloudData(this, user != null ? user.getUsername() : "", 0);
        } else {
            DeviceConnectManager.getInstance().connectDevices(DeviceMagDao.getDeviceList(), false, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelEvent event) {
        // Runs on the main thread. EVENT_DEVICES_CONNECT_DONE is ignored while connecting, so a
        // search's own connect step doesn't end the pull refresh. After a pull refresh it recounts
        // the channels; otherwise it only redraws.
        if (event.eventType == ChannelEvent.EVENT_CHECKED_NUM) {
            updateSearchButton(event.count);
        } else if (event.eventType == ChannelEvent.EVENT_REMOVE_CAMERA) {
            searchOrConnect();
        } else if (event.eventType == ChannelEvent.EVENT_UPDATE_CHANNEL) {
            adapter.notifyDataSetChanged();
        } else if (event.eventType == ChannelEvent.EVENT_DEVICES_CONNECT_DONE) {
            if (!connecting) {
                mRefreshLayout.finishRefresh(true);
                if (refreshing) {
                    refreshing = false;
                    refreshChannelCount();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (event.eventType == ChannelEvent.EVENT_DEVICES_GET_INFORMATION_DONE) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the search settings that initListener restores the next time the activity opens.
        PlaybackTimeInfo.setStartTime(adapter.getStartTime().getTimeInMillis());
        PlaybackTimeInfo.setEndTime(adapter.getEndTime().getTimeInMillis());
        PlaybackTimeInfo.setType(adapter.getRecordMask());
        PlaybackTimeInfo.setStream(adapter.getSelectedStream());
    }
}
