/*
 * Carries one device's name, type, addressing, login fields and two int values between Android
 * components as a Parcelable, and can be copied with clone. writeToParcel and the Parcel
 * constructor use one order, eight Strings and then select and ret, and must stay in step. Every
 * field is a String or an int, so the shallow copy from clone is independent: a setter called on
 * the copy leaves the original unchanged.
 */
package com.dalverix.mvms.local.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device seen by the router, as the native side reports it; select is 1 when the device has
 * access, and ret holds the result of the last router call made with it.
 */
public final class RouterDeviceInfo implements Parcelable, Cloneable {

    private String devicename;
    private String devicetype;
    private String ipaddress;
    private String macaddress;
    private String netmask;
    private String gateway;
    private String username;
    private String password;
    private int select;
    private int ret;

    public RouterDeviceInfo() {
    }

    /**
     * Reads in the same order as writeToParcel; a missing or extra read shifts every field after
     * it.
     */
    protected RouterDeviceInfo(Parcel source) {
        this.devicename = source.readString();
        this.devicetype = source.readString();
        this.ipaddress = source.readString();
        this.macaddress = source.readString();
        this.netmask = source.readString();
        this.gateway = source.readString();
        this.username = source.readString();
        this.password = source.readString();
        // The two ints come last, after all eight Strings.
        this.select = source.readInt();
        this.ret = source.readInt();
    }

    /**
     * Required by the Parcelable contract; the platform finds this static field by name to rebuild
     * instances and arrays.
     */
    public static final Creator<RouterDeviceInfo> CREATOR = new Creator<RouterDeviceInfo>() {
        @Override
        public RouterDeviceInfo createFromParcel(Parcel source) {
            return new RouterDeviceInfo(source);
        }

        @Override
        public RouterDeviceInfo[] newArray(int size) {
            return new RouterDeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.devicename);
        dest.writeString(this.devicetype);
        dest.writeString(this.ipaddress);
        dest.writeString(this.macaddress);
        dest.writeString(this.netmask);
        dest.writeString(this.gateway);
        dest.writeString(this.username);
        dest.writeString(this.password);
        dest.writeInt(this.select);
        dest.writeInt(this.ret);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getDevicename() {
        return devicename;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public String getGateway() {
        return gateway;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public String getMacaddress() {
        return macaddress;
    }

    public String getNetmask() {
        return netmask;
    }

    public String getPassword() {
        return password;
    }

    public int getRet() {
        return ret;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns the int itself, not a boolean.
     */
    public int isSelect() {
        return select;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public void setMacaddress(String macaddress) {
        this.macaddress = macaddress;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
