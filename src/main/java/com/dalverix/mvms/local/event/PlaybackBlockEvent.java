/*
 * Describes one operation on a playback block. Each event carries a type, device, channel, block
 * index, split flag and split index, with optional speed, time, reopen flag and transcoding info.
 * Constructors set only their own fields, and the rest keep Java defaults of 0, false or null. Two
 * constructors fix the type themselves, so the count and types of the arguments choose the
 * meaning, not just their values.
 */
package com.dalverix.mvms.local.event;

import androidx.annotation.IntDef;

import com.dalverix.mvms.local.bean.TranscodingInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class PlaybackBlockEvent {

    //通知handler准备播放视频
    public static final int EVENT_PLAY = 1;
    //通知handler进行重试
    public static final int EVENT_RETRY = 2;
    //通知handler停止播放——将初始化的播放画面置为黑屏
    public static final int EVENT_STOP = 3;
    //通知handler验证播放画面上的播放窗口移除——多分屏切换单屏操作
    public static final int EVENT_CHECK = 4;
    //通知handler将所有视频播放窗口销毁——删除视频播放块、移除播放块操作时
    public static final int EVENT_REMOVE_ALL = 5;
    //通知handler移除播放画面上的播放窗口——多分屏切换单屏操作
    public static final int EVENT_REMOVE_ONE = 6;
    //通知handler将特定设备上的所有视频播放窗口销毁
    public static final int EVENT_REMOVE_DEVICE = 7;
    //通知handler响应继续播放视频操作的block
    public static final int EVENT_RESUME = 8;
    //通知handler响应暂停视频操作的block
    public static final int EVENT_PAUSE = 9;
    //通知handler响应跳转时间轴视频操作的block
    public static final int EVENT_JUMP = 10;
    //通知handler响应移除视频播放块操作的block
    public static final int EVENT_REMOVE_OUT = 11;
    //移除所有播放块
    public static final int EVENT_CLOSE_ALL = 12;

    /**
     * Lint-only check; runtime accepts any int. The numbers overlap BlockEvent's, so 1 is PLAY in
     * both, but 8 means RESUME here and special-stream play there.
     */
    @IntDef({EVENT_PLAY, EVENT_RETRY, EVENT_STOP, EVENT_CHECK, EVENT_REMOVE_ALL, EVENT_REMOVE_ONE,
            EVENT_REMOVE_DEVICE, EVENT_RESUME, EVENT_PAUSE, EVENT_JUMP, EVENT_REMOVE_OUT, EVENT_CLOSE_ALL})
    @Retention(RetentionPolicy.SOURCE)
    @interface EventType {

    }

    public int eventType; // 播放块操作类型

    public int devId;    // 设备索引

    public int chanId;  // 通道索引

    public int isSplit; //是否是多分屏回放

    public boolean isReOpenStream;
    //用于判断该block在单屏下是否和多分屏下播放块是同一个

    public long time; //播放时间

    public int splitId; //播放块在多分屏下的索引，用于判断是否处于相同设备和通道时，获取分屏视频窗口

    public int index; // 播放块索引

    public int speed;  //播放速度

    /**
     * Only the nine-argument constructor sets it; every other form leaves it null, so check before
     * use.
     */
    public TranscodingInfo param; // 转码信息

    /**
     * The no-argument form is remove-all, with every id at 0.
     */
    public PlaybackBlockEvent() {
        eventType = EVENT_REMOVE_ALL;

    }

    /**
     * Only index is set; devId and chanId stay 0.
     */
    public PlaybackBlockEvent(int idx) {
        this.eventType = EVENT_CHECK;

        index = idx;
    }

    /**
     * Leaves chanId, index, isSplit and splitId at 0.
     */
    public PlaybackBlockEvent(@EventType int eventType, int devId) {
        this.eventType = eventType;
        this.devId = devId;
    }

    public PlaybackBlockEvent(@EventType int eventType, int devId, int channelId, int playId, int isSplit, int splitId) {
        this.eventType = eventType;
        this.devId = devId;
        this.chanId = channelId;
        this.index = playId;
        this.isSplit = isSplit;
        this.splitId = splitId;
    }

    /**
     * Seven ints select this speed form: new PlaybackBlockEvent(EVENT_PLAY, 1, 2, 3, 0, 0, 4) sets
     * speed 0, and only passing 0L as the fifth argument reaches the time form below.
     */
    public PlaybackBlockEvent(@EventType int eventType, int devId, int channelId, int playId, int speed, int isSplit, int splitId) {
        this.eventType = eventType;
        this.devId = devId;
        this.chanId = channelId;
        this.index = playId;
        this.speed = speed;
        this.isSplit = isSplit;
        this.splitId = splitId;
    }

    /**
     * Needs a long fifth argument; an int literal there resolves to the speed constructor instead.
     */
    public PlaybackBlockEvent(@EventType int eventType, int devId, int channelId, int playId, long time, int isSplit, int splitId) {
        this.eventType = eventType;
        this.devId = devId;
        this.chanId = channelId;
        this.index = playId;
        this.time = time;
        this.isSplit = isSplit;
        this.splitId = splitId;
    }

    public PlaybackBlockEvent(@EventType int eventType, int devId, int channelId, int playId, long time, boolean isReOpenStream, int isSplit, int splitId) {
        this.eventType = eventType;
        this.devId = devId;
        this.chanId = channelId;
        this.index = playId;
        this.isReOpenStream = isReOpenStream;
        this.time = time;
        this.isSplit = isSplit;
        this.splitId = splitId;
    }

    public PlaybackBlockEvent(@EventType int eventType, int devId, int channelId, int playId, long time, boolean isReOpenStream, TranscodingInfo param, int isSplit, int splitId) {
        this.eventType = eventType;
        this.devId = devId;
        this.chanId = channelId;
        this.index = playId;
        this.isReOpenStream = isReOpenStream;
        this.time = time;
        this.param = param;
        this.isSplit = isSplit;
        this.splitId = splitId;
    }

    /**
     * Type fixed to PLAY; unlike the eventType-first forms, devId comes first here.
     */
    public PlaybackBlockEvent(int devId, int channelId, int playId, long time, boolean isReOpenStream, int isSplit, int splitId) {
        this.eventType = EVENT_PLAY;
        this.devId = devId;
        this.chanId = channelId;
        this.index = playId;
        this.isReOpenStream = isReOpenStream;
        this.time = time;
        this.isSplit = isSplit;
        this.splitId = splitId;
    }


    /**
     * Five ints give a STOP event: (1, 2, 3, 0, 4) means device 1, channel 2, block 3, isSplit 0
     * and splitId 4, whereas six ints put the type first.
     */
    public PlaybackBlockEvent(int devId, int channelId, int playId, int isSplit, int splitId) {
        this.eventType = EVENT_STOP;
        this.devId = devId;
        this.chanId = channelId;
        this.index = playId;
        this.isSplit = isSplit;
        this.splitId = splitId;
    }

}
