package com.dalverix.mvms.local.event;

import com.dalverix.mvms.local.table.CloudResponseInfo;

/**
 * Result of a cloud account call; eventType names the call, responseInfo holds its reply.
 */
public class CloudEvent {

    public int eventType;
    public CloudResponseInfo responseInfo;

    public CloudEvent(int eventType) {
        this.eventType = eventType;
    }
}
