/*
 * Holds one channel's transcoding settings as public ints and carries them between Android
 * components through a Parcel or copies them with clone. An instance starts from a device and
 * channel id pair, and the other eight fields stay 0 until a caller sets them. writeToParcel and
 * the Parcel constructor handle the same ten ints in the same order. Android uses CREATOR to
 * rebuild an instance from a Parcel.
 */
package com.dalverix.mvms.local.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Transcoding settings of one playback channel: mode 1 turns transcoding on with the given
 * resolution, frame rate and bit rate. index is the view slot, isSplit and splitId the split
 * playback part it belongs to.
 */
public final class TranscodingInfo implements Parcelable, Cloneable {

    public int devId = Constants.INVALID_INTEGER;
    public int chanId = Constants.INVALID_INTEGER;
    public int index;
    public int isSplit;
    public int splitId;
    public int mode;
    public int resolution;
    public int frameRate;
    public int bitRate;
    public int status;

    public TranscodingInfo(int devId, int chanId) {
        this.devId = devId;
        this.chanId = chanId;
    }

    /**
     * Reads by position, so the order must mirror writeToParcel exactly. A Parcel carries no field
     * names, so swapping two reads silently shifts every later value.
     */
    protected TranscodingInfo(Parcel source) {
        this.devId = source.readInt();
        this.chanId = source.readInt();
        this.index = source.readInt();
        this.isSplit = source.readInt();
        this.splitId = source.readInt();
        this.mode = source.readInt();
        this.resolution = source.readInt();
        this.frameRate = source.readInt();
        this.bitRate = source.readInt();
        this.status = source.readInt();
    }

    public static final Creator<TranscodingInfo> CREATOR = new Creator<TranscodingInfo>() {
        @Override
        public TranscodingInfo createFromParcel(Parcel source) {
            return new TranscodingInfo(source);
        }

        @Override
        public TranscodingInfo[] newArray(int size) {
            return new TranscodingInfo[size];
        }
    };

    /**
     * True while no channel is set (devId or chanId still INVALID_INTEGER).
     */
    public boolean isInvalid() {
        return devId == Constants.INVALID_INTEGER || chanId == Constants.INVALID_INTEGER;
    }

    public int getSplitId() {
        return splitId;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies every field, and all ten are ints, so the copy shares no state
            // with the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable, so the checked exception
            // becomes an error rather than being declared.
            throw new AssertionError(e);
        }
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.devId);
        dest.writeInt(this.chanId);
        dest.writeInt(this.index);
        dest.writeInt(this.isSplit);
        dest.writeInt(this.splitId);
        dest.writeInt(this.mode);
        dest.writeInt(this.resolution);
        dest.writeInt(this.frameRate);
        dest.writeInt(this.bitRate);
        dest.writeInt(this.status);
    }
}
