/*
 * Pairs a play block index with its current playback time; both fields are public and mutable.
 */
package com.dalverix.mvms.local.event;

public class PlaybackTimeEvent {

    public int index;
    public long playbackTime; //返回当前已回放的视频时间

    public PlaybackTimeEvent(int index, long playbackTime) {
        this.index = index;
        this.playbackTime = playbackTime;
    }
}
