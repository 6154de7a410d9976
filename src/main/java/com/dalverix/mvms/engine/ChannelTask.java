package com.dalverix.mvms.engine;

/**
 * 通道任务，通道任务执行器停用时仍会被接受执行
 */
public abstract class ChannelTask implements Runnable {
}
