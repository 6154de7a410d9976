/*
 * Describes one smart search hit: the device, channel and stream it came from, its time span, the
 * detected object, the selected event and the snapshot download state. It serves as a row of item
 * type 3 in a multi-item list, MSGlideModule registers it as an image model, and it can pass
 * between components as a Parcelable whose fields are written and read in one fixed order.
 */
package com.dalverix.mvms.local.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.dl7.recycler.entity.MultiItemEntity;

public final class MSSmartSearchItemInfoModel implements MultiItemEntity, Parcelable {
    /**
     * Rebuilds items through the protected Parcel constructor; newArray only allocates an array of
     * nulls of the given size.
     */
    public static final Parcelable.Creator<MSSmartSearchItemInfoModel> CREATOR = new Parcelable.Creator<MSSmartSearchItemInfoModel>() {

        @Override
        public MSSmartSearchItemInfoModel createFromParcel(Parcel source) {
            return new MSSmartSearchItemInfoModel(source);
        }

        @Override
        public MSSmartSearchItemInfoModel[] newArray(int size) {
            return new MSSmartSearchItemInfoModel[size];
        }
    };

    public int devId;
    public int chanId; // 通道号
    public int streamType; // 码流类型
    public String startTime;// 开始时间
    public String endTime;

    public String source;
    public double pts;
    public int sid;
    public int objType;
    public String objTypeStr;
    public String selectedEvent;// 当前选中的event
    public int downloadSnapshotSuccess;// 是否下载成功
    public String videoStartTime;
    public String videoEndTime;
    /** Seconds of recording after the event that the download takes in; not parcelled. */
    public int afterPlaybackTime;


    /**
     * Leaves every field at its default (0, 0.0 or null) for callers that fill fields one by one.
     */
    public MSSmartSearchItemInfoModel() {

    }

    /**
     * Copies every field except afterPlaybackTime, which stays 0.
     */
    public MSSmartSearchItemInfoModel(int devId, int chanId, int streamType, String startTime, String endTime, String source, double pts, int sid, int objType, String objTypeStr, String selectedEvent, int downloadSnapshotSuccess, String videoStartTime, String videoEndTime) {
        this.devId = devId;
        this.chanId = chanId;
        this.streamType = streamType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.source = source;
        this.pts = pts;
        this.sid = sid;
        this.objType = objType;
        this.objTypeStr = objTypeStr;
        this.selectedEvent = selectedEvent;
        this.downloadSnapshotSuccess = downloadSnapshotSuccess;
        this.videoStartTime = videoStartTime;
        this.videoEndTime = videoEndTime;
    }

    /**
     * Every instance returns the same view type, 3, so a multi-item adapter lays out all of these
     * rows alike.
     */
    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Writes must stay in the same order as the reads in the Parcel constructor; swapping two
     * fields of the same type silently swaps their values, and mixing types misreads everything
     * after.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(this.devId);
        dest.writeInt(this.chanId);
        dest.writeInt(this.streamType);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.source);
        dest.writeDouble(this.pts);
        dest.writeInt(this.sid);
        dest.writeInt(this.objType);
        dest.writeString(this.objTypeStr);
        dest.writeString(this.selectedEvent);
        dest.writeInt(this.downloadSnapshotSuccess);
        dest.writeString(this.videoStartTime);
        dest.writeString(this.videoEndTime);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, so afterPlaybackTime comes back
     * as 0.
     */
    protected MSSmartSearchItemInfoModel(Parcel in) {
        this.devId = in.readInt();
        this.chanId = in.readInt();
        this.streamType = in.readInt();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.source = in.readString();
        this.pts = in.readDouble();
        this.sid = in.readInt();
        this.objType = in.readInt();
        this.objTypeStr = in.readString();
        this.selectedEvent = in.readString();
        this.downloadSnapshotSuccess = in.readInt();
        this.videoStartTime = in.readString();
        this.videoEndTime = in.readString();
    }
}
