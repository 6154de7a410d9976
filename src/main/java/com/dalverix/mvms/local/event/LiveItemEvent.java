/*
 * Carries a live-view item event: a numeric code and up to two indices. index is the block
 * actually playing, and newIndex is a second position. The codes are spread-out ints rather than a
 * sequence, and many share the number of the like-named PlaybackEvent code. However, 700 and 701
 * mean different things in the two classes, so compare codes only within one class. Fields that
 * are not passed stay 0.
 */
package com.dalverix.mvms.local.event;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class LiveItemEvent {

    //初始位置
    public static final int DEFAULT_POSITION =0;
    //整个item位于正在编辑界面的位置
    public static final int INVALID_POSITION = -1;
    //回调选中的item
    public static final int EVENT_SELECTED_INDEX =465;
    //开始播放 start video
    public static final int EVENT_START_RENDER = 265;
    //播放disconnect断开的视频
    public static final int EVENT_PLAY_DISCONNECT = 205;
    //开启播放
    public static final int EVENT_PLAY_FLAG = 215;
    //检查是否disconnect断开视频
    public static final int EVENT_CHECK_DISCONNECT = 209;
    //检查是否disconnect 断开特殊码流的视频
    public static final int EVENT_CHECK_DISCONNECT_SPECIAL_STREAM = 444;
    //切换到固定画面比例
    public static final int EVENT_SWITCH_IMAGE_RATIO = 222;
    //切换到显示下一个码流类型
    public static final int EVENT_UPDATE_SHOW_STREAM = 224;
    //删除视频Item
    public static final int EVENT_DELETE_CAMERA = 315;
    //移动视频 Item 位置
    public static final int EVENT_CHANGE_POSITION = 808;
    //继续播放视频Item
    public static final int EVENT_RESUME_CAMERA = 345;
    //切换多分屏、单屏模式
    public static final int EVENT_CHANGE_MODE = 128;
    //点击编辑按钮跳转到编辑界面
    public static final int EVENT_EDIT_DEVICE = 687;
    //双击编辑跳转到编辑界面
    public static final int EVENT_DOUBLE_CLICK = 258;
    //拖动监控点的联动
    public static final int EVENT_PLAY_NOW = 685;
    //添加需要播放的设备到播放列表
    public static final int EVENT_ADD_CAMERA = 689;
    //更新解码器
    public static final int EVENT_UPDATE_VIDEO_CODEC = 645;
    //隐藏或者显示顶部和底部的bar控件
    public static final int EVENT_SWITCH_FULL_BAR = 545;
    //更新帧率
    public static final int EVENT_UPDATE_FRAME_RATE = 655;
    //更新码率
    public static final int EVENT_UPDATE_BIT_RATE = 665;
    //更新分辨率
    public static final int EVENT_UPDATE_RESOLUTION = 675;
    //更新码流类型
    public static final int EVENT_UPDATE_STREAM_TYPE = 652;
    //显示网络不稳定的警告框
    public static final int EVENT_SHOW_NET_WARNING = 658;
    //更新在线人数
    public static final int EVENT_UPDATE_ONLINE_NUM = 657;
    //枪机获取球机功能并且回调 通知界面更新白光灯功能
    public static final int EVENT_UPDATE_PTZ_WHITE_LIGHT = 688;
    //ptz 指令控制方向和停止
    public static final int EVENT_PTZ_CTRL = 670;
    //ptz 停止
    public static final int EVENT_PTZ_ACTION_STOP = 671;
    //ptz 移动到预设点
    public static final int EVENT_PTZ_MOVE = 679;
    //更新多屏互动viewpager是否可以滑动
    public static final int EVENT_UPDATE_VIEWPAGER_ISCANSCROLL = 700;
    //更新全屏时的数字变焦的状态
    public static final int EVENT_UPDATE_ZOOM_OPERATE_STATUS = 701;
    //设置只有直播可以旋转和分屏
    public static final int EVENT_SET_RECORD_OPERATE_DISSELECT = 702;

    /**
     * Lists every EVENT_ constant but not the two position values, which are index values rather
     * than codes; only lint checks this, so any int still passes at runtime.
     */
    @IntDef({EVENT_SELECTED_INDEX,EVENT_START_RENDER,EVENT_PLAY_DISCONNECT,EVENT_PLAY_FLAG,EVENT_CHECK_DISCONNECT,EVENT_SWITCH_IMAGE_RATIO,EVENT_DELETE_CAMERA,EVENT_RESUME_CAMERA,EVENT_ADD_CAMERA,
    EVENT_EDIT_DEVICE,EVENT_CHECK_DISCONNECT_SPECIAL_STREAM,EVENT_CHANGE_MODE,EVENT_UPDATE_VIDEO_CODEC,EVENT_UPDATE_SHOW_STREAM,EVENT_UPDATE_FRAME_RATE,EVENT_UPDATE_BIT_RATE,EVENT_UPDATE_ONLINE_NUM,
            EVENT_UPDATE_RESOLUTION,EVENT_SHOW_NET_WARNING,EVENT_SWITCH_FULL_BAR,EVENT_CHANGE_POSITION,EVENT_UPDATE_STREAM_TYPE,EVENT_DOUBLE_CLICK,EVENT_PLAY_NOW,EVENT_UPDATE_PTZ_WHITE_LIGHT,EVENT_PTZ_CTRL,EVENT_PTZ_ACTION_STOP,EVENT_PTZ_MOVE,EVENT_UPDATE_VIEWPAGER_ISCANSCROLL,
            EVENT_UPDATE_ZOOM_OPERATE_STATUS,EVENT_SET_RECORD_OPERATE_DISSELECT
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface EventType {

    }

    /**
     * Set only through constructors; no setter exists for it.
     */
    public int eventType;
    public int index; // 真正播放的索引，可能会有大小窗口切换、画面交换
    /**
     * Zero unless given to the three-argument constructor or to setNewIndex, so an unset value
     * equals DEFAULT_POSITION.
     */
    public int newIndex;

    /**
     * index and newIndex both stay 0, the same as DEFAULT_POSITION.
     */
    public LiveItemEvent(@EventType int eventType) {
        this.eventType = eventType;
    }

    /**
     * newIndex stays 0.
     */
    public LiveItemEvent(@EventType int eventType, int index) {
        this.eventType = eventType;
        this.index = index;
    }

    /**
     * For example, new LiveItemEvent(EVENT_CHANGE_POSITION, 2, 5) carries index 2 and newIndex 5.
     */
    public LiveItemEvent(@EventType int eventType, int index, int newIndex) {
        this.eventType = eventType;
        this.index = index;
        this.newIndex = newIndex;
    }

    /**
     * Plain assignment with no range check; INVALID_POSITION (-1) or any other int is accepted.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Same as setIndex but for newIndex; nothing checks that it differs from index.
     */
    public void setNewIndex(int newIndex) {
        this.newIndex = newIndex;
    }
}
