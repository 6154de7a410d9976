package com.dalverix.mvms.local.table;

/**
 * Cellular settings of the router; routerGetCellularInfo fills it and routerSetCellularInfo sends
 * it, with ret holding the result.
 */
public final class RouterSimInfo {
    private int ret = -1;

    public RouterSimInfo() {
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
