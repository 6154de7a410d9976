/*
 * Carries one alarm record: device id, message texts, channel, recorded channel, time values,
 * type, stream type and flags. It crosses process and component boundaries as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, with object
 * last. AlarmInfoDao stores every field except object in ALARM_INFO. Because the 14-argument
 * constructor never sets object, entities loaded from the database keep it as "".
 */
package com.dalverix.mvms.local.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于报警
 */


public class AlarmInfo implements Parcelable {
   /**
    * Null until the entity is inserted; AlarmInfoDao then sets it to the new row id.
    */
   private Long id;
   private int devId;
   private String showMsg;
   private String message;
   private String chan;
   private String recodeChan;// 录像通道
   private long time;
   private long timeZone;
   private String type;
   private String streamType;

   private String nvrPort;

   private int appType;
   private int recordon;
   private int isNewMsg;
   /**
    * The objects detected, as the native side reports them: for a device alarm one code, for a
    * channel alarm one digit per channel (1 human, 2 vehicle). Not stored.
    */
   private String object = "";
   public int getAppType() {
      return appType;
   }

   public String getChan() {
      return chan;
   }

   public int getDevId() {
      return devId;
   }

   public Long getId() {
      return id;
   }

   public int getIsNewMsg() {
      return isNewMsg;
   }

   public String getMessage() {
      return message;
   }

   public String getNvrPort() {
      return nvrPort;
   }

   public String getRecodeChan() {
      return recodeChan;
   }

   public int getRecordon() {
      return recordon;
   }

   public String getShowMsg() {
      return showMsg;
   }

   public String getStreamType() {
      return streamType;
   }

   public long getTime() {
      return time;
   }

   public long getTimeZone() {
      return timeZone;
   }

   public String getType() {
      return type;
   }

   public void setAppType(int appType) {
      this.appType = appType;
   }

   public void setChan(String chan) {
      this.chan = chan;
   }

   public void setDevId(int devId) {
      this.devId = devId;
   }

   public void setId(Long id) {
      this.id = id;
   }

   public void setIsNewMsg(int isNewMsg) {
      this.isNewMsg = isNewMsg;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   public void setNvrPort(String nvrPort) {
      this.nvrPort = nvrPort;
   }

   public void setRecodeChan(String recodeChan) {
      this.recodeChan = recodeChan;
   }

   public void setRecordon(int recordon) {
      this.recordon = recordon;
   }

   public void setShowMsg(String showMsg) {
      this.showMsg = showMsg;
   }

   public void setStreamType(String streamType) {
      this.streamType = streamType;
   }

   public void setTime(long time) {
      this.time = time;
   }

   public void setTimeZone(long timeZone) {
      this.timeZone = timeZone;
   }

   public void setType(String type) {
      this.type = type;
   }

   /**
    * AlarmInfoDao.readEntity calls this with columns in table order; object keeps its "" default.
    */
   public AlarmInfo(Long id, int devId, String showMsg, String message, String chan,
                    String recodeChan, long time, long timeZone, String type, String streamType,
                    String nvrPort, int appType, int recordon, int isNewMsg) {
      this.id = id;
      this.devId = devId;
      this.showMsg = showMsg;
      this.message = message;
      this.chan = chan;
      this.recodeChan = recodeChan;
      this.time = time;
      this.timeZone = timeZone;
      this.type = type;
      this.streamType = streamType;
      this.nvrPort = nvrPort;
      this.appType = appType;
      this.recordon = recordon;
      this.isNewMsg = isNewMsg;
   }

   /**
    * Leaves every field at its default: id null, numbers 0, strings null and object "".
    */
   public AlarmInfo() {

   }

   /**
    * Reads fields in exactly the order writeToParcel writes them; reordering either side alone
    * would shift every value after the change.
    */
   protected AlarmInfo(Parcel in) {
      // readValue restores a null id as null, which readLong could not.
      this.id = (Long) in.readValue(Long.class.getClassLoader());
      this.devId = in.readInt();
      this.showMsg = in.readString();
      this.message = in.readString();
      this.chan = in.readString();
      this.recodeChan = in.readString();
      this.time = in.readLong();
      this.timeZone = in.readLong();
      this.type = in.readString();
      this.streamType = in.readString();
      this.nvrPort = in.readString();
      this.appType = in.readInt();
      this.recordon = in.readInt();
      this.isNewMsg = in.readInt();
      // Read last, matching the last write in writeToParcel.
      this.object = in.readString();
   }

   /**
    * Parcelable requires this static CREATOR to rebuild single objects and arrays from a parcel.
    */
   public static final Creator<AlarmInfo> CREATOR = new Creator<AlarmInfo>() {
      @Override
      public AlarmInfo createFromParcel(Parcel source) {
         return new AlarmInfo(source);
      }

      @Override
      public AlarmInfo[] newArray(int size) {
         return new AlarmInfo[size];
      }
   };

   @Override
   public int describeContents() {
      // 0 because no file descriptors are written.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // writeValue also writes a type marker, so a null id survives the round trip.
      dest.writeValue(this.id);
      dest.writeInt(this.devId);
      dest.writeString(this.showMsg);
      dest.writeString(this.message);
      dest.writeString(this.chan);
      dest.writeString(this.recodeChan);
      dest.writeLong(this.time);
      dest.writeLong(this.timeZone);
      dest.writeString(this.type);
      dest.writeString(this.streamType);
      dest.writeString(this.nvrPort);
      dest.writeInt(this.appType);
      dest.writeInt(this.recordon);
      dest.writeInt(this.isNewMsg);
      // Written last, so a reader that stops after isNewMsg would still line up.
      dest.writeString(this.object);
   }

   public String getObject() {
      return object;
   }

   public void setObject(String object) {
      this.object = object;
   }
   @Override
   public String toString() {
      // object is left out of this text.
      return "AlarmInfo{" +
              "id=" + id +
              ", devId=" + devId +
              ", showMsg='" + showMsg + '\'' +
              ", message='" + message + '\'' +
              ", chan='" + chan + '\'' +
              ", recodeChan='" + recodeChan + '\'' +
              ", time=" + time +
              ", timeZone=" + timeZone +
              ", type='" + type + '\'' +
              ", streamType=" + streamType +
              ", nvrPort=" + nvrPort +
              ", appType=" + appType +
              ", recordon=" + recordon +
              ", isNewMsg=" + isNewMsg +
              '}';
   }
}
