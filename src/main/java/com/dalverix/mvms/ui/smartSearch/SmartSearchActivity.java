/*
 * Lets the user pick a device, its channels, an event, object filters and a time range, then runs
 * a smart search and opens the results screen. A tap on play checks the range and device. It
 * connects the device if needed; that connect result arrives as DeviceEvent type 9. startSearch
 * then sends three search models through DeviceHelper. SmartSearchEvent messages gather each reply
 * into searchResults or failedCount until a completion message calls onSearchDone. The event,
 * object and playback options live in RecyclerViews that are built once and shown inside dialogs,
 * and their checked rows are read back by position, so row order is part of the logic.
 */
package com.dalverix.mvms.ui.smartSearch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.SmartSearchManager;
import com.dalverix.mvms.adapter.CheckableAdapter;
import com.dalverix.mvms.adapter.item.DeviceGroupItem;
import com.dalverix.mvms.adapter.item.CheckableItem;
import com.dalverix.mvms.adapter.item.HeaderItem;
import com.dalverix.mvms.callback.Dismissable;
import com.dalverix.mvms.callback.DataCallback;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.MSSmartSearchInfoModel;
import com.dalverix.mvms.local.bean.MSSmartSearchItemInfoModel;
import com.dalverix.mvms.local.bean.RefreshDevice;
import com.dalverix.mvms.local.bean.SmartSearchTimeInfo;
import com.dalverix.mvms.local.event.CloudEvent;
import com.dalverix.mvms.local.event.DeviceEvent;
import com.dalverix.mvms.local.event.SmartSearchEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.utils.CloudHelper;
import com.dalverix.mvms.utils.DeviceHelper;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.utils.LogUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmartSearchActivity extends BaseDrawerActivity implements DataCallback<List<MultiItemEntity>>, Dismissable {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.iv_post_playback)
    ImageView mIvPostPlayback;
    @BindView(R.id.rv_smart_search_channel)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_play)
    TextView mTvPlay;
    @BindView(R.id.refresh_header)
    ClassicsHeader mRefreshHeader;
    @BindView(R.id.refresh_Layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.tv_event)
    TextView mTvEvent;
    @BindView(R.id.tv_object)
    TextView mTvObject;
    /**
     * Built once in initEventList, initObjectList and initPlaybackList, and reused as the custom
     * view each time a dialog opens.
     */
    private RecyclerView eventRecyclerView, objectRecyclerView, playbackRecyclerView;
    private SmartSearchManager searchManager;
    /**
     * The checked rows in these adapters are the user's choices; startSearch and onSearchDone find
     * them by position, headers included.
     */
    private CheckableAdapter<MultiItemEntity> eventAdapter, objectAdapter, playbackAdapter;
    private MaterialDialog eventDialog, playbackDialog;
    /**
     * False while a device list request is running, so repeated pulls don't start another one; it
     * is set true again on DeviceEvent 10, on cloud return codes -10 or -11, and in onPause.
     */
    private boolean canRefresh = true;
    /**
     * Filled by loadSelectedChannels just before each startSearch call; null until the first
     * search.
     */
    private ArrayList<LiveViewInfo> selectedChannels;
    /**
     * The same list object is handed to searchManager in initView, and onDevicesLoaded rebuilds it
     * in place.
     */
    private final List<MultiItemEntity> items = new ArrayList<>();
    private MaterialDialog connectDialog, searchDialog;
    /**
     * Filled by SmartSearchEvent type 1 replies with result 0, and cleared at the start of each
     * search.
     */
    private ArrayList<MSSmartSearchInfoModel> searchResults = new ArrayList<>();
    /**
     * Label of the checked event row, copied onto every result item for the results screen.
     */
    private String selectedEvent;
    /**
     * Nonzero once a result with streamType 2 has supplied a sid; onActivityResult closes that
     * session and resets this to 0.
     */
    private int selectedSid;
    /**
     * Number of failed replies for the current search, compared with 3, the number of models
     * startSearch sends.
     */
    private int failedCount = 0;
    private List<Integer> intervalSeconds = Arrays.asList(5, 10, 30, 60, 120, 300, 600);
    /**
     * Index into intervalSeconds; the default of 1 selects 10 seconds, and its playback row is
     * intervalIndex + 1 because row 0 is a header.
     */
    private int intervalIndex = 1;

    /**
     * Returning true consumes the first back press, so progress dialogs can't be closed with back;
     * repeats of a held key return false and pass through.
     */
    DialogInterface.OnKeyListener blockBackKeyListener = (dialog, keyCode, event) -> {
        //true消耗掉
        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
    };

    @Override
    protected void initListener() {
    }

    private void dismissDialog(MaterialDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A connected device goes straight to search. Otherwise a connection is started for that
     * device alone, and the search resumes in the DeviceEvent type 9 handler, which repeats the
     * channel load and startSearch. The selected device must be non-null, which onClick checks
     * first.
     */
    private void connectThenSearch() {
        if (!searchManager.getSelectedDevice().device.getIsConnect()) {
            showConnectDialog();
            DeviceHelper.getInstance().connectDevices(Collections.singletonList(searchManager.getSelectedDevice().device), 0);
        } else {
            loadSelectedChannels();
            startSearch();
        }
    }

    /**
     * Pull-to-refresh handler. The header animation always ends after 2000 ms, whether or not the
     * request has finished. Logged-in users go through the cloud list first, and CloudEvent 16
     * then triggers the local refresh; others refresh the local list directly.
     */
    private void refreshDevices() {
        LogUtils.log("[SmartSearchActivity] [CPT] handle refresh start");
        String mTimeFormat = getString(R.string.channel_update_device);
        mRefreshHeader.setLastUpdateText(mTimeFormat);
        //延迟2秒关闭refresh
        new Handler().postDelayed(() -> mRefreshLayout.finishRefresh(true), 2000);
        if (canRefresh) {
            canRefresh = false;
            if (UserInfoMagDao.isLogin()) {
                CloudHelper.getInstance().requestCloudDeviceList(0);
            } else {
                DeviceHelper.getInstance().refreshDeviceList();
            }
        }
    }

    /**
     * Builds one request for each type value 0, 1 and 2, all with the same device, channel ids and
     * time range but different event and object codes, and hands them to DeviceHelper with the
     * object filter. The replies come back as SmartSearchEvent.
     */
    private void startSearch() {
        if (selectedChannels.isEmpty()) {
            // The connect dialog may still be showing when this runs from connectThenSearch or the
            // DeviceEvent 9 handler.
            dismissDialog(connectDialog);
            ToastUtils.showToastRes(R.string.smart_search_please_select_at_least_one_device);
            return;
        }
        showSearchDialog();
        long startTime = searchManager.getStartTime();
        long endTime = searchManager.getEndTime();
        ArrayList<String> mainList = new ArrayList<>();
        for (LiveViewInfo channel : selectedChannels) {
            mainList.add(String.valueOf(channel.getChanId()));
        }
        // Reset before sending, so replies from an earlier search don't count toward this one.
        searchResults.clear();
        failedCount = 0;
        ArrayList<MSSmartSearchInfoModel> models = new ArrayList<>();
        // Row index in eventAdapter, headers included: 1 is motion detection and 3 to 9 are the
        // seven VCA events in initEventList order. It stays 0 if no row is checked.
        int event = 0;
        for (MultiItemEntity data : eventAdapter.getData()) {
            if (!(data instanceof CheckableItem))
                continue;
            CheckableItem item = (CheckableItem) data;
            if (item.isChecked()) {
                event = eventAdapter.getData().indexOf(data);
                selectedEvent = item.getName();
                break;
            }
        }
        // Both rows checked gives -1, only human gives 1, and any other case, including neither
        // checked, gives 2. The value stays -1 unless the object list has exactly two rows.
        int object = -1;
        if (objectAdapter.getData().size() == 2) {
            CheckableItem human = (CheckableItem) objectAdapter.getData().get(0);
            CheckableItem vehicle = (CheckableItem) objectAdapter.getData().get(1);
            boolean h = human.isChecked();
            boolean v = vehicle.isChecked();
            if (h && v) {
                object = -1;
            } else if (h) {
                object = 1;
            } else {
                object = 2;
            }
        }

        // Types 0 and 1 use a bit-flag object code; type 2 uses a sequential one. Line crossing at
        // row 7 gives eventType 64 and objectType 1 << 4 = 16 for types 0 and 1, and eventType 4
        // with objectType 4 for type 2. Motion detection at row 1 gives eventType 2 or 1 with
        // objectType 0. Object left/removed at row 9 is special-cased to 256 or 8.
        for (int type = 0; type < 3; type++) {
            int eventType, objectType;
            if (type == 2) {
                eventType = event == 1 ? 1 : 4;
                objectType = event <= 2 ? 0 : (event == 9 ? 8 : event - 3);
            } else {
                eventType = event == 1 ? 2 : 64;
                objectType = event <= 2 ? 0 : (event == 9 ? 256 : 1 << (event - 3));
            }
            MSSmartSearchInfoModel eventType1 = new MSSmartSearchInfoModel(searchManager.getSelectedDevice().device.getId().intValue(), mainList, new Date(startTime), new Date(endTime), type, eventType, objectType);
            models.add(eventType1);
        }
        DeviceHelper.getInstance().startSmartSearch(models, object);
    }

    /**
     * Builds a new dialog on every call, with one button that only closes it.
     */
    private void showWarning(String messages) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.warning_title);
        builder.content(messages);
        builder.positiveText(R.string.channel_close_dialog);
        builder.onPositive((dialog, action) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Replaces the connect dialog with the search progress dialog. That dialog is built once and
     * reused, and ignores outside touches and the first back press.
     */
    private void showSearchDialog() {
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        if (searchDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.playback_search);
            builder.progress(true, 0);
            builder.keyListener(blockBackKeyListener);
            builder.canceledOnTouchOutside(false);
            searchDialog = builder.build();
        }
        searchDialog.show();
    }


    /**
     * The first call only builds the dialog, and a later call shows it if it is hidden. onClick
     * and connectThenSearch both call this, so for a disconnected device the second call displays
     * it.
     */
    private void showConnectDialog() {
        if (connectDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(getString(R.string.device_connect));
            builder.progress(true, 0);
            builder.keyListener(blockBackKeyListener);
            builder.canceledOnTouchOutside(false);
            connectDialog = builder.build();
        } else if (!connectDialog.isShowing()) {
            connectDialog.show();
        }
    }

    /**
     * Row order matters: startSearch and the object click handler identify the event by index,
     * with headers at rows 0 and 2. Motion detection starts checked. The adapter uses single
     * choice and gets this activity as its Dismissable, whose dismissPopups closes the event
     * dialog.
     */
    private void initEventList() {
        List<MultiItemEntity> list = Arrays.asList(new HeaderItem(getString(R.string.basic_event)),
                new CheckableItem(getString(R.string.motion_detection), true),
                new HeaderItem(getString(R.string.vca_event)),
                new CheckableItem(getString(R.string.region_entrance), false),
                new CheckableItem(getString(R.string.region_exiting), false),
                new CheckableItem(getString(R.string.advanced_motion_detection), false),
                new CheckableItem(getString(R.string.temper_detection), false),
                new CheckableItem(getString(R.string.line_crossing), false),
                new CheckableItem(getString(R.string.loitering), false),
                new CheckableItem(getString(R.string.object_left_removed), false));
        eventRecyclerView = new RecyclerView(this);
        eventRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        eventAdapter = new CheckableAdapter(list);
        eventAdapter.setSingleChoice(true);
        eventAdapter.setDismissListener(this);
        eventRecyclerView.setAdapter(eventAdapter);
    }

    /**
     * Two rows, human then vehicle, both checked by default; startSearch reads them by exactly
     * this size and order. Unlike the other two lists, this one is not set to single choice and
     * has no dismiss listener.
     */
    private void initObjectList() {
        List<MultiItemEntity> list = Arrays.asList(new CheckableItem(getString(R.string.human), true),
                new CheckableItem(getString(R.string.vehicle), true));
        objectRecyclerView = new RecyclerView(this);
        objectRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        objectAdapter = new CheckableAdapter(list);
        objectRecyclerView.setAdapter(objectAdapter);
    }

    /**
     * The context must be an Activity, because it is cast to one after the start call to turn off
     * the transition animation.
     */
    public static void start(Context activity) {
        activity.startActivity(new Intent(activity, SmartSearchActivity.class));
        ((Activity) activity).overridePendingTransition(0, 0);
    }

    @Override
    protected void initView() {
        // The three option lists are built before the click handlers below can open them.
        // searchManager shares the items list and drives the device RecyclerView.
        setupToolbarWithTitleRes(mToolbar, true, R.string.smart_search);
        initEventList();
        initObjectList();
        initPlaybackList();
        searchManager = new SmartSearchManager(this, items);
        RecyclerViewHelper.initRecyclerViewV(this, mRecyclerView, true, searchManager);
        searchManager.bindToRecyclerView(mRecyclerView);

        mRefreshLayout.setOnRefreshListener(material -> refreshDevices());
        mTvEvent.setText(R.string.event_no_colon);
        mTvObject.setText(R.string.object);

        // Each tap builds a new dialog around the same eventRecyclerView, and keeps it so that
        // dismissPopups can close it.
        mTvEvent.setOnClickListener(v -> {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.customView(eventRecyclerView, true);
            eventDialog = builder.show();
        });

        mTvObject.setOnClickListener(v -> {
            // Same index scan as in startSearch. The motion detection, temper detection and object
            // left/removed rows (1, 6 and 9) don't allow an object filter, so the object dialog is
            // not opened for them.
            int event = 0;
            for (MultiItemEntity data : eventAdapter.getData()) {
                if (!(data instanceof CheckableItem))
                    continue;
                CheckableItem item = (CheckableItem) data;
                if (item.isChecked()) {
                    event = eventAdapter.getData().indexOf(data);
                    break;
                }
            }
            if (event == 1 || event == 6 || event == 9) {
                ToastUtils.showToastRes(R.string.not_support_filter_object);
                return;
            }
            // This dialog is not stored, so dismissPopups never closes it.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.customView(objectRecyclerView, true);
            builder.show();
        });

        mIvPostPlayback.setOnClickListener(view -> {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.customView(playbackRecyclerView, true);
            playbackDialog = builder.show();
        });
    }

    @Override
    protected void initData() {
        // Restores the range saved in onPause. The device list is requested with this activity as
        // the DataCallback, so the result arrives in onDevicesLoaded.
        searchManager.setStartTime(SmartSearchTimeInfo.getStartTime());
        searchManager.setEndTime(SmartSearchTimeInfo.getEndTime());
        DeviceMagDao.getDeviceListForPb(this);
    }

    /**
     * Called from onPause. Besides closing the progress dialogs, it tells DeviceHelper to stop any
     * running smart search.
     */
    public void dismissAllDialogs() {
        if (searchDialog != null && searchDialog.isShowing()) {
            searchDialog.dismiss();
        }
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        DeviceHelper.getInstance().stopSmartSearch();
    }

    public void initPlaybackList() {
        List<MultiItemEntity> list = new ArrayList<>();
        // With the default intervalIndex of 1, only the "10s" row, at row 2, starts checked.
        int userInterval = intervalSeconds.get(intervalIndex);
        list.add(new HeaderItem(getString(R.string.post_playback)));
        for (int i : intervalSeconds) {
            list.add(new CheckableItem(i + "s", userInterval == i));
        }
        playbackRecyclerView = new RecyclerView(this);
        playbackRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        playbackAdapter = new CheckableAdapter(list);
        playbackAdapter.setSingleChoice(true);
        playbackAdapter.setDismissListener(this);
        playbackRecyclerView.setAdapter(playbackAdapter);
    }

    /**
     * Flattens every item of every collected result and labels it. The list then goes to the
     * results screen through the application object, not through the Intent.
     */
    public void onSearchDone() {
        LogUtils.log("[SmartSearchActivity]  search done");
        ArrayList<MSSmartSearchItemInfoModel> models = new ArrayList<>();
        for (MSSmartSearchInfoModel searchEvent : searchResults) {
            for (MSSmartSearchItemInfoModel itemInfoModel : searchEvent.evtVideoInfoList) {
                // Only the first item from a streamType 2 result sets selectedSid, while it is
                // still 0.
                if (searchEvent.streamType == 2 && selectedSid == 0) {
                    selectedSid = itemInfoModel.sid;
                }
                switch (itemInfoModel.objType) {
                    case 1:
                        itemInfoModel.objTypeStr = getString(R.string.human);
                        break;
                    case 2:
                        itemInfoModel.objTypeStr = getString(R.string.vehicle);
                        break;
                    default:
                        itemInfoModel.objTypeStr = "-";
                }
                itemInfoModel.selectedEvent = selectedEvent;
                models.add(itemInfoModel);
            }
        }

        if (models.isEmpty()) {
            showWarning(getString(R.string.no_data_during_period));
            return;
        }
        // Subtracting 1 maps a row back to intervalSeconds: "30s" at row 3 gives index 2, which is
        // 30 seconds. If no row is checked, the previous intervalIndex is kept.
        for (MultiItemEntity item : playbackAdapter.getData()) {
            if (item instanceof CheckableItem) {
                if (((CheckableItem) item).isChecked()) {
                    intervalIndex = playbackAdapter.getData().indexOf(item) - 1;
                    break;
                }
            }
        }
        int userInterval = intervalSeconds.get(intervalIndex);
        // With 2000 or more items, the user must confirm a warning before the results screen
        // opens; below that it opens directly.
        if (models.size() >= 2000) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.warning_title);
            builder.content(getString(R.string.over_2000_memo));
            builder.positiveText(R.string.ok);
            builder.onPositive((dialog, action) -> {
                ((DalverixApplication) getApplication()).setSmartSearchResults(models);
                SmartSearchResultActivity.start(this, 1, userInterval);
                dialog.dismiss();
            });
            builder.show();
        } else {
            ((DalverixApplication) getApplication()).setSmartSearchResults(models);
            SmartSearchResultActivity.start(this, 1, userInterval);
        }
    }

    /**
     * Dismissable callback from the event and playback adapters; it closes whichever of those two
     * dialogs is open.
     */
    @Override
    public void dismissPopups() {
        if (eventDialog != null && eventDialog.isShowing()) {
            eventDialog.dismiss();
        }
        if (playbackDialog != null && playbackDialog.isShowing()) {
            playbackDialog.dismiss();
        }
    }

    @Override
    public void onDevicesLoaded(List<MultiItemEntity> data) {
        // An empty list hides the refresh layout and disables pull-to-refresh, and the list below
        // then holds only the first entry.
        if (data.isEmpty()) {
            mRefreshLayout.setEnableRefresh(false);
            mRefreshLayout.setVisibility(View.INVISIBLE);
        }
        items.clear();
        // The list always starts with an entity whose item type is 2, followed only by non-IPC
        // device groups. DeviceEvent redraws start at position 1 because of this first entry.
        items.add(() -> 2);
        for (MultiItemEntity d : data) {
            if (d instanceof DeviceGroupItem) {
                DeviceGroupItem channelItem = (DeviceGroupItem) d;
                if (!DeviceMagDao.isIpcDevice(channelItem.device.getType())) {
                    items.add(d);
                }
            }
        }
        searchManager.setNewData(items);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK, closes the session named by selectedSid on the selected device and resets
        // selectedSid so the same session isn't closed again. Math.toIntExact throws
        // ArithmeticException if the id doesn't fit in an int.
        if (resultCode == Activity.RESULT_OK) {
            DeviceGroupItem item = searchManager.getSelectedDevice();
            if (item == null)
                return;
            Device device = item.device;
            if (device == null)
                return;
            Long deviceId = item.device.getId();
            if (selectedSid > 0 && deviceId > 0) {
                DeviceHelper.getInstance().closeSmartSearch(Math.toIntExact(deviceId), selectedSid);
                selectedSid = 0;
            }
        }
    }

    @OnClick({R.id.tv_play})
    public void onClick() {
        LogUtils.log("[SmartSearchActivity] search click");
        // A start time equal to or after the end time is rejected before any device is connected.
        if (searchManager.getStartTime() >= searchManager.getEndTime()) {
            ToastUtils.showToastRes(R.string.split_start_time_later_end_time);
            return;
        }
        if (searchManager.getSelectedDevice() == null) {
            ToastUtils.showToastRes(R.string.smart_search_please_select_at_least_one_device);
            return;
        }
        showConnectDialog();
        connectThenSearch();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SmartSearchEvent event) {
        switch (event.eventType) {
            case 1:
                if (event.result == 0) {
                    searchResults.add(event.smartSearchInfoModel);
                } else {
                    failedCount++;
                }
                break;
            case 2:
                dismissDialog(searchDialog);
                if (failedCount == 3) {
                    showWarning(getString(R.string.no_device_connected_success));
                } else {
                    onSearchDone();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reset here so a refresh whose end event never arrived doesn't block pulls after the user
        // returns.
        canRefresh = true;
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.finishRefresh(true);
        }
        dismissAllDialogs();
        // Saved so initData restores the same range next time.
        SmartSearchTimeInfo.setStartTime(searchManager.getStartTime());
        SmartSearchTimeInfo.setEndTime(searchManager.getEndTime());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guarded because onResume runs on every return to the activity and a second register
        // would throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceEvent event) {
        switch (event.eventType) {
            case 1:
            case 3:
            case 8:
                searchManager.notifyItemRangeChanged(1, items.size());
                break;
            case 2:
                if (event.result == 0) {
                    RefreshDevice refreshDevice = new RefreshDevice(event.device);
                    if (DeviceMagDao.isNvrDevice(event.device.getType())) {
                        IpCamera[] deviceChannelList = MsNdkCtrl.getDeviceChannelList(event.device.getId().intValue());
                        if (deviceChannelList != null) {
                            for (IpCamera ipCamera : deviceChannelList) {
                                // Only channels whose permission value has bit 0x20 set are added.
                                if ((ipCamera.getPermission() & 0x20) > 0) {
                                    refreshDevice.ipCameras.add(ipCamera);
                                }
                            }
                        }
                        searchManager.updateDevice(refreshDevice);
                    }
                }
                // Reset for every type 2 event, whether or not it succeeded or was an NVR.
                event.device.setGetDeviceInformationActionType(0);
                break;
            case 10:
                LogUtils.log("[SmartSearchActivity] [CPT] handle refresh end");
                canRefresh = true;
                DeviceMagDao.getDeviceListForPb(this);
                break;
            case 9:
                dismissDialog(connectDialog);
                // Relies on a device still being selected, which onClick required before
                // connecting.
                if (!searchManager.getSelectedDevice().device.getIsConnect()) {
                    showWarning(getString(R.string.no_device_connected_success));
                } else {
                    loadSelectedChannels();
                    startSearch();
                }
                break;
        }
    }

    private void loadSelectedChannels() {
        // Reads the channels currently chosen in searchManager, just before each search.
        selectedChannels = searchManager.getSelectedChannels();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloudEvent event) {
        switch (event.eventType) {
            case 16:
                if (event.responseInfo.getRet() == -11 ||
                        event.responseInfo.getRet() == -10) {
                    canRefresh = true;
                    RequestTasks.handleCloudError(this, event.responseInfo);
                } else {
                    DeviceHelper.getInstance().refreshDeviceList();
                }
                break;
        }
    }

    @Override
    protected int getNavId() {
        return R.id.nav_smart_search;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_smart_search;
    }
}
