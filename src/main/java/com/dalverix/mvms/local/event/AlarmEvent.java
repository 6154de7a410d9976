/*
 * Holds one alarm-screen event code in a public mutable field; the constructor stores any int
 * without checking it against the four constants.
 */
package com.dalverix.mvms.local.event;

public class AlarmEvent {
    //刷新报警消息categroyFragment
    public static final int EVENT_REFRESH_MESSAGE = 1;
    //关闭回放
    public static final int EVENT_CLOSE_PLAYBACK = 2;
    //网络发生改变
    public static final int EVENT_NET_CHANGE = 3;
    //关闭navigationBar显示
    public static final int EVENT_CLOSE_NAV_BAR = 4;

    public int eventType;

    public AlarmEvent(int eventType) {
        this.eventType = eventType;
    }
}
