/*
 * Runs tasks one at a time per channel index on a shared cached thread pool. A submitted task
 * starts at once when its channel is idle; otherwise it waits in that channel's queue. The busy
 * flags and the 64 queues are the shared state, and every method that touches them is synchronized
 * on the instance. Once a running channel task is finished, dispatchNext(channel) must be called
 * to start the next queued task. While disabled, only ChannelTask instances are accepted or
 * dispatched.
 */
package com.dalverix.mvms.engine;

import android.util.SparseBooleanArray;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 通道任务执行器，启用后会根据通道索引对相关任务进行并发控制
 *
 */
public final class ChannelTaskExecutor {

    private final ExecutorService executor;

    /**
     * Queues exist only for indexes 0 to 63, all created in the constructor. Any other channel
     * index makes get return null, and the calling method then throws.
     */
    private final ConcurrentHashMap<Integer, LinkedBlockingQueue<Runnable>> channelQueues;

    /**
     * Unset keys read as false, so a channel that has never been submitted to counts as idle.
     */
    private final SparseBooleanArray channelBusy;

    private boolean enabled;

    private ChannelTaskExecutor() {
        enabled = false;
        executor = Executors.newCachedThreadPool();
        channelQueues = new ConcurrentHashMap<>();
        channelBusy = new SparseBooleanArray();
        for (int i = 0; i < 64; i++) {
            channelQueues.put(i, new LinkedBlockingQueue<Runnable>());
        }
    }

    public static ChannelTaskExecutor getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 开始执行指定通道等待队列中的下一个任务
     *
     * @param channel 通道索引
     */
    public synchronized void dispatchNext(int channel) {
        Runnable next;
        // Example for channel 3: task A runs and task B waits. This call removes B and runs it
        // with the flag still true. The next call finds the queue empty and marks the channel
        // idle.
        if (channelQueues.get(channel).isEmpty()) {
            channelBusy.put(channel, false);
        } else {
            channelBusy.put(channel, true);
            next = channelQueues.get(channel).remove();
            // While disabled, a queued non-ChannelTask is dropped and the next entry is tried,
            // recursing once for each dropped task.
            if (!enabled && !(next instanceof ChannelTask)) {
                dispatchNext(channel);
            } else {
                executor.execute(next);
            }
        }
    }

    /**
     * 清空等待队列，并将当前正在执行的任务置为空闲状态
     */
    public synchronized void clearAll() {
        // Tasks already running are not stopped. Because the flags are reset, the next submit on a
        // channel starts at once, even if its earlier task is still running.
        for (int i = 0; i < 64; i++) {
            channelQueues.get(i).clear();
            channelBusy.put(i, false);
        }
    }

    /**
     * 清空指定通道的等待队列，并将当前正在执行的任务置为空闲状态
     *
     * @param channel 通道索引
     */
    public synchronized void clearChannel(int channel) {
        channelQueues.get(channel).clear();
        channelBusy.put(channel, false);
    }

    /**
     * 立即执行指定任务
     */
    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * 提交任务到指定通道的线程池中，相同通道下的任务会自动排队
     *
     * @param task    需要提交的任务
     * @param channel 任务相关联的通道索引，提交到专用通道线程池
     */
    public synchronized void submit(Runnable task, int channel) {
        if (!enabled && !(task instanceof ChannelTask)) {
            return;
        }
        // Busy is cleared only by dispatchNext on an empty queue, clearAll or clearChannel, so a
        // channel stays busy until one of these is called.
        if (channelBusy.get(channel)) {
            try {
                channelQueues.get(channel).put(task);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            channelBusy.put(channel, true);
            executor.execute(task);
        }
    }

    /**
     * 启用或停用通道任务管理器
     *
     * @param enabled 设置为 {@code true} 则启用通道任务管理器，
     *                否则停用。
     *                停用时只接受 {@link ChannelTask} 任务
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private static class SingletonHolder {
        private static final ChannelTaskExecutor instance = new ChannelTaskExecutor();
    }
}
