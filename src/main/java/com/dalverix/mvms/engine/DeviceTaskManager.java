/*
 * Runs at most one DeviceInfoTask per device at a time on a shared pool and keeps each device's
 * latest Future so callers can wait on it. One lock guards both the task list and the future map,
 * and each task gets that lock to remove itself when done.
 */
package com.dalverix.mvms.engine;

import com.dalverix.mvms.local.bean.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class DeviceTaskManager {
    private Lock lock;
    private ExecutorService executor;

    private List<DeviceInfoTask> infoTasks;

    private Map<String, Future<?>> futures;

    public static DeviceTaskManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DeviceTaskManager() {
        lock = new ReentrantLock();
        // With an unbounded queue the pool stays at its five core threads, so at most five info
        // tasks run at once and the rest wait in order.
        executor = new ThreadPoolExecutor(5, 200,
                300L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        infoTasks = new ArrayList<>();
        futures = new HashMap<>();
    }

    public void startDeviceInfo(Long devId, boolean notifyEvent) {
        lock.lock();
        DeviceInfoTask task = findTask(devId);
        // While a task for this id is still listed, queued or running, the call does nothing and
        // its notifyEvent value is dropped.
        if (task == null) {
            task = new DeviceInfoTask(devId, infoTasks, lock, notifyEvent);
            infoTasks.add(task);

            Future<?> future = executor.submit(task);
            // Entries are replaced, never removed, so getFuture returns the latest submission, or
            // null for a device never started.
            futures.put(Constants.DEVICE_INFORMATION_OPERATION_NAME + devId, future);
        }
        lock.unlock();
    }

    public Future<?> getFuture(Long devId) {
        String name = Constants.DEVICE_INFORMATION_OPERATION_NAME + devId;
        lock.lock();
        try {
            return futures.get(name);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Matches by the thread name set in the task constructor; it takes no lock itself, and
     * startDeviceInfo calls it with the lock held.
     */
    public DeviceInfoTask findTask(Long devId) {
        String name = Constants.DEVICE_INFORMATION_OPERATION_NAME + devId;
        for (int i = 0; i < infoTasks.size(); i++) {
            DeviceInfoTask task = infoTasks.get(i);
            if (task.getName().equals(name)) {
                return task;
            }
        }

        return null;
    }

    private static class SingletonHolder {
        private static final DeviceTaskManager INSTANCE = new DeviceTaskManager();
    }
}
