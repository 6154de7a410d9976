package com.dalverix.mvms.local.table;

/**
 * Holds whether one channel of a device supports two-way audio and whether it is currently open,
 * along with the channel's name. The class is final and has no equals or hashCode, so instances
 * compare by identity.
 */
public final class TwoWayAudioInfo {
    private int devId;
    private int chanId;
    private String name;
    private boolean isSupport;
    private boolean isOpen;

    /**
     * Leaves name null and both flags false.
     */
    public TwoWayAudioInfo() {
    }

    public TwoWayAudioInfo(int devId, int chanId, String name, boolean isSupport, boolean isOpen) {
        this.devId = devId;
        this.chanId = chanId;
        this.name = name;
        this.isSupport = isSupport;
        this.isOpen = isOpen;
    }

    public int getChanId() {
        return chanId;
    }

    public int getDevId() {
        return devId;
    }

    /**
     * The getter uses the getIs prefix rather than is, matching the setter names.
     */
    public boolean getIsOpen() {
        return isOpen;
    }

    public boolean getIsSupport() {
        return isSupport;
    }

    public String getName() {
        return name;
    }

    public void setChanId(int chanId) {
        this.chanId = chanId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void setIsSupport(boolean isSupport) {
        this.isSupport = isSupport;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "AlarmOutputInfo{" +
                ", devId=" + devId +
                ", chanId=" + chanId +
                ", name='" + name + '\'' +
                ", isSupport=" + isSupport +
                ", isOpen=" + isOpen +
                '}';
    }
}
