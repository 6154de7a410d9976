/*
 * Slot task that stops one playback stream through MsNdkCtrl and then posts a PlaybackBlockEvent
 * carrying its block id on the default EventBus, so subscribers hear of it only after the stop
 * call has returned.
 */
package com.dalverix.mvms.engine;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.event.PlaybackBlockEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 停止回放流，槽任务执行器停用时也会执行
 */
public class EngineStatus extends SlotTask {

    private final int devId;
    private final int chanId;
    private final int blockId;
    private final int streamType;
    private final int streamIndex;

    public EngineStatus(int devId, int chanId, int blockId, int streamType, int index) {
        this.devId = devId;
        this.chanId = chanId;
        this.blockId = blockId;
        this.streamType = streamType;
        this.streamIndex = index;
    }

    @Override
    public void run() {
        MsNdkCtrl.stopPlayback(devId, chanId, streamType, streamIndex);
        EventBus.getDefault().post(new PlaybackBlockEvent(blockId));
    }
}
