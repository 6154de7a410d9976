/*
 * Carries one router result code: search, go to device settings, or no router. The constructor
 * stores any int unchecked.
 */
package com.dalverix.mvms.local.event;

public class RouterReturnEvent {
    //搜索路由
    public static final int EVENT_SEARCH_ROUTER = 0;
    //去设备设置
    public static final int EVENT_GO_DEVICE_SEETINGS = 1;
    //没有路由
    public static final int EVENT_NO_ROUTER = 2;

    public int returnType;

    public RouterReturnEvent(int returnType) {
        this.returnType = returnType;
    }
}
