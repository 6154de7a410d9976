/*
 * Runnable that starts playback of a device channel from a timestamp and reports the outcome
 * through EventBus. On restart it first stops the current playback and reapplies transcoding.
 */
package com.dalverix.mvms.engine;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.TranscodingInfo;
import com.dalverix.mvms.local.event.PlaybackBlockEvent;
import com.dalverix.mvms.local.event.PlaybackEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 启动回放流
 *
 */

public class StartPlaybackTask implements Runnable {

    private final int blockId;
    private final int devId;
    private final int chanId;
    private final int streamType;
    private final int streamIndex;
    private final boolean restart;
    private final TranscodingInfo transcodingInfo;
    private final long timestamp;

    public StartPlaybackTask(int devId, int chanId, int blockId, long timestamp, boolean restart, TranscodingInfo transcodingInfo, int streamType, int index) {
        this.devId = devId;
        this.chanId = chanId;
        this.blockId = blockId;
        this.timestamp = timestamp;
        this.restart = restart;
        this.transcodingInfo = transcodingInfo;
        this.streamType = streamType;
        this.streamIndex = index;
    }

    @Override
    public void run() {
        // On restart, transcodingInfo must be non-null because its mode is read. Without restart
        // it is never touched and may be null.
        if (restart) {
            if (DeviceMagDao.isDeviceNvr(devId)) {
                // Playback is stopped first only for devices that DeviceMagDao reports as NVR.
                MsNdkCtrl.stopPlayback(devId, chanId, streamType, streamIndex);
            }
            if (transcodingInfo.mode == 1) {
                // The last two arguments here are this task's stream type and stream index.
                MsNdkCtrl.setTranscodingParam(transcodingInfo.devId, transcodingInfo.chanId, transcodingInfo.mode,
                        transcodingInfo.resolution, transcodingInfo.frameRate, transcodingInfo.bitRate,
                        streamType, streamIndex);
            }
            try {
                // The five-second pause blocks this worker thread before playback starts again.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        int retCode = MsNdkCtrl.startPlayback(devId, chanId, timestamp, streamType, streamIndex);
        // A negative code counts as failure, and the event code then depends only on restart. The
        // block event for blockId is posted in every case.
        if (retCode < 0) {
            EventBus.getDefault().post(new PlaybackEvent(restart ? 209 : 205, blockId));
        }
        EventBus.getDefault().post(new PlaybackBlockEvent(blockId));
    }
}
