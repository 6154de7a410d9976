/*
 * Carries a channel-list event code plus an optional count. The no-argument constructor means
 * remove-camera, and the other constructors take the type explicitly.
 */
package com.dalverix.mvms.local.event;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ChannelEvent {

    //传递选中数量
    public static final int EVENT_CHECKED_NUM = 1;
    //移除相机
    public static final int EVENT_REMOVE_CAMERA = 2;
    //更新频道
    public static final int EVENT_UPDATE_CHANNEL = 3;
    public static final int EVENT_DEVICES_CONNECT_DONE = 4;
    public static final int EVENT_DEVICES_GET_INFORMATION_DONE = 5;

    @IntDef({EVENT_CHECKED_NUM,EVENT_REMOVE_CAMERA,EVENT_UPDATE_CHANNEL,EVENT_DEVICES_CONNECT_DONE,EVENT_DEVICES_GET_INFORMATION_DONE})
    @Retention(RetentionPolicy.SOURCE)
    @interface EventType {

    }

    public int eventType;
    /**
     * Zero unless the two-argument constructor is used.
     */
    public int count;
    /**
     * Boxed and never set by a constructor, so it stays null until assigned; unboxing it before
     * then throws NullPointerException.
     */
    public Long devId;


    public ChannelEvent() {
        this.eventType = EVENT_REMOVE_CAMERA;
    }


    public ChannelEvent(@EventType int eventType) {
        this.eventType = eventType;
    }

    public ChannelEvent(@EventType int eventType, int count) {
        this.eventType = eventType;
        this.count = count;
    }
}
