/*
 * Carries one alarm output's channel, index, device type, mode, alarm flag and name. Everything is
 * set at construction except the alarm flag, which setIsAlarm can change afterwards.
 */
package com.dalverix.mvms.local.table;

/**
 * One alarm output of a device or of one of its channels, as the native side reports it.
 */
public final class AlarmOutputInfo {
    private int chanId;
    private int index;
    private int deviceType;
    private int mode;
    private int isAlarm;
    /**
     * Starts as an empty string, so the no-argument constructor leaves getName non-null. The
     * six-argument constructor stores whatever it is given, null included.
     */
    private String name = "";

    public AlarmOutputInfo() {
    }

    public AlarmOutputInfo(int chanId, int index, int deviceType, int mode, int isAlarm, String name) {
        this.chanId = chanId;
        this.index = index;
        this.deviceType = deviceType;
        this.mode = mode;
        this.isAlarm = isAlarm;
        this.name = name;
    }

    public int getChanId() {
        return chanId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getIndex() {
        return index;
    }

    public int getIsAlarm() {
        return isAlarm;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public void setIsAlarm(int isAlarm) {
        this.isAlarm = isAlarm;
    }
}
