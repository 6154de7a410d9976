/*
 * Describes one view cell by its position (index), source device and channel, stream choice,
 * playback time range and split settings, and carries it through a Parcel. A cell is either valid,
 * bound to a source, or an empty placeholder. convertToInvalid turns a bound cell back into a
 * placeholder and keeps its index. writeToParcel and the protected Parcel constructor must list
 * fields in the same order, and CREATOR hands each parcel to that constructor.
 */
package com.dalverix.mvms.local.bean;

import android.os.Parcel;
import android.os.Parcelable;

public final class LiveViewInfo implements Parcelable{
    /**
     * Constructors that skip devId and chanId leave them at 0; convertToInvalid sets both to
     * Constants.INVALID_INTEGER (-1).
     */
    private int devId;
    private int chanId;
    private String name;
    private int index;
    private int streamType;
    private boolean isValid;
    /**
     * The three playback times change only through setters and all drop back to 0 in
     * convertToInvalid.
     */
    private long playbackTime;
    private long playbackStartTime;
    private long playbackEndTime;
    /**
     * An int, not a boolean; only the seven-argument constructor and the setters change it or
     * splitId.
     */
    private int isSplit;
    private int splitId;
    /** Alarm snapshot cells only: the channel's name and the snapshot's cache key. */
    private String channelName;
    private String snapshotName;

    public LiveViewInfo() {
        super();
    }

    /** 构造无效的liveviewinfo. */
    public LiveViewInfo(int index) {
        // devId and chanId stay 0 here, not INVALID_INTEGER, so test isValid rather than the ids
        // to spot an empty cell.
        this.index = index;
        this.isValid = false;
    }

    public LiveViewInfo(String name, int index) {
        this.name = name;
        this.index = index;
        this.isValid = true;
    }

    public LiveViewInfo(String name, int index, boolean isValid) {
        this.name = name;
        this.index = index;
        this.isValid = isValid;
    }

    /**
     * Sets streamType to Constants.STREAM_MAIN (1); constructors without a streamType argument
     * leave it at 0.
     */
    public LiveViewInfo(int devId, int chanId, String name, int index) {
        this.devId = devId;
        this.chanId = chanId;
        this.name = name;
        this.index = index;
        this.streamType = Constants.STREAM_MAIN;
        this.isValid = true;
    }

    public LiveViewInfo(int devId, int chanId, String name, int index, int streamType) {
        this.devId = devId;
        this.chanId = chanId;
        this.name = name;
        this.index = index;
        this.streamType = streamType;
        this.isValid = true;
    }

    /**
     * A cell that shows the alarm snapshot kept under snapshotName.
     */
    public LiveViewInfo(int chanId, String name, String channelName, String snapshotName, int index) {
        // devId and streamType stay 0; only chanId of the two ids is set for these cells.
        this.chanId = chanId;
        this.name = name;
        this.channelName = channelName;
        this.snapshotName = snapshotName;
        this.index = index;
        this.isValid = true;
    }

    public LiveViewInfo(int devId, int chanId, String name, int index, int streamType, int isSplit, int splitId) {
        this.devId = devId;
        this.chanId = chanId;
        this.name = name;
        this.index = index;
        this.streamType = streamType;
        this.isValid = true;
        this.isSplit = isSplit;
        this.splitId = splitId;
    }

    /**
     * Keeps index, streamType, isSplit, splitId, channelName and snapshotName, so the cell holds
     * its position. name becomes an empty string, not null.
     */
    public void convertToInvalid() {
        this.devId = Constants.INVALID_INTEGER;
        this.chanId = Constants.INVALID_INTEGER;
        this.name = "";
        this.isValid = false;
        this.playbackTime = 0;
        this.playbackStartTime = 0;
        this.playbackEndTime = 0;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getSnapshotName() {
        return snapshotName;
    }

    public int getChanId() {
        return chanId;
    }

    public int getDevId() {
        return devId;
    }

    public int getIndex() {
        return index;
    }

    public int getIsSplit() {
        return isSplit;
    }

    public String getName() {
        return name;
    }

    public long getPlaybackEndTime() {
        return playbackEndTime;
    }

    public long getPlaybackStartTime() {
        return playbackStartTime;
    }

    public long getPlaybackTime() {
        return playbackTime;
    }

    public int getSplitId() {
        return splitId;
    }

    public int getStreamType() {
        return streamType;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setChanId(int chanId) {
        this.chanId = chanId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIsSplit(int isSplit) {
        this.isSplit = isSplit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlaybackEndTime(long playbackEndTime) {
        this.playbackEndTime = playbackEndTime;
    }

    public void setPlaybackStartTime(long playbackStartTime) {
        this.playbackStartTime = playbackStartTime;
    }

    public void setPlaybackTime(long playbackTime) {
        this.playbackTime = playbackTime;
    }

    public void setSplitId(int splitId) {
        this.splitId = splitId;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    /**
     * Changes only the ids and name and leaves isValid untouched, so a placeholder filled this way
     * stays invalid until setValid(true).
     */
    public void init(int devId, int chanId, String name) {
        this.devId = devId;
        this.chanId = chanId;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 13 values in a fixed order that the Parcel constructor reads back one for one.
        // Adding, removing or reordering a field in one method without the other shifts every
        // later read.
        dest.writeInt(this.devId);
        dest.writeInt(this.chanId);
        dest.writeString(this.name);
        dest.writeInt(this.index);
        dest.writeInt(this.streamType);
        // Stored as byte 1 or 0 and read back as != 0, so any non-zero byte restores true.
        dest.writeByte(this.isValid ? (byte) 1 : (byte) 0);
        dest.writeLong(this.playbackTime);
        dest.writeLong(this.playbackStartTime);
        dest.writeLong(this.playbackEndTime);
        dest.writeInt(this.isSplit);
        dest.writeInt(this.splitId);
        dest.writeString(this.channelName);
        dest.writeString(this.snapshotName);
    }

    protected LiveViewInfo(Parcel in) {
        this.devId = in.readInt();
        this.chanId = in.readInt();
        this.name = in.readString();
        this.index = in.readInt();
        this.streamType = in.readInt();
        this.isValid = in.readByte() != 0;
        this.playbackTime = in.readLong();
        this.playbackStartTime = in.readLong();
        this.playbackEndTime = in.readLong();
        this.isSplit = in.readInt();
        this.splitId = in.readInt();
        this.channelName = in.readString();
        this.snapshotName = in.readString();
    }

    /**
     * Android finds this factory by the field name CREATOR when unparceling, so it must stay
     * public static under that name.
     */
    public static final Parcelable.Creator<LiveViewInfo> CREATOR = new Parcelable.Creator<LiveViewInfo>() {
        @Override
        public LiveViewInfo createFromParcel(Parcel source) {
            return new LiveViewInfo(source);
        }

        @Override
        public LiveViewInfo[] newArray(int size) {
            return new LiveViewInfo[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out channelName and snapshotName.
        return "LiveViewInfo{" +
                "devId=" + devId +
                ", chanId=" + chanId +
                ", name='" + name + '\'' +
                ", index=" + index +
                ", streamType=" + streamType +
                ", isValid=" + isValid +
                ", playbackTime=" + playbackTime +
                ", playbackStartTime=" + playbackStartTime +
                ", playbackEndTime=" + playbackEndTime +
                ", isSplit=" + isSplit +
                ", splitId=" + splitId +
                '}';
    }
}
