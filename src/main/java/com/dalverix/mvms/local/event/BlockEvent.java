/*
 * Describes one operation on a live-video play block: an event type plus device, channel, block
 * index, stream type and a reopen flag. Each constructor fills only its own fields and leaves the
 * rest at Java defaults. Several constructors fix the type themselves, so the number of int
 * arguments decides what a call means.
 */
package com.dalverix.mvms.local.event;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class BlockEvent {

    //通知handler准备播放视频
    public static final int EVENT_PLAY = 1;
    //通知handler进行重试
    public static final int EVENT_RETRY = 2;
    //通知handler暂停播放——将初始化的播放画面置为黑屏
    public static final int EVENT_STOP = 3;
    //通知handler移除播放画面上的播放窗口
    public static final int EVENT_CHECK = 4;
    //通知handler将所有视频播放窗口销毁
    public static final int EVENT_REMOVE_ALL = 5;
    //通知handler移除播放画面上的播放窗口
    public static final int EVENT_REMOVE_ONE = 6;
    //通知handler将特定设备上的所有视频播放窗口销毁
    public static final int EVENT_REMOVE_DEVICE = 7;
    //在没有播放特殊码流的情况下进入到播放特殊码流
    public static final int EVENT_PLAY_SPECIAL_STREAM = 8;

    /**
     * Source retention only, so lint flags stray values at call sites, but at runtime any int is
     * stored.
     */
    @IntDef({EVENT_PLAY,EVENT_RETRY,EVENT_STOP,EVENT_CHECK,EVENT_REMOVE_ALL,EVENT_REMOVE_ONE,EVENT_REMOVE_DEVICE,EVENT_PLAY_SPECIAL_STREAM})
    @Retention(RetentionPolicy.SOURCE)
    @interface EventType {

    }

    public int eventType; // 播放块操作类型
    public int chanId;    // 通道索引
    public boolean isReOpenStream; //清晰度码流是否需要改变
    public int devId;  // 设备索引
    public int index; // 播放块索引
    public int streamType; // 码流索引

    public BlockEvent() {
        eventType = EVENT_REMOVE_ALL;

    }

    /**
     * Only index is set; devId, chanId and streamType stay 0.
     */
    public BlockEvent(int idx) {
        this.eventType = EVENT_CHECK;
        index = idx;
    }

    public BlockEvent(@EventType int eventType, int devId, int channelId, int playId) {
        this.eventType = eventType;
        this.devId = devId;
        this.chanId = channelId;
        this.index = playId;
    }

    public BlockEvent(@EventType int eventType, int devId, int channelId, int playId,int streamType) {
        this.eventType = eventType;
        this.devId = devId;
        this.chanId = channelId;
        this.index = playId;
        this.streamType = streamType;
    }

    /**
     * Always a PLAY event, and the only constructor that sets isReOpenStream.
     */
    public BlockEvent(int devId, int channelId, int playId,int streamType,boolean isReOpenStream) {
        this.eventType = EVENT_PLAY;
        this.devId = devId;
        this.chanId = channelId;
        this.index = playId;
        this.isReOpenStream = isReOpenStream;
        this.streamType = streamType;
    }

    /**
     * Three ints give a STOP event: new BlockEvent(1, 2, 3) means device 1, channel 2, block 3,
     * whereas four ints put the type first.
     */
    public BlockEvent(int devId, int channelId, int playId) {
        this.eventType = EVENT_STOP;
        this.devId = devId;
        this.chanId = channelId;
        this.index = playId;
    }

    /**
     * Leaves chanId, index and streamType at 0.
     */
    public BlockEvent(@EventType int eventType,int devId) {
        this.devId = devId;
        this.eventType = eventType;
    }
}
