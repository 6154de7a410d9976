package com.dalverix.mvms.engine;

/**
 * 槽任务，槽任务执行器停用时仍会被接受执行
 */
public abstract class SlotTask implements Runnable {
}
