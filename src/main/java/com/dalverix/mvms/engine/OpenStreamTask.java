/*
 * Runnable that opens a live stream for a device channel through the native layer and reports back
 * to the window it was created for.
 */
package com.dalverix.mvms.engine;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.event.BlockEvent;
import com.dalverix.mvms.local.event.LiveItemEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 启动直播流
 *
 */

public class OpenStreamTask implements Runnable {

    private final int deviceHandle;
    private final int channelIndex;
    private final int windowId;
    private final int streamType;
    private final boolean retry;

    public OpenStreamTask(int deviceId, int channelId, int windowId, int streamType, boolean retry) {
        deviceHandle = deviceId;
        channelIndex = channelId;
        this.windowId = windowId;
        this.streamType = streamType;
        this.retry = retry;
    }

    @Override
    public void run() {
        int retCode = MsNdkCtrl.openStream(deviceHandle, channelIndex, streamType, 0);
        // A negative code counts as failure, and the event code then depends only on the retry
        // flag. The block event for the window is posted in every case.
        if (retCode < 0) {
            EventBus.getDefault().post(new LiveItemEvent(retry ? 209 : 205, windowId));
        }
        EventBus.getDefault().post(new BlockEvent(this.windowId));
    }
}
