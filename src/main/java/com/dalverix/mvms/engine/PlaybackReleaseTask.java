/*
 * Runnable that, when run, closes one playback stream through MsNdkCtrl, picking the stream by
 * device, channel, stream type and stream index.
 */
package com.dalverix.mvms.engine;

import com.dalverix.mvms.jni.MsNdkCtrl;

/**
 * 关闭回放流并释放其资源
 */
public class PlaybackReleaseTask implements Runnable {

    private final int devId;
    private final int chanId;
    private final int blockId;
    private final int streamType;
    private final int streamIndex;

    public PlaybackReleaseTask(int devId, int chanId, int blockId, int streamType, int index) {
        this.devId = devId;
        this.chanId = chanId;
        this.blockId = blockId;
        this.streamType = streamType;
        this.streamIndex = index;
    }

    @Override
    public void run() {
        MsNdkCtrl.closePlayback(devId, chanId, streamType, streamIndex);
    }
}
