package com.dalverix.mvms.local.event;

/**
 * Result of a stream request on one channel shown in view slot index; eventType 4 is an opened
 * stream, result 0 success or the error code.
 */
public class StreamEvent {

    public int eventType;
    public int result;
    public int devId;
    public int chanId;
    public int index;

    public StreamEvent(int eventType, int result, int devId, int chanId, int index) {
        this.eventType = eventType;
        this.result = result;
        this.devId = devId;
        this.chanId = chanId;
        this.index = index;
    }
}
