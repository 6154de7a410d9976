package com.dalverix.mvms.local.bean;

import com.dalverix.mvms.jni.playback.PlaybackFileData;

import java.util.ArrayList;
import java.util.List;

/**
 * A playback search of one channel: what to search (stream, time range in milliseconds, record
 * type, split part) and, in list, the recordings found.
 */
public final class PlaybackFileInfo {

    public int devId;
    public int chanId;
    public int stream;
    public int index;
    public long playbackStartTime;
    public long playbackEndTime;
    public int isSplit;
    public int splitId;
    public int playbackType;
    public List<PlaybackFileData> list = new ArrayList<>();

    public PlaybackFileInfo(int devId, int chanId, int stream, int index, long playbackStartTime,
                            long playbackEndTime, int isSplit, int splitId, int playbackType) {
        this.devId = devId;
        this.chanId = chanId;
        this.stream = stream;
        this.index = index;
        this.playbackStartTime = playbackStartTime;
        this.playbackEndTime = playbackEndTime;
        this.isSplit = isSplit;
        this.splitId = splitId;
        this.playbackType = playbackType;
    }
}
