/*
 * Carries one device-related notification. eventType picks one of the EVENT_* codes, and only the
 * fields that this kind of event needs are filled; the rest keep their defaults. One class thus
 * serves connection, alarm, stream, PTZ, talk, playback, fisheye and speed test events.
 */
package com.dalverix.mvms.local.event;

import androidx.appcompat.widget.SwitchCompat;

import com.dalverix.mvms.local.bean.PlaybackFileInfo;
import com.dalverix.mvms.local.bean.SplitPlayTimeRange;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.local.bean.TranscodingInfo;
import com.dalverix.mvms.local.table.AlarmOutputInfo;
import com.dalverix.mvms.local.table.Device;

import java.util.ArrayList;
import java.util.List;

public final class DeviceEvent {
    /**
     * Codes run from 1 to 38 without gaps or repeats; a new code needs an unused value, or two
     * kinds of event would look the same.
     */
    public static final int EVENT_CONNECT_DEVICE = 1;
    public static final int EVENT_GET_DEVICE_INFORMATION = 2;
    public static final int EVENT_DISCONNECT_DEVICE = 3;
    public static final int EVENT_GET_HISTORY_ALARM_MESSAGE = 4;
    public static final int EVENT_GET_HISTORY_ALARM_PICTURE = 5;
    public static final int EVENT_SWITCH_ALARM_STATUS = 6;
    public static final int EVENT_CHECK_DEVICE_CONNECT_STATUS = 7;
    public static final int EVENT_CHECK_DEVICE_CONNECT_STATUS_DONE = 8;
    public static final int EVENT_REFRESH_SOME_DEVICE = 9;
    public static final int EVENT_REFRESH_ALL_DEVICE = 10;
    public static final int EVENT_OPEN_STREAM = 11;
    public static final int EVENT_CLOSE_STREAM = 12;
    public static final int EVENT_OPEN_STREAM_MERGE = 13;
    public static final int EVENT_GET_PLAY_STREAM_ERROR = 14;
    public static final int EVENT_GET_SYSTEM_DATE = 15;
    public static final int EVENT_GET_PTZ_FUNCTION_SUPPORT_TYPE = 16;
    public static final int EVENT_GET_ALARM_OUTPUT_STATUS = 17;
    public static final int EVENT_SET_ALARM_OUTPUT_STATUS = 18;
    public static final int EVENT_UPDATE_STREAM_TYPE = 19;
    public static final int EVENT_GET_VIDEO_STREAM_PARAM = 20;
    public static final int EVENT_SET_VIDEO_STREAM_PARAM = 21;
    public static final int EVENT_GET_NVR_AUDIO_SUPPORT_INFO = 22;
    public static final int EVENT_GET_NVR_TALK_STATUS = 23;
    public static final int EVENT_PLAYBACK_SEARCH_DAY_INFO = 24;
    public static final int EVENT_PLAYBACK_SEARCH_HOUR_INFO = 25;
    public static final int EVENT_PLAYBACK_SEARCH_FILE_FINISH = 26;
    public static final int EVENT_PLAYBACK_CURRENT_TIME_PLUS_ONE_LOOP = 27; // 当前播放时间增加1
    public static final int EVENT_PLAYBACK_GET_CURRENT_TIME_LOOP = 28; // 当前播放时间定时器
    public static final int EVENT_PLAYBACK_GET_CURRENT_TIME = 29; // 当前播放时间
    public static final int EVENT_PLAYBACK_JUMP_PLAY = 30; // 回放跳转播放
    public static final int EVENT_PLAYBACK_GET_SPLIT_RANGE = 31; // 拆分播放的时间范围
    public static final int EVENT_PLAYBACK_SET_TRANSCODING_PARAM = 32;
    public static final int EVENT_GET_P2P_CONNECT_COUNT = 33;
    public static final int EVENT_GET_FISHEEYE_MODE_INFO = 34; // 鱼眼模式信息
    public static final int EVENT_SET_FISHEEYE_MODE_INFO = 35; // 鱼眼模式信息
    public static final int EVENT_START_NVR_TALK_STATUS = 36;
    public static final int EVENT_TEST_SPEED = 37;
    public static final int EVENT_CLOSE_ALARM_FAILED = 38; // 关闭报警失败

    /**
     * Selects the kind of event and so which of the other fields carry data.
     */
    public int eventType;
    public Device device;
    /**
     * These let an event name a device and channel by number even when device is null.
     */
    public int devId;
    public int chanId;
    public int actionType;
    public int result; // 结果
    public long time;
    public int index;
    public List<AlarmOutputInfo> alarmOutputInfos; // 查询报警输出

    public boolean isPlayNvrTalk;
    public boolean isNvrTalk;
    public int ptzSupportType;

    public int isSplit;
    public int splitId;
    public SplitPlayTimeRange splitRange; //拆分播放的时间范围

    public int ptzRunStatus;
    public int nvrTalkStatus;

    public ArrayList<PlaybackFileInfo> playbackFileList;
    //  视频流数据
    public StreamAdapterParam streamParam;
    /**
     * Holds a reference to a view, which therefore stays reachable for as long as the event does.
     */
    public SwitchCompat audioCompat;
    public long speedSize;
    public int speedDelay;

    // 回放组包参数
    public TranscodingInfo transParam;

    /**
     * Sets only the event type; every payload field starts as null, 0 or false and must be
     * assigned before use.
     */
    public DeviceEvent(int eventType) {
        this.eventType = eventType;
    }
}
