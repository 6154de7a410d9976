package com.dalverix.mvms.widget;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.widget.gl.PlayView;

/**
 * Two-way audio with a device: a channel talk (startTalk/stopTalk) or an NVR talk bound to a play
 * view (startNvrTalk/stopNvrTalk). The SDK does the audio work.
 */
public class AudioTalker {

    public void startTalk(int deviceId, int channel) {
        MsNdkCtrl.startTalk(deviceId, channel);
    }

    public void stopTalk(int deviceId, int channel) {
        MsNdkCtrl.stopTalk(deviceId, channel);
    }

    public void startNvrTalk(int deviceId, PlayView playView) {
        MsNdkCtrl.startNvrTalk(deviceId, playView);
    }

    public void stopNvrTalk(int deviceId) {
        MsNdkCtrl.stopNvrTalk(deviceId);
    }
}
