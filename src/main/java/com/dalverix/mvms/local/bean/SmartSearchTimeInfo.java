/*
 * Keeps one shared smart search time window in epoch milliseconds behind static getters and
 * setters; the setters accept any values, even a start after the end.
 */
package com.dalverix.mvms.local.bean;

public class SmartSearchTimeInfo {
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms fits in an int without overflow, so the default window is
     * the last day.
     */
    private static long startTime = System.currentTimeMillis() - 24 * 3600 * 1000;
    private static long endTime = System.currentTimeMillis();

    public static long getEndTime() {
        return endTime;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static void setEndTime(long endTime) {
        SmartSearchTimeInfo.endTime = endTime;
    }

    public static void setStartTime(long startTime) {
        SmartSearchTimeInfo.startTime = startTime;
    }
}
