/*
 * Shows the user's devices in an expandable list and lets them turn alarm push on or off for each
 * one. The list is rebuilt from DeviceMagDao at startup and after each pull-to-refresh, and that
 * refresh finishes through events that EventBus delivers on the main thread. A switch change goes
 * through onCheckedChanged. It either asks DeviceHelper to set alarm push directly, connects the
 * device first, or first turns off related devices that already have the alarm on. The answers
 * come back as DeviceEvent callbacks that continue the sequence. The canRefresh, countDownLatch
 * and openFailed fields are state shared between the UI callbacks, the event handlers and one
 * background waiting thread.
 */
package com.dalverix.mvms.ui.alarm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.AlarmDeviceAdapter;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.event.AlarmEvent;
import com.dalverix.mvms.local.event.CloudEvent;
import com.dalverix.mvms.local.event.DeviceEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.ui.alarm.message.AlarmMessageActivity;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.utils.CloudHelper;
import com.dalverix.mvms.utils.DeviceHelper;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.utils.LogUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each switch the adapter raises must carry its device id as a Long tag, because onCheckedChanged
 * casts the tag to Long and uses it to find both the adapter row and the stored device.
 */
public class AlarmDeviceActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.alarm_device_rv)
    RecyclerView mAlarmDevice;

    @BindView(R.id.refresh_Layout)
    SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.refresh_header)
    ClassicsHeader mRefreshHeader;

    /**
     * Built on the first showLoading call and then reused, so repeated operations show the same
     * progress dialog.
     */
    private MaterialDialog loadingDialog;

    /**
     * Lets only one refresh request run at a time. It is cleared by DeviceEvent type 10, by a
     * CloudEvent error and in onPause.
     */
    private boolean canRefresh = true;

    AlarmDeviceAdapter alarmAdapter;

    /**
     * Created for each batch in switchSameDeviceAlarms and sized to the number of devices being
     * turned off. The DeviceEvent handler counts it down, so a new batch replaces the previous
     * latch.
     */
    private CountDownLatch countDownLatch;

    /**
     * Reset to false when a batch starts and set to true by the DeviceEvent handler when
     * connecting a device to turn it off fails. The waiting thread reads it to decide whether the
     * target device may be turned on.
     */
    private boolean openFailed;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_alarm_device;
    }

    @Override
    protected void initView() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.alarm_Push);
        // The adapter receives this activity, and switch changes come back to onCheckedChanged
        // below.
        alarmAdapter = new AlarmDeviceAdapter(this);

        RecyclerViewHelper.initRecyclerViewV(
                this,
                mAlarmDevice,
                true,
                alarmAdapter);
        // The adapter is bound to the RecyclerView after the helper has set up its layout. The
        // adapter then works with this view for expansion and row updates.
        alarmAdapter.bindToRecyclerView(mAlarmDevice);

        // A pull gesture only starts the request. The list is rebuilt later, when the refresh-end
        // event arrives.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                handleRefresh();
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // The first list comes only from locally stored devices and sends no network request.
        refreshList();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so event handlers can
     * call it without checking whether an operation was pending.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Stops the refresh spinner after two seconds whether or not the device data has arrived. The
     * actual request is sent only if no earlier refresh is still waiting for its end event, which
     * keeps repeated pulls from stacking requests.
     */
    private void handleRefresh() {
        LogUtils.log("[AlarmDeviceActivity] [CPT] handle refresh start");
        String text = getString(R.string.channel_update_device);
        mRefreshHeader.setLastUpdateText(text);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.finishRefresh(true);
            }
        }, 2000);

        if (canRefresh) {
            canRefresh = false;
            // The cloud reply comes back as CloudEvent type 16. On success that handler starts the
            // local refresh, so canRefresh stays false until DeviceEvent type 10 arrives.
            if (UserInfoMagDao.isLogin()) {
                // Logged in: reload the cloud device list first
                CloudHelper.getInstance().requestCloudDeviceList(0);
            } else {
                DeviceHelper.getInstance().refreshDeviceList();
            }
        }
    }

    /**
     * The progress is indeterminate and the dialog ignores touches outside it. It stays up until
     * an event handler or the batch thread calls dismissLoading.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.operating);
            builder.progress(true, 0);
            builder.canceledOnTouchOutside(false);
            loadingDialog = builder.show();
        } else {
            loadingDialog.show();
        }
    }


    /**
     * Always returns exactly two groups: index 0 is a label group with no children, and index 1
     * holds the devices. Three passes over the stored list set the order: cloud devices, then
     * shared devices, then non-cloud devices. For example, stored [A local, B cloud, C share]
     * becomes B, C, A.
     */
    private List<MultiItemEntity> buildTabs() {
        List<MultiItemEntity> tabList = new ArrayList<>();
        com.dalverix.mvms.adapter.item.DeviceGroup preGroup = new com.dalverix.mvms.adapter.item.DeviceGroup(0, getString(R.string.pre_playback));
        tabList.add(preGroup);

        com.dalverix.mvms.adapter.item.DeviceGroup group = new com.dalverix.mvms.adapter.item.DeviceGroup(1, getString(R.string.device));

        // Cloud devices first, then shared devices, then the remaining ones;
        // local IPCs with a version not higher than 7.5 are skipped
        List<Device> sceneList = new ArrayList<>();
        for (Device cloudDevice : DeviceMagDao.getDeviceList()) {
            // Local IPC devices are dropped in every pass when the native version check returns 0
            // for their version string.
            if ((DeviceMagDao.isLocalIpcDevice(cloudDevice.getType())
                    && MsNdkCtrl.isIPCVersionHighThan75(cloudDevice.getVersion()) == 0)) {
                continue;
            }


            if (DeviceMagDao.isCloudCloudDevice(cloudDevice.getType())) {
                sceneList.add(cloudDevice);
            }
        }

        for (Device cloudDevice : DeviceMagDao.getDeviceList()) {
            if ((DeviceMagDao.isLocalIpcDevice(cloudDevice.getType())
                    && MsNdkCtrl.isIPCVersionHighThan75(cloudDevice.getVersion()) == 0)) {
                continue;
            }

            if (DeviceMagDao.isCloudShareDevice(cloudDevice.getType())) {
                sceneList.add(cloudDevice);
            }
        }

        for (Device cloudDevice : DeviceMagDao.getDeviceList()) {
            if ((DeviceMagDao.isLocalIpcDevice(cloudDevice.getType())
                    && MsNdkCtrl.isIPCVersionHighThan75(cloudDevice.getVersion()) == 0)) {
                continue;
            }


            if (!DeviceMagDao.isCloudDevice(cloudDevice.getType())) {
                sceneList.add(cloudDevice);
            }
        }

        // The device group is filled only after all three passes, so the child order matches the
        // pass order above.
        for (Device ip : sceneList) {
            group.addSubItem(new com.dalverix.mvms.adapter.item.DeviceItem(ip));
        }
        tabList.add(group);

        return tabList;
    }

    private void refreshList() {
        List<MultiItemEntity> tabList = buildTabs();
        // buildTabs always returns two entries, so this check always passes. What matters is
        // whether the device group has any children.
        if (tabList.size() > 1) {
            com.dalverix.mvms.adapter.item.DeviceGroup group = (com.dalverix.mvms.adapter.item.DeviceGroup) tabList.get(1);
            if (group.getChildren() == null || group.getChildren().size() == 0) {
                // With no devices the refresh layout is hidden and pull-to-refresh is turned off,
                // so an empty list cannot start a refresh.
                mRefreshLayout.setEnableRefresh(false);
                mRefreshLayout.setVisibility(View.INVISIBLE);
            } else {
                mRefreshLayout.setEnableRefresh(true);
                mRefreshLayout.setVisibility(View.VISIBLE);
            }
        }

        alarmAdapter.setNewData(tabList);
        // setNewData replaces the rows with collapsed groups. expandAll is needed so the device
        // rows are visible without tapping the group.
        alarmAdapter.expandAll();
    }

    /**
     * Hides the progress dialog and redraws every row from the adapter's current data without
     * rebuilding the list.
     */
    public void finishLoading() {
        dismissLoading();
        alarmAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread, so it can touch the adapter and dialogs directly. The device's
     * action type tells which operation in this class started the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceEvent event) {
        switch (event.eventType) {
            case 8:
                alarmAdapter.notifyDataSetChanged();
                break;
            // Connection result. Action 8 comes from a switch on a device that was not connected,
            // and action 9 comes from a related device being turned off in a batch.
            case 1:
                switch (event.device.getConnectDeviceActionType()) {
                    case 8:
                        // Once connected, the alarm is set opposite to its stored state, with
                        // action 0, so the result arrives as type 6 with action 0. That path
                        // closes the loading dialog.
                        if (event.device.getIsConnect()) {
                            if (event.device.getAlarmOn()) {
                                LogUtils.log("[AlarmDeviceActivity] " +
                                        "device[id=" + event.device.getId() + "] close alarm push after connect device, deviceType = " + event.device.getType());
                                DeviceHelper.getInstance().setAlarmPush(event.device.getId().intValue(), 0, 0, false, 0);
                            } else {
                                LogUtils.log("[AlarmDeviceActivity] " +
                                        "device[id=" + event.device.getId() + "] open alarm push after connect device, deviceType = " + event.device.getType());
                                DeviceHelper.getInstance().setAlarmPush(event.device.getId().intValue(), 1, 0, false, 0);
                            }
                        } else {
                            // Redrawing the row from the stored device puts the switch back to its
                            // real state after the failed connection.
                            alarmAdapter.updateDevice(event.device);
                            dismissLoading();
                            ToastUtils.showToastRes(R.string.failed_to_connect_server);
                        }
                        break;
                    case 9:
                        // Closing the alarm push of another device with the same address
                        if (event.device.getIsConnect()) {
                            DeviceHelper.getInstance().setAlarmPush(event.device.getId().intValue(), 0, 0, false, 4);
                        } else {
                            countDownLatch.countDown();
                            openFailed = true;
                        }
                        break;
                    default:
                        // Any other connection action only redraws the device's row.
                        alarmAdapter.updateDevice(event.device);
                        break;
                }
                break;
            case 2:
                // Action 5: a nonzero result or a FisheyeDisable value of 1 counts as failure and
                // puts the switch back. Otherwise the alarm is turned off if stored on and on if
                // stored off, both with action 0.
                if (event.device.getGetDeviceInformationActionType() == 5) {
                    if (event.result != 0) {
                        alarmAdapter.updateDevice(event.device);
                        dismissLoading();
                        ToastUtils.showToastRes(R.string.failed_to_connect_server);
                    } else if (event.device.getAlarmOn()) {
                        LogUtils.log("[AlarmDeviceActivity] " +
                                "fisheye device[id=" + event.device.getId() + "] close alarm push after connect device, deviceType = " + event.device.getType());
                        DeviceHelper.getInstance().setAlarmPush(event.device.getId().intValue(), 0, 0, false, 0);
                    } else {
                        if (event.device.getFisheyeDisable() == 1) {
                            alarmAdapter.updateDevice(event.device);
                            dismissLoading();
                            ToastUtils.showToastRes(R.string.failed_to_connect_server);
                        } else {
                            LogUtils.log("[AlarmDeviceActivity] " +
                                    "fisheye device[id=" + event.device.getId() + "] open alarm push after connect device, deviceType = " + event.device.getType());
                            DeviceHelper.getInstance().setAlarmPush(event.device.getId().intValue(), 1, 0, false, 0);
                        }
                    }
                } else if (event.device.getGetDeviceInformationActionType() == 6) {
                    DeviceHelper.getInstance().setAlarmPush(event.device.getId().intValue(), 0, 0, false, 4);
                }

                // Resetting the action type to 0 keeps a later information event for the same
                // device object from running these branches again.
                event.device.setGetDeviceInformationActionType(0);
                break;
            case 3:
                // Type 3 redraws the device's row.
                alarmAdapter.updateDevice(event.device);
                break;
            case 6:
                // Action 0 is the result for a user's switch. On failure the message follows the
                // stored state: a device whose alarm is still stored as on means that turning it
                // off failed.
                if (event.actionType == 0) {
                    dismissLoading();
                    Device checkDevice = DeviceMagDao.getDevice(event.devId);
                    if (checkDevice != null) {
                        if (event.result == 0) {
                            alarmAdapter.updateDevice(checkDevice);
                        } else {
                            if (checkDevice.getAlarmOn()) {
                                ToastUtils.showToastRes(R.string.alarm_close_fail);
                            } else {
                                ToastUtils.showToastRes(R.string.alarm_open_fail);
                            }
                        }
                    }
                } else if (event.actionType == 4) {
                    countDownLatch.countDown();
                    if (event.result == 0) {
                        Device checkDevice = DeviceMagDao.getDevice(event.devId);
                        if (checkDevice != null) {
                            alarmAdapter.updateDevice(checkDevice);
                        }
                    }
                }
                break;
            case 10:
                // End of a device-list refresh: unblock the next pull and rebuild both groups from
                // stored devices.
                LogUtils.log("[AlarmDeviceActivity] [CPT] handle refresh end");
                canRefresh = true;
                refreshList();
                break;
        }
    }

    /**
     * Handles the cloud device-list reply to handleRefresh when the user is logged in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloudEvent event) {
        switch (event.eventType) {
            case 16:
                // Return codes -11 and -10 go to the shared cloud error handler, and the guard is
                // released here because no local refresh, and so no type 10 event, will follow.
                if (event.responseInfo.getRet() == -11 ||
                        event.responseInfo.getRet() == -10) {
                    canRefresh = true;
                    RequestTasks.handleCloudError(this, event.responseInfo);
                } else {
                    // Any other return value continues with the local device refresh, whose end
                    // event rebuilds the list.
                    DeviceHelper.getInstance().refreshDeviceList();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlarmEvent event) {
        switch (event.eventType) {
            // The alarm message screen is refreshed only while the application holds a reference
            // to it.
            case AlarmEvent.EVENT_REFRESH_MESSAGE:
                AlarmMessageActivity activity = DalverixApplication.getAlarmMessageActivity();
                if (activity != null) {
                    activity.rebuildAlarmList();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Long id = (Long) buttonView.getTag();
        if (alarmAdapter.findDeviceItem(id) != null) {
            Device device = DeviceMagDao.getDevice(id.intValue());
            if (device != null) {
                // Only on API 24 and later, and only when turning on: if system notifications are
                // off, a warning is shown, the switch is put back from the stored device, and no
                // request is sent.
                if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    NotificationManager manager = getSystemService(NotificationManager.class);
                    if (!manager.areNotificationsEnabled()) { // 系统通知是关闭的
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                        builder.title(R.string.warning);
                        builder.content(R.string.remote_push_notification_is_close);
                        builder.positiveText(R.string.ok);
                        builder.cancelable(false);
                        builder.autoDismiss(false);
                        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        alarmAdapter.updateDevice(device);
                        return;
                    }
                }

                // When turning on, warns if any related device already has alarm push on. Fisheye
                // IPCs also look at devices with the same address and port. ST-type devices match
                // their MAC against both the MAC and address lists, and other devices match their
                // address.
                boolean needWarning = false;
                if (isChecked) {
                    if (DeviceMagDao.isIpcDevice(device.getType()) && DeviceMagDao.isFisheyeDevice(device.getModel())) {
                        List<Device> devices = DeviceMagDao.getDevices(device.getAddr(), device.getPort());
                        for (Device check : devices) {
                            if (check.getAlarmOn()) {
                                needWarning = true;
                                break;
                            }
                        }
                    }
                    if (DeviceMagDao.isStDevice(device.getType())) {
                        List<Device> sameSNList = DeviceMagDao.getDevicesByMacAddr(device.getMacAddr());
                        for (Device check : sameSNList) {
                            if (check.getAlarmOn()) {
                                needWarning = true;
                                break;
                            }
                        }
                        sameSNList = DeviceMagDao.getDevicesByAddr(device.getMacAddr());
                        for (Device check : sameSNList) {
                            if (check.getAlarmOn()) {
                                needWarning = true;
                                break;
                            }
                        }
                    } else {
                        List<Device> sameSNList = DeviceMagDao.getDevicesByMacAddr(device.getAddr());
                        for (Device check : sameSNList) {
                            if (check.getAlarmOn()) {
                                needWarning = true;
                                break;
                            }
                        }
                        sameSNList = DeviceMagDao.getDevicesByAddr(device.getAddr());
                        for (Device check : sameSNList) {
                            if (check.getAlarmOn()) {
                                needWarning = true;
                                break;
                            }
                        }
                    }

                    // No request is sent while the dialog is open. OK hands over to
                    // switchSameDeviceAlarms, and Cancel puts the switch back from the stored
                    // device.
                    if (needWarning) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                        builder.title(R.string.warning);
                        builder.content(R.string.alarm_push_of_the_other_same_device_will_be_disabled);
                        builder.positiveText(R.string.ok);
                        builder.negativeText(R.string.cancel);
                        builder.cancelable(false);
                        builder.autoDismiss(false);
                        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                switchSameDeviceAlarms(device);
                            }
                        });
                        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                alarmAdapter.updateDevice(device);
                            }
                        });
                        builder.show();
                        return;
                    }
                }
                // The dialog is closed by the type 6 action 0 result or by a failed connection.
                showLoading();
                // A connected device gets the new state directly with action 0. Otherwise a
                // connection with action 8 is started, and the event handler sets the alarm
                // opposite to its stored state once connected.
                if (device.getIsConnect()) {
                    if (isChecked) {
                        LogUtils.log("[AlarmDeviceActivity] " +
                                "device[id=" + device.getId() + "] open alarm push, deviceType = " + device.getType());
                        DeviceHelper.getInstance().setAlarmPush(device.getId().intValue(), 1, 0, false, 0);
                    } else {
                        LogUtils.log("[AlarmDeviceActivity] " +
                                "device[id=" + device.getId() + "] close alarm push, deviceType = " + device.getType());
                        DeviceHelper.getInstance().setAlarmPush(device.getId().intValue(), 0, 0, false, 0);
                    }
                } else {
                    DeviceHelper.getInstance().connectDevice(device.getId().intValue(), 8);
                }
            }
        }
    }

    /**
     * Turns off alarm push on every related device that has it on, waits for all of them, then
     * turns it on for the given device. contains stops a device found by several lookups from
     * being sent twice and from counting the latch down twice.
     */
    private void switchSameDeviceAlarms(Device device) {
        List<Device> needCloseList = new ArrayList<>();
        // Fisheye IPCs start from the same address and port list, then add the same MAC or address
        // matches used for every other device.
        if (DeviceMagDao.isIpcDevice(device.getType()) && DeviceMagDao.isFisheyeDevice(device.getModel())) {
            List<Device> devices = DeviceMagDao.getDevices(device.getAddr(), device.getPort());
            for (Device check : devices) {
                if (check.getAlarmOn()) {
                    needCloseList.add(check);
                }
            }

            if (DeviceMagDao.isStDevice(device.getType())) {
                List<Device> sameSNList = DeviceMagDao.getDevicesByMacAddr(device.getMacAddr());
                for (Device check : sameSNList) {
                    if (check.getAlarmOn() && !needCloseList.contains(check)) {
                        needCloseList.add(check);
                    }
                }
                sameSNList = DeviceMagDao.getDevicesByAddr(device.getMacAddr());
                for (Device check : sameSNList) {
                    if (check.getAlarmOn() && !needCloseList.contains(check)) {
                        needCloseList.add(check);
                    }
                }
            } else {
                List<Device> sameSNList = DeviceMagDao.getDevicesByMacAddr(device.getAddr());
                for (Device check : sameSNList) {
                    if (check.getAlarmOn() && !needCloseList.contains(check)) {
                        needCloseList.add(check);
                    }
                }
                sameSNList = DeviceMagDao.getDevicesByAddr(device.getAddr());
                for (Device check : sameSNList) {
                    if (check.getAlarmOn() && !needCloseList.contains(check)) {
                        needCloseList.add(check);
                    }
                }
            }
        } else {
            if (DeviceMagDao.isStDevice(device.getType())) {
                List<Device> sameSNList = DeviceMagDao.getDevicesByMacAddr(device.getMacAddr());
                for (Device check : sameSNList) {
                    if (check.getAlarmOn() && !needCloseList.contains(check)) {
                        needCloseList.add(check);
                    }
                }
                sameSNList = DeviceMagDao.getDevicesByAddr(device.getMacAddr());
                for (Device check : sameSNList) {
                    if (check.getAlarmOn() && !needCloseList.contains(check)) {
                        needCloseList.add(check);
                    }
                }
            } else {
                List<Device> sameSNList = DeviceMagDao.getDevicesByMacAddr(device.getAddr());
                for (Device check : sameSNList) {
                    if (check.getAlarmOn() && !needCloseList.contains(check)) {
                        needCloseList.add(check);
                    }
                }
                sameSNList = DeviceMagDao.getDevicesByAddr(device.getAddr());
                for (Device check : sameSNList) {
                    if (check.getAlarmOn() && !needCloseList.contains(check)) {
                        needCloseList.add(check);
                    }
                }
            }
        }

        // An empty list means no related device has the alarm on, so control falls to the else
        // branch and nothing is sent.
        if (needCloseList.size() > 0) {
            showLoading();
            openFailed = false;
            // The latch needs one count-down per device. For example, one connected device (status
            // 2) and one disconnected device give a count of 2. The first is turned off with
            // action 4, the second is connected with action 9, and each reply counts down once.
            countDownLatch = new CountDownLatch(needCloseList.size());
            for (Device needCloseDevice : needCloseList) {
                // Status 2 means the request can be sent right away. Any other status goes through
                // a connection with action 9, which is handled in the DeviceEvent connection
                // branch.
                if (needCloseDevice.getConnectStatus() == 2) {
                    DeviceHelper.getInstance().setAlarmPush(needCloseDevice.getId().intValue(), 0, 0, false, 4);
                } else {
                    DeviceHelper.getInstance().connectDevice(needCloseDevice.getId().intValue(), 9);
                }
            }
            // Wait until every other device has answered before enabling this one
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        countDownLatch.await();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // If any related device could not be connected, the target is not
                                // turned on, and rebuilding the list puts every switch back to its
                                // stored state.
                                if (openFailed) {
                                    dismissLoading();
                                    refreshList();
                                    ToastUtils.showToast(getString(R.string.alarm_open_fail));
                                } else {
                                    // Turns on the target the same way as onCheckedChanged, so its
                                    // action 0 result closes the loading dialog.
                                    if (device.getIsConnect()) {
                                        LogUtils.log("[AlarmDeviceActivity] " +
                                                "device[id=" + device.getId() + "] open alarm push, deviceType = " + device.getType());
                                        DeviceHelper.getInstance().setAlarmPush(device.getId().intValue(), 1, 0, false, 0);
                                    } else {
                                        DeviceHelper.getInstance().connectDevice(device.getId().intValue(), 8);
                                    }
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        // On interruption only the stack trace is printed, and nothing is posted
                        // to the main thread.
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // With no device to turn off, the row is only redrawn from the stored device and no
            // request is sent.
            alarmAdapter.updateDevice(device);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter is told about configuration changes so its rows can adapt to the new
        // configuration.
        alarmAdapter.handleConfigurationChanged();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the guard while paused keeps pull-to-refresh usable on return if the
        // refresh-end event never arrives, and any spinner still running is stopped.
        canRefresh = true;
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.finishRefresh(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EventBus throws if the same subscriber is registered twice, so registration happens only
        // on the first resume that finds it unregistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Starts this screen from the given context with no extras.
     */
    public static void start2(Context context) {
        Intent starter = new Intent(context, AlarmDeviceActivity.class);
        context.startActivity(starter);
    }
}
