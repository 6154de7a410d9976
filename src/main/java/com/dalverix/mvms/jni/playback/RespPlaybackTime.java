/*
 * Pairs a numeric time with its display string, starting as 0 and an empty string.
 */
package com.dalverix.mvms.jni.playback;

public class RespPlaybackTime {

    public long time = 0;
    public String showTime = "";

    @Override
    public String toString() {
        return "RespPlaybackTime{" +
                "time=" + time +
                ", showTime='" + showTime + '\'' +
                '}';
    }
}
