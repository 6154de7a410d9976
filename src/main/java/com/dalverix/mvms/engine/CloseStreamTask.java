/*
 * Runnable that, when run, closes the live stream of one device channel through MsNdkCtrl, using
 * the handle and channel index given at construction.
 */
package com.dalverix.mvms.engine;

import com.dalverix.mvms.jni.MsNdkCtrl;

/**
 * 关闭直播流
 */
public class CloseStreamTask implements Runnable {

    private final int deviceHandle;
    private final int channelIndex;
    private final int windowId;

    public CloseStreamTask(int deviceId, int channelId, int windowId) {
        deviceHandle = deviceId;
        channelIndex = channelId;
        this.windowId = windowId;
    }

    @Override
    public void run() {
        MsNdkCtrl.closeStream(deviceHandle, channelIndex);
    }
}
