package com.dalverix.mvms.local.table;

/**
 * WAN settings of the router; routerGetWanInfo fills it and routerSetWanInfo sends it,
 * with ret holding the result.
 */
public final class RouterWanInfo {
    private int ret = -1;

    public RouterWanInfo() {
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
