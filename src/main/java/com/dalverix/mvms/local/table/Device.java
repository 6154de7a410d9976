/*
 * Holds one device's record: address, port and login, account and group links, server-side fields
 * such as status and timestamps, and in-memory state such as connection, audio and error results.
 * Instances come from one of several constructors, each filling a different subset of fields, and
 * are then updated through setters. Equality and hash code depend only on id, so copies with the
 * same id count as the same device in sets and maps. clone() gives an independent field copy. The
 * Parcelable methods write and read a fixed subset of fields in one order, so the object can cross
 * between Android components.
 */
package com.dalverix.mvms.local.table;

import android.os.Parcel;
import android.os.Parcelable;

public final class Device implements Parcelable, Cloneable {

    /**
     * The id is boxed so it can hold null; equals and hashCode call methods on it, so they need it
     * set.
     */
    private Long id;
    private String devName;
    private int type;
    private String addr;
    private int port;
    private String userName;
    private String password;
    private String macAddr;
    private String version;
    private boolean alarmOn;
    private String model;
    private String userId;
    private String groupId;
    private String registerCode;
    /**
     * Starts at 0, and only setReConnectNum changes it here; it is not written to a parcel.
     */
    private int reConnectNum;
    private String userList; //用户账号列表
    private String status;  //设备状态
    private String createdAt;
    private String updatedAt;
    private boolean isConnect;//设备是否已经连接成功了
    private boolean audioOn;//当前设备是否音频处于打开状态
    private int permission;
    private int streamSup;
    private int lastErrCode;
    private int delayMillis;
    private boolean isNvrTalkOpen;
    private String lastMessage;
    private String subUrl;
    private String mainUrl;
    private String uid;
    /**
     * Filled only by the 23-argument constructor or its setter. It is not written to a parcel, so
     * a copy read back has 0.
     */
    private long timeGetAlarmInfo;
    private int ret;
    /**
     * Connection state and the pending actions that a connect or information result should carry
     * out for the screen that asked (0 none); kept in memory only, like isConnect.
     */
    private int connectStatus;
    private int connectDeviceActionType;
    private int getDeviceInformationActionType;
    private int fisheyeDisable;

    /**
     * Fills the connection and account fields but leaves model, userList, status, the timestamps,
     * the URLs and uid null. registerCode, groupId and userId come last, in the reverse order of
     * the 19-argument constructor, so the argument order has to be checked against the constructor
     * being called.
     */
    public Device(Long id, String devName, int type, String addr, int port, String userName, String password,
                  String macAddr, String version, boolean alarmOn, int permission, String registerCode, String groupId,String userId) {

        this.id = id;
        this.devName = devName;
        this.type = type;
        this.addr = addr;
        this.port = port;
        this.userName = userName;
        this.password = password;
        this.macAddr = macAddr;
        this.version = version;
        this.alarmOn = alarmOn;
        this.permission = permission;
        this.registerCode = registerCode;
        this.groupId = groupId;
        this.userId = userId;
        // An explicit reset, since an int field already starts at 0.
        this.reConnectNum = 0;
    }

    @Override
    public Object clone() {
        Device tTransmitParameter = null;
        //拷贝对象
        try {
            // Object.clone copies every field. All fields are primitives, Long or String, none of
            // which can change in place, so the copy shares nothing mutable with the original.
            tTransmitParameter = (Device) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return tTransmitParameter;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof Device)) {
            return false;
        }

        Device device = (Device) obj;
        // Only id is compared: two Devices with the same id are equal even when every other field
        // differs, as with a stale and a fresh copy of one record.
        if (id.equals(device.getId())) {
            return true;
        }
        return false;
    }

    public String getAddr() {
        return addr;
    }

    public boolean getAlarmOn() {
        return alarmOn;
    }

    public int getConnectDeviceActionType() {
        return connectDeviceActionType;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public int getDelayMillis() {
        return delayMillis;
    }

    public String getDevName() {
        return this.devName;
    }

    public int getFisheyeDisable() {
        return fisheyeDisable;
    }

    public int getGetDeviceInformationActionType() {
        return getDeviceInformationActionType;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public Long getId() {
        return this.id;
    }

    public boolean getIsConnect() {
        return isConnect;
    }

    public boolean getIsNvrTalkOpen() {
        return isNvrTalkOpen;
    }

    public int getLastErrCode() {
        return lastErrCode;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getModel() {
        return this.model;
    }

    public String getPassword() {
        return this.password;
    }

    public int getPermission() {
        return permission;
    }

    public int getPort() {
        return port;
    }

    public int getReConnectNum() {
        return reConnectNum;
    }

    public String getRegisterCode() {
        return this.registerCode;
    }

    public int getRet() {
        return ret;
    }

    public String getStatus() {
        return status;
    }

    public int getStreamSup() {
        return streamSup;
    }

    public String getSubUrl() {
        return subUrl;
    }

    public long getTimeGetAlarmInfo() {
        return timeGetAlarmInfo;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserList() {
        return this.userList;
    }

    public String getUserName() {
        return userName;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Hashes id alone to match equals, so equal devices land in the same bucket; like equals,
        // it needs a non-null id.
        return id.hashCode();
    }

    public boolean isAudioOn() {
        return audioOn;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setAlarmOn(boolean alarmOn) {
        this.alarmOn = alarmOn;
    }

    public void setAudioOn(boolean audioOn) {
        this.audioOn = audioOn;
    }

    public void setConnectDeviceActionType(int connectDeviceActionType) {
        this.connectDeviceActionType = connectDeviceActionType;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setFisheyeDisable(int fisheyeDisable) {
        this.fisheyeDisable = fisheyeDisable;
    }

    public void setGetDeviceInformationActionType(int getDeviceInformationActionType) {
        this.getDeviceInformationActionType = getDeviceInformationActionType;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsConnect(boolean isConnect) {
        this.isConnect = isConnect;
    }

    public void setIsNvrTalkOpen(boolean isOpen) {
        this.isNvrTalkOpen = isOpen;
    }

    public void setLastErrCode(int lastErrCode) {
        this.lastErrCode = lastErrCode;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setReConnectNum(int reConnectNum) {
        this.reConnectNum = reConnectNum;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStreamSup(int streamSup) {
        this.streamSup = streamSup;
    }

    public void setSubUrl(String subUrl) {
        this.subUrl = subUrl;
    }

    public void setTimeGetAlarmInfo(long timeGetAlarmInfo) {
        this.timeGetAlarmInfo = timeGetAlarmInfo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserList(String userList) {
        this.userList = userList;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVersion(String version) {
        this.version = version;
    }
    @Override
    public String toString() {
        // Lists most fields, but not the in-memory action types, retry count, delay, alarm time or
        // talk state.
        return "Device{" +
                "id=" + id +
                ", devName='" + devName + '\'' +
                ", type=" + type +
                ", addr='" + addr + '\'' +
                ", port=" + port +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", macAddr='" + macAddr + '\'' +
                ", version='" + version + '\'' +
                ", alarmOn=" + alarmOn +
                ", model='" + model + '\'' +
                ", userId='" + userId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", registerCode='" + registerCode + '\'' +
                ", userList='" + userList + '\'' +
                ", status='" + status + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", isConnect=" + isConnect +
                ", audioOn=" + audioOn +
                ", permission=" + permission +
                ", streamSup=" + streamSup +
                ", lastErrCode=" + lastErrCode +
                ", subUrl=" + subUrl +
                ", mainUrl=" + mainUrl +
                ", uid=" + uid +
                '}';
    }

    /**
     * Android reads this public static field to rebuild Device objects from a parcel.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            // The array's entries start as null and are filled by the caller.
            return new Device[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match Device(Parcel) exactly, because fields are read by position:
        // adding, removing or moving a field in only one of the two methods shifts every field
        // after it. writeValue writes a type tag before the value, so a null id survives the trip.
        dest.writeValue(this.id);
        dest.writeString(this.devName);
        dest.writeInt(this.type);
        dest.writeString(this.addr);
        dest.writeInt(this.port);
        dest.writeString(this.userName);
        dest.writeString(this.password);
        dest.writeString(this.macAddr);
        dest.writeString(this.version);
        // Each boolean goes out as one byte, 1 or 0, and is read back as != 0.
        dest.writeByte(this.alarmOn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isConnect ? (byte) 1 : (byte) 0);
        dest.writeByte(this.audioOn ? (byte) 1 : (byte) 0);
        dest.writeInt(this.permission);
        dest.writeInt(this.streamSup);
        dest.writeInt(this.lastErrCode);
        dest.writeString(this.model);
        dest.writeString(this.userId);
        dest.writeString(this.groupId);
        dest.writeString(this.registerCode);
        dest.writeString(this.userList);
        dest.writeString(this.status);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeString(this.subUrl);
        dest.writeString(this.mainUrl);
        dest.writeString(this.uid);

    }

    /**
     * Fills only the name, register code, password, group, user, account list, status and
     * timestamps. id stays null, so equals and hashCode can't be used until setId is called.
     */
    public Device(String devName, String registerCode, String password,
                  String groupId, String userId, String userList,
                  String status, String createdAt, String updatedAt) {
        this.devName = devName;
        this.registerCode = registerCode;
        this.password = password;
        this.groupId = groupId;
        this.userId = userId;
        this.userList = userList;
        this.status = status;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.reConnectNum = 0;
    }

    /**
     * Sets 19 fields, including model and the server-side fields. reConnectNum keeps its default
     * 0, and the URLs, uid and alarm time stay unset.
     */
    public Device(Long id, String devName, int type, String addr, int port,
                  String userName, String password, String macAddr, String version,
                  boolean alarmOn, int permission, String model, String userId,
                  String groupId, String registerCode, String userList, String status,
                  String createdAt, String updatedAt) {
        this.id = id;
        this.devName = devName;
        this.type = type;
        this.addr = addr;
        this.port = port;
        this.userName = userName;
        this.password = password;
        this.macAddr = macAddr;
        this.version = version;
        this.alarmOn = alarmOn;
        this.permission = permission;
        this.model = model;
        this.userId = userId;
        this.groupId = groupId;
        this.registerCode = registerCode;
        this.userList = userList;
        this.status = status;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * The widest constructor: the same 19 fields as the one above plus timeGetAlarmInfo, subUrl,
     * mainUrl and uid. All in-memory state stays at its defaults.
     */
    public Device(Long id, String devName, int type, String addr, int port, String userName,
            String password, String macAddr, String version, boolean alarmOn,
            long timeGetAlarmInfo, int permission, String model, String userId, String groupId,
            String registerCode, String userList, String status, String createdAt, String updatedAt,
            String subUrl, String mainUrl, String uid) {
        this.id = id;
        this.devName = devName;
        this.type = type;
        this.addr = addr;
        this.port = port;
        this.userName = userName;
        this.password = password;
        this.macAddr = macAddr;
        this.version = version;
        this.alarmOn = alarmOn;
        this.timeGetAlarmInfo = timeGetAlarmInfo;
        this.permission = permission;
        this.model = model;
        this.userId = userId;
        this.groupId = groupId;
        this.registerCode = registerCode;
        this.userList = userList;
        this.status = status;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.subUrl = subUrl;
        this.mainUrl = mainUrl;
        this.uid = uid;

    }

    /**
     * Leaves every field at its default: null references, 0 and false.
     */
    public Device(){

    }

    /**
     * Recreate the object from a parcel
     * @param source Incoming parcel
     */
    protected Device(Parcel source) {
        // Reads the fields back in the exact order writeToParcel wrote them. Passing Long's class
        // loader lets readValue rebuild the boxed id, or null.
        this.id = (Long) source.readValue(Long.class.getClassLoader());
        this.devName = source.readString();
        this.type = source.readInt();
        this.addr = source.readString();
        this.port = source.readInt();
        this.userName = source.readString();
        this.password = source.readString();
        this.macAddr = source.readString();
        this.version = source.readString();
        this.alarmOn = source.readByte() != 0;
        this.isConnect = source.readByte() != 0;
        this.audioOn = source.readByte() != 0;
        this.permission = source.readInt();
        this.streamSup = source.readInt();
        this.lastErrCode = source.readInt();
        this.model = source.readString();
        this.userId = source.readString();
        this.groupId = source.readString();
        this.registerCode = source.readString();
        this.userList = source.readString();
        this.status = source.readString();
        this.createdAt = source.readString();
        this.updatedAt = source.readString();
        this.subUrl = source.readString();
        this.mainUrl = source.readString();
        this.uid = source.readString();
    }

}
