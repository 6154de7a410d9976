/*
 * Starts one DeviceConnectTask for each device that does not already have one, on one of two
 * thread pools, and posts an EventBus event once the expected connections are accounted for. The
 * task list, the futures map and a CountDownLatch are shared state, changed under lock; the list
 * and the lock are also handed to each task. The latch reaches zero only through releaseLatch,
 * removeConnection or forced cancellation. Each started connection therefore needs one of these
 * before the waiting thread posts its event.
 */
package com.dalverix.mvms.engine;

import com.dalverix.mvms.local.bean.Constants;
import com.dalverix.mvms.local.event.ChannelEvent;
import com.dalverix.mvms.local.table.Device;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class DeviceConnectManager {

    private Lock lock = new ReentrantLock();

    /**
     * With an unbounded queue, ThreadPoolExecutor adds threads beyond the core size only when the
     * queue is full. So at most five connections run at once per pool, and forced connections,
     * having their own pool, do not queue behind normal ones.
     */
    private ExecutorService executor = new ThreadPoolExecutor(5, 200, 300,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private ExecutorService forcedExecutor = new ThreadPoolExecutor(5, 200, 300,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private List<DeviceConnectTask> connections = new ArrayList<>();

    private Map<String, Future<?>> connectFutures = new HashMap<>();

    /**
     * Replaced on every non-empty connectDevices call; volatile so that waiter threads see the
     * newest instance.
     */
    private volatile CountDownLatch latch = new CountDownLatch(0);

    private DeviceConnectManager() {
    }

    public static DeviceConnectManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 使用于等待设备连接完成的 {@link CountDownLatch} 计数减一
     */
    public void releaseLatch() {
        latch.countDown();
    }

    /**
     * 连接设备列表中的设备
     *
     * @param devices 需要连接的设备列表
     * @param force   是否强制连接，为 {@code true} 时先移除未开始执行的任务
     * @param keep    传递给每个连接任务的保持连接标志
     */
    public void connectDevices(final List<Device> devices, boolean force, boolean keep) {
        Device device;
        DeviceConnectTask connection;
        Future<?> future;
        int count = 0;
        // An empty list posts the done event at once and leaves the latch untouched.
        if (devices.size() <= 0) {
            EventBus.getDefault().post(new ChannelEvent(ChannelEvent.EVENT_DEVICES_CONNECT_DONE));
            return;
        }
        lock.lock();
        if (force) {
            Iterator<DeviceConnectTask> iterator = connections.iterator();
            while (iterator.hasNext()) {
                DeviceConnectTask task = iterator.next();
                // Tasks already running are kept, and findConnection below then skips their
                // devices.
                if (!task.running) {
                    // 移除未开始执行的任务
                    task.cancelled = true;
                    latch.countDown();
                    iterator.remove();
                }
            }
            // 使用强制线程池连接尚未在连接列表中的设备
            for (int i = 0; i < devices.size(); i++) {
                device = devices.get(i);
                connection = findConnection(device.getId());
                // Devices that already have a task are skipped. This also covers the same device
                // appearing twice in the list, since the first occurrence was just added.
                if (connection == null) {
                    connection = new DeviceConnectTask(device, connections, lock, keep);
                    connections.add(connection);
                    future = forcedExecutor.submit(connection);
                    connectFutures.put(Constants.DEVICE_CONNECT_OPERATION_NAME + device.getId(), future);
                    count++;
                }
            }
        } else {
            for (int i = 0; i < devices.size(); i++) {
                device = devices.get(i);
                connection = findConnection(device.getId());
                if (connection == null) {
                    connection = new DeviceConnectTask(device, connections, lock, keep);
                    connections.add(connection);
                    future = executor.submit(connection);
                    connectFutures.put(Constants.DEVICE_CONNECT_OPERATION_NAME + device.getId(), future);
                    count++;
                }
            }
        }
        CountDownLatch previous = latch;
        // Example: two connections still pending on the old latch plus three new ones give a new
        // latch of five. The old latch is drained to zero, so any thread waiting on it wakes and
        // moves on to the new one.
        latch = new CountDownLatch((int) (count + previous.getCount()));
        while (previous.getCount() > 0) {
            previous.countDown();
        }
        lock.unlock();
        // Waiting happens on its own thread so the caller is not blocked. The waiter keeps
        // waiting on the latch field until the latch it waited on is still the current one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CountDownLatch awaited;
                    // Every waiter, including those started by earlier calls, ends up on the
                    // newest latch. So each of them posts its event when the newest latch reaches
                    // zero.
                    do {
                        awaited = latch;
                        awaited.await();
                    } while (awaited != latch);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new
                        ChannelEvent(4));
            }
        }).start();
    }

    /**
     * 获取连接任务对应的 {@link Future} 对象
     *
     * @param id 设备 ID
     * @return {@link Future} 对象
     */
    public Future<?> getConnectFuture(Long id) {
        // Uses the same prefix plus id key under which the future was stored. Returns null when
        // this manager never submitted a task for the device.
        String name = Constants.DEVICE_CONNECT_OPERATION_NAME + id;
        lock.lock();
        try {
            return connectFutures.get(name);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 从当前连接列表中查找对应设备的连接任务
     *
     * @param id 设备 ID
     * @return 设备对应的连接任务
     */
    public DeviceConnectTask findConnection(Long id) {
        DeviceConnectTask connection;
        String name = Constants.DEVICE_CONNECT_OPERATION_NAME + id;
        // Linear search by task name. It takes no lock itself; connectDevices calls it while
        // holding lock.
        for (int i = 0; i < connections.size(); i++) {
            connection = connections.get(i);
            if (connection.getName().equals(name)) {
                return connection;
            }
        }
        return null;
    }

    /**
     * 移除一个连接任务
     *
     * @param connection 连接任务
     */
    public void removeConnection(DeviceConnectTask connection) {
        lock.lock();
        // Marks the task cancelled, drops it from the list and counts the latch down. All of this
        // happens under lock, so connectDevices sees the list and the count change together.
        connection.cancelled = true;
        connections.remove(connection);
        latch.countDown();
        lock.unlock();
    }

    private static class SingletonHolder {
        private static final DeviceConnectManager instance = new DeviceConnectManager();
    }
}
