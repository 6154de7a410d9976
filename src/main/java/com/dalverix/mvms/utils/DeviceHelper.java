package com.dalverix.mvms.utils;

import android.text.TextUtils;

import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.engine.DeviceConnectManager;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.event.DeviceEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Device actions run off the main thread; each answers with a DeviceEvent: 1 after a connect
 * (the device carries the caller's action type), 6 after an alarm push switch, 9 after a batch
 * connect and 10 after a full refresh.
 */
public class DeviceHelper {

    private static final DeviceHelper INSTANCE = new DeviceHelper();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** True while a batch started by connectDevices is still connecting. */
    boolean connecting = false;

    private DeviceHelper() {
    }

    public static DeviceHelper getInstance() {
        return INSTANCE;
    }

    /** Connects one device and posts DeviceEvent 1 with it, its connect action type set to actionType. */
    public void connectDevice(final int devId, final int actionType) {
        final Device device = DeviceMagDao.getDevice(devId);
        if (device == null) {
            return;
        }
        device.setConnectDeviceActionType(actionType);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                connectAndWait(Collections.singletonList(device));
                DeviceEvent event = new DeviceEvent(DeviceEvent.EVENT_CONNECT_DEVICE);
                event.device = device;
                event.devId = devId;
                event.actionType = actionType;
                event.result = device.getIsConnect() ? 0 : -1;
                EventBus.getDefault().post(event);
            }
        });
    }

    /** Connects the devices, then posts DeviceEvent 9 with actionType. */
    public void connectDevices(final List<Device> devices, int actionType) {
        connecting = true;
        final Runnable poster = new DeviceActionPoster(this, actionType);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                connectAndWait(devices);
                poster.run();
            }
        });
    }

    /** Reconnects every stored device, then posts DeviceEvent 10. */
    public void refreshDeviceList() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                connectAndWait(new ArrayList<>(DeviceMagDao.getDeviceList()));
                EventBus.getDefault().post(new DeviceEvent(DeviceEvent.EVENT_REFRESH_ALL_DEVICE));
            }
        });
    }

    /**
     * Switches the device's alarm push on (enable 1) or off (0) for this app's push channel and
     * stores the new state; on switching on, the push interval is set to 30 s unless keepInterval.
     * Posts DeviceEvent 6 with devId, actionType and result 0 or -1.
     */
    public void setAlarmPush(final int devId, final int enable, final int mode, final boolean keepInterval,
                             final int actionType) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int result = switchAlarm(devId, enable, mode, keepInterval);
                DeviceEvent event = new DeviceEvent(DeviceEvent.EVENT_SWITCH_ALARM_STATUS);
                event.devId = devId;
                event.actionType = actionType;
                event.result = result;
                EventBus.getDefault().post(event);
            }
        });
    }

    private int switchAlarm(int devId, int enable, int mode, boolean keepInterval) {
        Device device = DeviceMagDao.getDevice(devId);
        if (device == null) {
            return -1;
        }
        String regId;
        int pushType;
        if (MsNdkCtrl.isNewPushDevice(devId) == 1) {
            pushType = DalverixApplication.getPushType();
            regId = DalverixApplication.getPushToken();
        } else {
            pushType = 2;
            regId = DalverixApplication.getRegistrationId();
        }
        if (TextUtils.isEmpty(regId)) {
            return -1;
        }
        int ret = MsNdkCtrl.switchAlarmStatus(devId, pushType, AppUtils.getDeviceId(),
                DalverixApplication.getRegistrationId(), regId, enable, mode);
        if (ret < 0) {
            return -1;
        }
        device.setAlarmOn(enable == 1);
        DaoProvide.getDeviceDao().update(device);
        if (enable == 1 && !keepInterval && MsNdkCtrl.setAlarmInterval(devId, regId, 30) < 0) {
            return -1;
        }
        return 0;
    }

    private void connectAndWait(List<Device> devices) {
        DeviceConnectManager.getInstance().connectDevices(devices, true, false);
        for (Device device : devices) {
            Future<?> future = DeviceConnectManager.getInstance().getConnectFuture(device.getId());
            if (future != null) {
                try {
                    future.get();
                } catch (Exception e) {
                    LogUtils.log("[DeviceHelper] connect device[id=" + device.getId() + "] failed, " + e);
                }
            }
        }
    }
}
