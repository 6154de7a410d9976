/*
 * Carries a type plus two long values, millis and offset, and makes them Android Parcelable so
 * they can be passed between components.
 */
package com.dalverix.mvms.jni.playback;

import android.os.Parcel;
import android.os.Parcelable;

public final class PlaybackFileData implements Parcelable {
    public int type;
    public long millis;
    public long offset;

    public PlaybackFileData(int type, long millis, long offset) {
        this.type = type;
        this.millis = millis;
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "PlaybackFileData{" +
                "type=" + type +
                ", millis=" + millis +
                ", offset=" + offset +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order int, long, long must match the read order in the Parcel constructor;
        // reordering either side shifts every later value.
        dest.writeInt(this.type);
        dest.writeLong(this.millis);
        dest.writeLong(this.offset);
    }

    public PlaybackFileData() {
    }

    protected PlaybackFileData(Parcel in) {
        this.type = in.readInt();
        this.millis = in.readLong();
        this.offset = in.readLong();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<PlaybackFileData> CREATOR = new Creator<PlaybackFileData>() {
        @Override
        public PlaybackFileData createFromParcel(Parcel source) {
            return new PlaybackFileData(source);
        }

        @Override
        public PlaybackFileData[] newArray(int size) {
            return new PlaybackFileData[size];
        }
    };
}
