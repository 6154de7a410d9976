/*
 * Carries a channel's fisheye mount and display modes with a return code; the three-argument
 * constructor leaves id, index and chanId at 0.
 */
package com.dalverix.mvms.local.bean;

public final class FishEyeModeInfo {

    public int id;
    public int ret;
    public int index;
    public int chanId;
    public int fishMount;
    public int fishDisplay;

    public FishEyeModeInfo() {
    }

    public FishEyeModeInfo(int ret, int fishMount, int fishDisplay) {
        this.ret = ret;
        this.fishMount = fishMount;
        this.fishDisplay = fishDisplay;
    }

}
