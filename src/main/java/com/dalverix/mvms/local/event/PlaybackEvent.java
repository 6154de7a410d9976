/*
 * Carries a playback-screen event: a code, the index of the block actually playing and a long
 * second value. Many codes share numbers with the like-named LiveItemEvent codes, while the jump,
 * time-bar, transcoding and multiple-value codes exist only here. Because newIndex is a long, it
 * can hold values wider than an index, but only the three-argument constructor can set values
 * beyond int range.
 */
package com.dalverix.mvms.local.event;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class PlaybackEvent {

    //开始播放 start video
    public static final int EVENT_START_RENDER = 265;
    //播放disconnect断开的视频
    public static final int EVENT_PLAY_DISCONNECT = 205;
    //开启播放
    public static final int EVENT_PLAY_FLAG = 215;
    //检查是否disconnect断开视频
    public static final int EVENT_CHECK_DISCONNECT = 209;
    //切换到固定画面比例
    public static final int EVENT_SWITCH_IMAGE_RATIO = 222;
    //切换到显示下一个码流类型
    public static final int EVENT_UPDATE_SHOW_STREAM = 224;
    //删除视频Item
    public static final int EVENT_DELETE_CAMERA = 315;
    //继续播放视频Item
    public static final int EVENT_RESUME_CAMERA = 345;
    //切换多分屏、单屏模式
    public static final int EVENT_CHANGE_MODE = 128;
    //点击编辑按钮跳转到编辑界面
    public static final int EVENT_EDIT_DEVICE = 687;
    //添加需要播放的设备到播放列表
    public static final int EVENT_ADD_CAMERA = 689;
    //更新解码器
    public static final int EVENT_UPDATE_VIDEO_CODEC = 645;
    /**
     * These jump codes share no number with any LiveItemEvent code.
     */
    public static final int EVENT_JUMP_START = 699;
    public static final int EVENT_JUMP_END = 637;
    public static final int EVENT_JUMP_RETURN = 630;
    //清除时间轴视频
    public static final int EVENT_CLEAN_TIME_BAR = 631;
    /**
     * This is 700, while LiveItemEvent uses 700 for viewpager scrolling and 701 for zoom. This
     * class's EVENT_UPDATE_ONLINE_NUM is 701, so compare codes only within one class.
     */
    public static final int EVENT_SET_MULTIPLE_VALUE = 700;
    //初始化转码
    public static final int EVENT_INIT_TRANSCODING = 632;
    //双击进入预览全屏
    public static final int EVENT_DOUBLE_CLICK = 258;
    //更新在线人数
    public static final int EVENT_UPDATE_ONLINE_NUM = 701;
    //更新全屏时的数字变焦的状态
    public static final int EVENT_UPDATE_ZOOM_OPERATE_STATUS = 633;
    //设置只有直播可以旋转和分屏
    public static final int EVENT_SET_RECORD_OPERATE_DISSELECT = 634;

    //更新帧率
    public static final int EVENT_UPDATE_FRAME_RATE = 655;
    //更新码率
    public static final int EVENT_UPDATE_BIT_RATE = 665;
    //更新分辨率
    public static final int EVENT_UPDATE_RESOLUTION = 675;
    //隐藏或者显示顶部和底部的bar控件
    public static final int EVENT_SWITCH_FULL_BAR = 545;

    public static final int EVENT_PLAY_NOW = 685;
    //回调选中的item
    public static final int EVENT_SELECTED_INDEX =465;
    //移动视频 Item 位置
    public static final int EVENT_CHANGE_POSITION = 808;

    /**
     * Lint-only source check that lists every EVENT_ constant; runtime accepts any int.
     */
    @IntDef({EVENT_START_RENDER,EVENT_PLAY_DISCONNECT,EVENT_PLAY_FLAG,EVENT_CHECK_DISCONNECT,EVENT_SWITCH_IMAGE_RATIO,EVENT_DELETE_CAMERA,EVENT_RESUME_CAMERA,EVENT_ADD_CAMERA,
    EVENT_EDIT_DEVICE,EVENT_CHANGE_MODE,EVENT_UPDATE_VIDEO_CODEC,EVENT_UPDATE_SHOW_STREAM,EVENT_UPDATE_FRAME_RATE,EVENT_UPDATE_BIT_RATE,EVENT_UPDATE_RESOLUTION,
            EVENT_SWITCH_FULL_BAR,EVENT_PLAY_NOW,EVENT_SELECTED_INDEX,EVENT_CHANGE_POSITION, EVENT_JUMP_START,EVENT_JUMP_END, EVENT_JUMP_RETURN, EVENT_CLEAN_TIME_BAR, EVENT_SET_MULTIPLE_VALUE,
            EVENT_INIT_TRANSCODING, EVENT_UPDATE_ZOOM_OPERATE_STATUS, EVENT_DOUBLE_CLICK, EVENT_SET_RECORD_OPERATE_DISSELECT, EVENT_UPDATE_ONLINE_NUM})
    @Retention(RetentionPolicy.SOURCE)
    @interface EventType {

    }

    public int eventType;
    public int index; // 真正播放的索引，可能会有大小窗口切换、画面交换
    /**
     * A long, unlike the int newIndex in LiveItemEvent; 0 unless set.
     */
    public long newIndex;

    /**
     * index and newIndex stay 0.
     */
    public PlaybackEvent(@EventType int eventType) {
        this.eventType = eventType;
    }

    public PlaybackEvent(@EventType int eventType, int index) {
        this.eventType = eventType;
        this.index = index;
    }

    /**
     * For example, (EVENT_JUMP_START, 1, 5000L) carries index 1 and newIndex 5000.
     */
    public PlaybackEvent(@EventType int eventType, int index, long newIndex) {
        this.eventType = eventType;
        this.index = index;
        this.newIndex = newIndex;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Takes an int, which widens to long, so a value past Integer.MAX_VALUE can only come through
     * the three-argument constructor.
     */
    public void setNewIndex(int newIndex) {
        this.newIndex = newIndex;
    }
}
