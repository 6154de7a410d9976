/*
 * Runnable that asks the native layer to move playback of a device channel to a timestamp, then
 * posts the result code on EventBus. The block event for blockId follows the result event, whether
 * or not the jump succeeded.
 */
package com.dalverix.mvms.engine;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.event.PlaybackBlockEvent;
import com.dalverix.mvms.local.event.PlaybackEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 通道跳转回放
 *
 */

public class JumpPlaybackTask implements Runnable{
    private final int blockId;
    private final long timestamp;
    private final int devId;
    private final int chanId;
    private final int streamType;
    private final int streamIndex;

    public JumpPlaybackTask(int devId, int chanId, long timestamp, int blockId, int streamType, int index) {
        this.devId = devId;
        this.chanId = chanId;
        this.timestamp = timestamp;
        this.blockId = blockId;
        this.streamType = streamType;
        this.streamIndex = index;
    }

    @Override
    public void run() {
        int code =  MsNdkCtrl.jumpPlayback(devId, chanId, timestamp, streamType, streamIndex);
        EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_JUMP_RETURN, code));
        EventBus.getDefault().post(new PlaybackBlockEvent(blockId));
    }
}
