/*
 * Holds one group's identity, owner, name and timestamps, plus two fields that are never saved,
 * and moves all eight across Android component boundaries through a Parcel. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them: id, groupId, userId, groupName,
 * createdAt, updatedAt, ret, lastMessage. Both equals and hashCode look only at groupId. Two
 * instances with different ids or names but the same groupId therefore collapse into one entry
 * when used as HashSet members or HashMap keys.
 */
package com.dalverix.mvms.local.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device group of the cloud account; stored in table GROUP_INFO and passed between screens as a
 * Parcelable. Two groups are equal when their groupId is.
 */
public final class GroupInfo implements Parcelable {

    /**
     * Boxed Long so that null can mean the group has no table row yet; GroupInfoDao.hasKey treats
     * a null id as unsaved and leaves the _id parameter unbound for it.
     */
    private Long id;
    private String groupId;
    private String userId;
    private String groupName;
    private String createdAt;
    private String updatedAt;
    /** Result of the last cloud call on this group, filled by the native side; not stored. */
    private int ret;
    /**
     * GroupInfoDao does not write this field to the table, but it does travel through the Parcel.
     */
    private String lastMessage;

    public GroupInfo() {
    }

    /**
     * Leaves id null, so an insert through GroupInfoDao takes its key from the database, and
     * updateKeyAfterInsert writes that key back here.
     */
    public GroupInfo(String groupId, String userId, String groupName, String createdAt, String updatedAt) {
        this.groupId = groupId;
        this.userId = userId;
        this.groupName = groupName;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * Used by GroupInfoDao.readEntity to rebuild a row; ret and lastMessage keep their defaults of
     * 0 and null.
     */
    public GroupInfo(Long id, String groupId, String userId, String groupName, String createdAt, String updatedAt) {
        this.id = id;
        this.groupId = groupId;
        this.userId = userId;
        this.groupName = groupName;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    protected GroupInfo(Parcel source) {
        // readValue pairs with writeValue, which writes a type tag before the value, so a null id
        // comes back as null instead of failing on unboxing.
        this.id = (Long) source.readValue(Long.class.getClassLoader());
        this.groupId = source.readString();
        this.userId = source.readString();
        this.groupName = source.readString();
        this.createdAt = source.readString();
        this.updatedAt = source.readString();
        // The two fields that are not stored in the table are read last, after the six stored
        // ones.
        this.ret = source.readInt();
        this.lastMessage = source.readString();
    }

    /**
     * Required by the Parcelable contract; the platform finds this static field by name to rebuild
     * instances and arrays from a Parcel.
     */
    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel source) {
            return new GroupInfo(source);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout. Adding, removing or moving a write here needs the same
        // change in GroupInfo(Parcel), or every later field is read from the wrong position.
        dest.writeValue(this.id);
        dest.writeString(this.groupId);
        dest.writeString(this.userId);
        dest.writeString(this.groupName);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeInt(this.ret);
        dest.writeString(this.lastMessage);
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(obj instanceof GroupInfo)) {
            return false;
        }
        String other = ((GroupInfo) obj).getGroupId();
        // Two groups whose groupId are both null compare equal, for example two objects built with
        // the empty constructor.
        return groupId == null ? other == null : groupId.equals(other);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null groupId hashes to 0, and equal groupIds give equal hashes.
        return groupId == null ? 0 : groupId.hashCode();
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public Long getId() {
        return id;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public int getRet() {
        return ret;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
