/*
 * Runnable that applies the transcoding settings held in a TranscodingInfo through the native
 * layer. It then posts the return code, together with the info's index, on EventBus.
 */
package com.dalverix.mvms.engine;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.bean.TranscodingInfo;
import com.dalverix.mvms.local.event.PlaybackEvent;

import org.greenrobot.eventbus.EventBus;

public class SetTranscodingTask implements Runnable {

    private final TranscodingInfo transcodingInfo;

    public SetTranscodingTask(TranscodingInfo transcodingInfo) {
        this.transcodingInfo = transcodingInfo;
    }

    @Override
    public void run() {
        int retCode;
        // The fields are read when run executes, not when the task is built.
        retCode = MsNdkCtrl.setTranscodingParam(transcodingInfo.devId, transcodingInfo.chanId, transcodingInfo.mode,
                transcodingInfo.resolution, transcodingInfo.frameRate, transcodingInfo.bitRate, transcodingInfo.isSplit, transcodingInfo.splitId);
        EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_INIT_TRANSCODING, transcodingInfo.index, retCode));
    }
}
