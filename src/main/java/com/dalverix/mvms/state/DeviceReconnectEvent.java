package com.dalverix.mvms.state;

/**
 * A channel's playback stream was closed; it will be opened again on the next play.
 */
public class DeviceReconnectEvent {

    public final int devId;
    public final int chanId;
    public final int isSplit;
    public final int splitId;

    public DeviceReconnectEvent(int devId, int chanId, int isSplit, int splitId) {
        this.devId = devId;
        this.chanId = chanId;
        this.isSplit = isSplit;
        this.splitId = splitId;
    }

    String key() {
        return devId + "-" + chanId + "-" + isSplit + "-" + splitId;
    }
}
