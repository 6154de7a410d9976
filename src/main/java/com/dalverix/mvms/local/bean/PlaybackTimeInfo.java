package com.dalverix.mvms.local.bean;

/**
 * The playback search choices (time, range, record types, stream) kept while the app runs, so
 * they carry over between visits of the channel screen. A range of 0 means none was chosen.
 */
public final class PlaybackTimeInfo {

    /** All record types, as the channel screen selects by default. */
    private static int type = 65535;
    private static int stream;
    private static long time;
    private static long startTime;
    private static long endTime;

    private PlaybackTimeInfo() {
        throw new AssertionError();
    }

    public static long getEndTime() {
        return endTime;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static int getStream() {
        return stream;
    }

    public static long getTime() {
        return time;
    }

    public static int getType() {
        return type;
    }

    public static void setEndTime(long endTime) {
        PlaybackTimeInfo.endTime = endTime;
    }

    public static void setStartTime(long startTime) {
        PlaybackTimeInfo.startTime = startTime;
    }

    public static void setStream(int stream) {
        PlaybackTimeInfo.stream = stream;
    }

    public static void setTime(long time) {
        PlaybackTimeInfo.time = time;
    }

    public static void setType(int type) {
        PlaybackTimeInfo.type = type;
    }
}
