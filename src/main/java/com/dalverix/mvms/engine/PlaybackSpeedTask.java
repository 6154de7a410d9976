/*
 * Runnable that resumes one playback stream through MsNdkCtrl and then sets the stored speed on it
 * again.
 */
package com.dalverix.mvms.engine;

import com.dalverix.mvms.jni.MsNdkCtrl;

/**
 * 继续回放流，并恢复暂停前的播放速度
 */
public class PlaybackSpeedTask implements Runnable {

    private final int devId;
    private final int chanId;
    private final int blockId;
    private final int speed;
    private final int streamType;
    private final int streamIndex;

    public PlaybackSpeedTask(int devId, int chanId, int blockId, int speed, int streamType, int index) {
        this.devId = devId;
        this.chanId = chanId;
        this.blockId = blockId;
        this.speed = speed;
        this.streamType = streamType;
        this.streamIndex = index;
    }

    @Override
    public void run() {
        MsNdkCtrl.resumePlayback(devId, chanId, streamType, streamIndex);
        // A speed of 0 skips the second call and leaves the stream at whatever speed resuming
        // gives it.
        if (speed != 0) {
            MsNdkCtrl.changePlaybackSpeed(devId, chanId, speed, streamType, streamIndex);
        }
    }
}
