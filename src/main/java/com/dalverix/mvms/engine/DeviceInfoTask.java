/*
 * Refreshes one device's stored details from the native layer on a pool thread started by
 * DeviceTaskManager. It reloads the device, waits out any one-time delay and requests device
 * information. It then fills version, permission, model, MAC address and either stream URLs (NVR
 * types) or the channel table (other types) before saving. It may queue an AlarmMessageTask, and
 * each return path removes the task from the shared list under the shared lock.
 */
package com.dalverix.mvms.engine;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.IpCameraMagDao;
import com.dalverix.mvms.local.bean.Constants;
import com.dalverix.mvms.local.event.ChannelEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.local.table.IpCameraDao;
import com.dalverix.mvms.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;

public class DeviceInfoTask extends Thread {
    private Long devId;
    private Lock lock;
    private final List<DeviceInfoTask> tasks;
    private boolean notifyEvent;

    public DeviceInfoTask(Long devId, List<DeviceInfoTask> tasks, Lock lock, boolean notifyEvent) {
        this.setName(Constants.DEVICE_INFORMATION_OPERATION_NAME + devId);
        this.devId = devId;
        this.tasks = tasks;
        this.lock = lock;
        this.notifyEvent = notifyEvent;
    }

    @Override
    public void run() {
        Device device = DeviceMagDao.getDevice(devId.intValue());
        if (device == null) {
            lock.lock();
            tasks.remove(this);
            lock.unlock();
            return;
        }

        // The delay is cleared before sleeping and the cleared value is saved by the later
        // updateDevice call, so it applies once; a failed information request skips that save.
        if (device.getDelayMillis() > 0) {
            int delay = device.getDelayMillis();
            device.setDelayMillis(0);
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        int ret = MsNdkCtrl.getDeviceInformation(devId.intValue());
        // A failed request posts no event, even when notifyEvent is set.
        if (ret < 0) {
            lock.lock();
            tasks.remove(this);
            lock.unlock();
            return;
        }

        boolean isNvr;
        if (device.getType() == 1 || device.getType() == 2 || device.getType() == 5 || device.getType() == 7 || device.getType() == 8) {
            isNvr = true;
        } else {
            isNvr = false;
        }
        device.setVersion(MsNdkCtrl.getSoftVersion(devId.intValue()));
        device.setPermission(MsNdkCtrl.getDevicePermission(devId.intValue()));
        device.setModel(MsNdkCtrl.getModel(devId.intValue()));

        if (isNvr) {
            // Types 2, 7 and 8 use the upper-cased address as the MAC; types 1 and 5 ask the
            // native layer and strip separators.
            if (device.getType() == 2 ||device.getType() == 7 || device.getType() == 8){
                device.setMacAddr(device.getAddr().toUpperCase());
            } else {
                device.setMacAddr(CommonUtils.stripMacSeparators(MsNdkCtrl.getNvrMacAddr(devId.intValue())));
            }
            Device urlDevice = MsNdkCtrl.getDeviceUrl(devId.intValue());
            if (urlDevice != null) {
                device.setSubUrl(urlDevice.getSubUrl());
                device.setMainUrl(urlDevice.getMainUrl());
            }
        } else {
            boolean isCamera;
            // Among the remaining types, 4, 9 and 10 use the address as the MAC; any other asks
            // the native layer.
            if (device.getType() == 4 || device.getType() == 9 || device.getType() == 10) {
                isCamera = true;
            } else {
                isCamera = false;
            }
            if (isCamera) {
                device.setMacAddr(device.getAddr().toUpperCase());
            } else {
                device.setMacAddr(CommonUtils.stripMacSeparators(MsNdkCtrl.getNvrMacAddr(devId.intValue())));
            }
            IpCamera[] ipCameras = MsNdkCtrl.getDeviceChannelList(devId.intValue());
            if (ipCameras != null) {
                // replace the stored channels of this device
                org.greenrobot.greendao.query.QueryBuilder<IpCamera> queryBuilder = DaoProvide.getIpCameraDao().queryBuilder();
                // Old rows for this device are deleted only when a new list came back, so a null
                // result keeps the stored channels.
                queryBuilder.where(IpCameraDao.Properties.DevId.eq(devId));
                queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
                IpCameraMagDao.addIpCameras(device.getId(), Arrays.asList(ipCameras));
            }
        }
        DeviceMagDao.updateDevice(device);

        // A non-zero value is the start, in epoch seconds, of alarms still to fetch; the window
        // ends at the current second and runs on ChannelTaskExecutor.
        if (device.getTimeGetAlarmInfo() != 0) {
            long time = System.currentTimeMillis() / 1000;
            ChannelTaskExecutor.getInstance().execute(new AlarmMessageTask(device, device.getTimeGetAlarmInfo(), time));
        }

        // Removal comes before the event, so a listener that calls startDeviceInfo again gets a
        // new task instead of being treated as a duplicate.
        lock.lock();
        tasks.remove(this);
        lock.unlock();

        if (notifyEvent) {
            ChannelEvent channelEvent = new ChannelEvent(ChannelEvent.EVENT_DEVICES_GET_INFORMATION_DONE);
            channelEvent.devId = devId;
            EventBus.getDefault().post(channelEvent);
        }
    }
}
