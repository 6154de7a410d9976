/*
 * Connects one device through the native layer on its own thread and records the outcome on the
 * device; on success it saves the device and starts its info task through DeviceTaskManager. The
 * owner's task list and lock are shared. After a connect attempt, failed or not, the task calls
 * releaseLatch on DeviceConnectManager and removes itself from the list while holding the lock, in
 * some cases only after waiting for the info task to finish.
 */
package com.dalverix.mvms.engine;

import android.text.TextUtils;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.Constants;
import com.dalverix.mvms.local.table.Device;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;

public  class DeviceConnectTask extends Thread {
    public boolean running = false;
    public boolean cancelled = false;
    private final Device device;
    private Lock lock;
    private final List<DeviceConnectTask> tasks;
    private boolean waitForInfo;

    public DeviceConnectTask(Device device, List<DeviceConnectTask> tasks, Lock lock, boolean waitForInfo) {
        this.setName(Constants.DEVICE_CONNECT_OPERATION_NAME + device.getId());
        this.device = device;
        this.tasks = tasks;
        this.lock = lock;
        this.waitForInfo = waitForInfo;
    }

    @Override
    public void run() {
        running = true;
        // cancelled is read only here; a task cancelled before this point skips the connect, the
        // releaseLatch call and the list removal, and only resets running.
        if (!cancelled) {
            long devId = device.getId();
            String devName = device.getDevName();
            if (devName == null) {
                devName = "";
            }
            String addr = device.getAddr();
            if (addr == null) {
                addr = "";
            }
            String userName = device.getUserName();
            if (userName == null) {
                userName = "";
            }
            String password = device.getPassword();
            if (password == null) {
                password = "";
            }
            int ret = MsNdkCtrl.connectDevice((int) devId, device.getType(), devName, addr, device.getPort(), userName, password, "");

            // The native result is stored whatever its sign; a negative value is treated as
            // failure.
            device.setLastErrCode(ret);

            // On failure the reconnect counter grows by one, and the device is not saved through
            // DeviceMagDao on this path.
            if (ret < 0) {
                device.setIsConnect(false);
                device.setReConnectNum(device.getReConnectNum() + 1);

                lock.lock();
                DeviceConnectManager.getInstance().releaseLatch();
                tasks.remove(this);
                lock.unlock();

                running = false;

                return;
            }

            device.setIsConnect(true);
            device.setReConnectNum(0);

            DeviceMagDao.updateDevice(device);

            // get device information on backgroud thread
            DeviceTaskManager.getInstance().startDeviceInfo(devId, waitForInfo);

            boolean isNvr = device.getType() == 1 || device.getType() == 5;
            // Blocks on the info task's Future when waitForInfo is false, or when the device is
            // type 1 or 5 with both stream URLs empty; waitForInfo is also what the info task gets
            // as its notifyEvent flag. An exception from the wait is printed and cleanup still
            // runs.
            if ((isNvr && TextUtils.isEmpty(device.getSubUrl()) && TextUtils.isEmpty(device.getMainUrl())) || !waitForInfo) {
                Future<?> future = DeviceTaskManager.getInstance().getFuture(device.getId());
                try {
                    future.get();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }

            lock.lock();
            DeviceConnectManager.getInstance().releaseLatch();
            tasks.remove(this);
            lock.unlock();
        }

        running = false;
    }
}
