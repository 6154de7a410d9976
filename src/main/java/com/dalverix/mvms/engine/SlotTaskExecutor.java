/*
 * Runs tasks one at a time per slot index on a shared cached thread pool. A submitted task starts
 * at once when its slot is idle; otherwise it waits in that slot's queue. The busy flags and the
 * nine queues are the shared state, guarded by the instance monitor. When a running slot task is
 * finished, dispatchNext(slot) must be called to start the next one. While disabled, only SlotTask
 * instances are accepted or dispatched.
 */
package com.dalverix.mvms.engine;

import android.util.SparseBooleanArray;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 通道任务执行器，启用后会根据通道索引对相关任务进行并发控制
 *
 */
public class SlotTaskExecutor {

    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Only slots 0 to 8 have queues; any other index makes get return null, and the calling method
     * then throws.
     */
    private final ConcurrentHashMap<Integer, LinkedBlockingQueue<Runnable>> slotQueues = new ConcurrentHashMap<>();;

    /**
     * Unset keys read as false, so an unused slot counts as idle.
     */
    private final SparseBooleanArray slotBusy = new SparseBooleanArray();;

    private boolean enabled = false;

    private SlotTaskExecutor() {
        for (int i = 0; i < 9; i++) {
            slotQueues.put(i, new LinkedBlockingQueue<Runnable>());
        }
    }

    public static SlotTaskExecutor getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 开始执行指定槽队列中的下一个任务
     *
     * @param slot 槽索引
     */
    public synchronized void dispatchNext(int slot) {
        Runnable next;
        // Example for slot 2: task A runs and task B waits. This call starts B with the flag still
        // true; the following call finds the queue empty and marks the slot idle.
        if (slotQueues.get(slot).isEmpty()) {
            slotBusy.put(slot, false);
        } else {
            slotBusy.put(slot, true);
            next = slotQueues.get(slot).remove();
            // While disabled, a queued non-SlotTask is dropped and the next entry is tried.
            if (!enabled && !(next instanceof SlotTask)) {
                dispatchNext(slot);
            } else {
                executor.execute(next);
            }
        }
    }

    /**
     * 清空槽队列，并将当前正在执行的任务置为空闲状态
     */
    public synchronized void clearAll() {
        // Running tasks keep running. With the flags reset, a new submit on any slot starts at
        // once.
        for (int i = 0; i < 9; i++) {
            slotQueues.get(i).clear();
            slotBusy.put(i, false);
        }
    }

    /**
     * 清空指定槽队列，并将当前正在执行的任务置为空闲状态
     *
     * @param slot 槽索引
     */
    public synchronized void clearSlot(int slot) {
        slotQueues.get(slot).clear();
        slotBusy.put(slot, false);
    }

    /**
     * 立即执行指定任务
     */
    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * 提交任务到指定槽队列的线程池中，相同槽索引下的任务会自动排队
     *
     * @param task 需要提交的任务
     * @param slot 任务相关联的槽索引，提交到专用槽队列线程池
     */
    public synchronized void submit(Runnable task, int slot) {
        if (!enabled && !(task instanceof SlotTask)){
            return;
        }
        if (slotBusy.get(slot)) {
            try {
                slotQueues.get(slot).put(task);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            slotBusy.put(slot, true);
            executor.execute(task);
        }
    }

    /**
     * 判断线程池中是否没有正在执行的任务
     */
    public boolean isIdle() {
        // Counts active threads across the whole pool, so a task from execute or from any slot
        // makes this false. Tasks still waiting in a slot queue do not count.
        return ((ThreadPoolExecutor)executor).getActiveCount() == 0;
    }

    /**
     * 启用或停用任务管理器
     *
     * @param enabled 设置为 {@code true} 则启用任务管理器，
     *                否则停用。
     *                停用时只接受 {@link SlotTask} 任务
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private static class SingletonHolder {
        private static final SlotTaskExecutor instance = new SlotTaskExecutor();
    }
}
