/*
 * Groups a device id, a channel id and raw hourInfo bytes; toString prints the bytes through
 * Arrays.toString, showing a null array as "null".
 */
package com.dalverix.mvms.jni.playback;

import java.util.Arrays;

public final class PlaybackHourInfo {
    public int devId;
    public int chanId;
    public byte[] hourInfo;

    @Override
    public String toString() {
        return "PlaybackHourInfo{" +
                "devId=" + devId +
                ", chanId=" + chanId +
                ", hourInfo=" + Arrays.toString(hourInfo) +
                '}';
    }
}
