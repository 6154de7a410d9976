/*
 * Runnable that moves a live channel to another stream type by closing its stream and opening it
 * again with that type. A negative return from the open posts a LiveItemEvent for the window, with
 * a code chosen by the retry flag. A BlockEvent for the window is posted on every run, whether or
 * not the open failed.
 */
package com.dalverix.mvms.engine;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.event.BlockEvent;
import com.dalverix.mvms.local.event.LiveItemEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 关闭直播流后以指定码流重新打开
 */
public class ReopenStreamTask implements Runnable {

    private final int deviceHandle;
    private final int channelIndex;
    private final int windowId;
    private final int streamType;
    private final boolean retry;

    public ReopenStreamTask(int deviceId, int channelId, int windowId, int streamType, boolean retry) {
        deviceHandle = deviceId;
        channelIndex = channelId;
        this.windowId = windowId;
        this.streamType = streamType;
        this.retry = retry;
    }

    @Override
    public void run() {
        MsNdkCtrl.closeStream(deviceHandle, channelIndex);
        int retCode = MsNdkCtrl.openStream(deviceHandle, channelIndex, streamType, 0);
        if (retCode < 0) {
            EventBus.getDefault().post(new LiveItemEvent(retry ? 444 : 205, windowId));
        }
        EventBus.getDefault().post(new BlockEvent(this.windowId));
    }
}
