/*
 * Runnable that, when run, pauses one playback stream through MsNdkCtrl, picking the stream by
 * device, channel, stream type and stream index.
 */
package com.dalverix.mvms.engine;

import com.dalverix.mvms.jni.MsNdkCtrl;

/**
 * 暂停回放流
 */
public class PlayEngineListener implements Runnable {

    private final int devId;
    private final int chanId;
    private final int blockId;
    private final int streamType;
    private final int streamIndex;

    public PlayEngineListener(int devId, int chanId, int blockId, int streamType, int index) {
        this.devId = devId;
        this.chanId = chanId;
        this.blockId = blockId;
        this.streamType = streamType;
        this.streamIndex = index;
    }

    @Override
    public void run() {
        MsNdkCtrl.pausePlayback(devId, chanId, streamType, streamIndex);
    }
}
