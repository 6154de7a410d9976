/*
 * Describes one device-sharing record: the share's code, names, permissions, owner and recipient
 * ids, timestamps and share type, plus a result code, message and data list. Equality and hashing
 * use only the Long id, so objects without an id are equal only to themselves. The object is
 * Parcelable. writeToParcel and the Parcel constructor must read and write the same sixteen fields
 * in the same order, and ret, lastMessage and lastDataArr are not part of that form.
 */
package com.dalverix.mvms.local.table;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ShareDeviceInfo  implements Parcelable {
    /**
     * The only field used by equals and hashCode. It is null unless set through the
     * sixteen-argument constructor or setId.
     */
    private Long id;
    private String expires; //分享有效期
    private String registCode;
    private String deviceName; //分享过来的设备名
    private String ownerDeviceName; //设备本名
    private String deviceUserOps; //分享权限
    private String sharePwd;
    private String groupId;
    private String sharedGroupId;
    private String owner; //分享者名
    private String shareFrom;//分享者id
    private String touserid;//被分享者id
    private String touser;//被分享者名
    private String createdAt;//创建时间
    private String updatedAt;//更新时间
    /**
     * Stays 0 when a constructor without a shareType argument is used.
     */
    private int shareType;
    /**
     * ret, lastMessage and lastDataArr appear in no constructor, in neither toString nor the
     * Parcel form. A copy rebuilt from a Parcel therefore has ret 0 and null for the other two.
     */
    private int ret;
    private String lastMessage;
    /**
     * Has a getter but no setter in this class.
     */
    private ArrayList<String> lastDataArr;

    public ShareDeviceInfo() {
    }

    /**
     * Sets every Parcel-carried field, including id.
     */
    public ShareDeviceInfo(Long id, String expires, String registCode, String deviceName, String ownerDeviceName, String deviceUserOps, String sharePwd, String groupId, String sharedGroupId, String owner, String shareFrom, String touserid, String touser, String createdAt, String updatedAt, int shareType) {
        this.id = id;
        this.expires = expires;
        this.registCode = registCode;
        this.deviceName = deviceName;
        this.ownerDeviceName = ownerDeviceName;
        this.deviceUserOps = deviceUserOps;
        this.sharePwd = sharePwd;
        this.groupId = groupId;
        this.sharedGroupId = sharedGroupId;
        this.owner = owner;
        this.shareFrom = shareFrom;
        this.touserid = touserid;
        this.touser = touser;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.shareType = shareType;
    }

    /**
     * Same as the full constructor but leaves id null, so the object is equal only to itself.
     */
    public ShareDeviceInfo(String expires, String registCode, String deviceName, String ownerDeviceName, String deviceUserOps, String sharePwd, String groupId, String sharedGroupId, String owner, String shareFrom, String touserid, String touser, String createdAt, String updatedAt, int shareType) {
        this.expires = expires;
        this.registCode = registCode;
        this.deviceName = deviceName;
        this.ownerDeviceName = ownerDeviceName;
        this.deviceUserOps = deviceUserOps;
        this.sharePwd = sharePwd;
        this.groupId = groupId;
        this.sharedGroupId = sharedGroupId;
        this.owner = owner;
        this.shareFrom = shareFrom;
        this.touserid = touserid;
        this.touser = touser;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.shareType = shareType;
    }

    /**
     * Sets only the registration code and recipient id. The other strings stay null and shareType
     * stays 0.
     */
    public ShareDeviceInfo(String registCode, String touserid) {
        this.registCode = registCode;
        this.touserid = touserid;
    }

    public ShareDeviceInfo(String registCode, String touserid,int shareType) {
        this.registCode = registCode;
        this.touserid = touserid;
        this.shareType = shareType;
    }

    /**
     * Equal when both carry the same stored id, so a copy that came through a Parcel still finds
     * its cached original; without an id only the instance itself is equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Two objects with null ids and identical fields are unequal. An object with id 5 equals
        // any other ShareDeviceInfo with id 5, whatever its other fields hold.
        if (!(obj instanceof ShareDeviceInfo) || id == null) {
            return false;
        }
        // If the other object's id is null, Long.equals returns false.
        return id.equals(((ShareDeviceInfo) obj).getId());
    }

    @Override
    public int hashCode() {
        // Agrees with equals: it uses the identity hash when there is no id and the id's hash
        // otherwise. Calling setId on an object already stored in a HashSet or HashMap changes its
        // hash, and the collection will no longer find it.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceUserOps() {
        return deviceUserOps;
    }

    public String getExpires() {
        return expires;
    }

    public String getGroupId() {
        return groupId;
    }

    public Long getId() {
        return id;
    }

    public ArrayList<String> getLastDataArr() {
        // Returns the held list itself, not a copy.
        return lastDataArr;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getOwner() {
        return owner;
    }

    public String getOwnerDeviceName() {
        return ownerDeviceName;
    }

    public String getRegistCode() {
        return registCode;
    }

    public int getRet() {
        return ret;
    }

    public String getShareFrom() {
        return shareFrom;
    }

    public String getSharePwd() {
        return sharePwd;
    }

    public int getShareType() {
        return shareType;
    }

    public String getSharedGroupId() {
        return sharedGroupId;
    }

    public String getTouser() {
        return touser;
    }

    public String getTouserid() {
        return touserid;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceUserOps(String deviceUserOps) {
        this.deviceUserOps = deviceUserOps;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setOwnerDeviceName(String ownerDeviceName) {
        this.ownerDeviceName = ownerDeviceName;
    }

    public void setRegistCode(String registCode) {
        this.registCode = registCode;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setShareFrom(String shareFrom) {
        this.shareFrom = shareFrom;
    }

    public void setSharePwd(String sharePwd) {
        this.sharePwd = sharePwd;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setSharedGroupId(String sharedGroupId) {
        this.sharedGroupId = sharedGroupId;
    }

    public void setTouser(String touser) {
        this.touser = touser;
    }

    public void setTouserid(String touserid) {
        this.touserid = touserid;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        // Lists the sixteen Parcel-carried fields only.
        return "ShareDeviceInfo{" +
                "id=" + id +
                ", expires='" + expires + '\'' +
                ", registCode='" + registCode + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", ownerDeviceName='" + ownerDeviceName + '\'' +
                ", deviceUserOps='" + deviceUserOps + '\'' +
                ", sharePwd='" + sharePwd + '\'' +
                ", groupId='" + groupId + '\'' +
                ", sharedGroupId='" + sharedGroupId + '\'' +
                ", owner='" + owner + '\'' +
                ", shareFrom='" + shareFrom + '\'' +
                ", touserid='" + touserid + '\'' +
                ", touser='" + touser + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", shareType=" + shareType +
                '}';
    }


    //实现Parcelable接口

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value's type, so a null id round-trips as null. Every later write
        // must match the read order in the Parcel constructor. Shifting one write would put each
        // following string into the wrong field.
        dest.writeValue(this.id);
        dest.writeString(this.expires);
        dest.writeString(this.registCode);
        dest.writeString(this.deviceName);
        dest.writeString(this.ownerDeviceName);
        dest.writeString(this.deviceUserOps);
        dest.writeString(this.sharePwd);
        dest.writeString(this.groupId);
        dest.writeString(this.sharedGroupId);
        dest.writeString(this.owner);
        dest.writeString(this.shareFrom);
        dest.writeString(this.touserid);
        dest.writeString(this.touser);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        // shareType is written last as a plain int, matching the final readInt.
        dest.writeInt(this.shareType);
    }

    protected ShareDeviceInfo(Parcel in) {
        // readValue gives back a Long or null, according to what writeValue stored.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.expires = in.readString();
        this.registCode = in.readString();
        this.deviceName = in.readString();
        this.ownerDeviceName = in.readString();
        this.deviceUserOps = in.readString();
        this.sharePwd = in.readString();
        this.groupId = in.readString();
        this.sharedGroupId = in.readString();
        this.owner = in.readString();
        this.shareFrom = in.readString();
        this.touserid = in.readString();
        this.touser = in.readString();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.shareType = in.readInt();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Creator<ShareDeviceInfo> CREATOR = new Creator<ShareDeviceInfo>() {
        @Override
        public ShareDeviceInfo createFromParcel(Parcel source) {
            return new ShareDeviceInfo(source);
        }

        @Override
        public ShareDeviceInfo[] newArray(int size) {
            return new ShareDeviceInfo[size];
        }
    };
}
