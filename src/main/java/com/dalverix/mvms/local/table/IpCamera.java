/*
 * Plain data holder for one camera channel, with no logic beyond its getters and setters. The
 * empty constructor leaves devId and chanId at 0 and every String at null. An instance built that
 * way and filled in by setters therefore refers to device 0, channel 0 until both ids are set.
 */
package com.dalverix.mvms.local.table;

/**
 * One channel (camera) of a device; stored in table IP_CAMERA, keyed by devId and chanId.
 */
public final class IpCamera {
    private int devId;
    private int chanId;
    private String name;
    private String ip;
    private String mac;
    private String model;
    private int permission;
    private String subUrl;
    private String mainUrl;

    public IpCamera() {
    }

    /**
     * Arguments follow the field order, devId through mainUrl. Because several neighbouring
     * parameters are Strings, swapping two of them, such as subUrl and mainUrl, still compiles.
     */
    public IpCamera(int devId, int chanId, String name, String ip, String mac, String model,
                    int permission, String subUrl, String mainUrl) {
        this.devId = devId;
        this.chanId = chanId;
        this.name = name;
        this.ip = ip;
        this.mac = mac;
        this.model = model;
        this.permission = permission;
        this.subUrl = subUrl;
        this.mainUrl = mainUrl;
    }

    public int getChanId() {
        return chanId;
    }

    public int getDevId() {
        return devId;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public int getPermission() {
        return permission;
    }

    public String getSubUrl() {
        return subUrl;
    }

    public void setChanId(int chanId) {
        this.chanId = chanId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setSubUrl(String subUrl) {
        this.subUrl = subUrl;
    }
}
