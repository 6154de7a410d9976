package com.dalverix.mvms.local.bean;

/**
 * Start and end of a split playback range, in milliseconds; filled by the native side.
 */
public final class SplitPlayTimeRange {

    public long startMillis;
    public long endMillis;

    public SplitPlayTimeRange() {
    }

    public SplitPlayTimeRange(long startMillis, long endMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

}
