/*
 * Carries the fields of one router reply: a result code, a request id, WAN and modem state, SIM
 * selection and current values, a message, and two device lists. Every member is a plain field
 * with a getter, and most have setters. Some fields start with non-default values that callers see
 * before any setter runs.
 */
package com.dalverix.mvms.local.table;

import java.util.ArrayList;

public class RouterResponseInfo {

    /**
     * getRet reports -1 until setRet is called, whereas the other int fields start at 0.
     */
    private int ret = -1;
    private int reqid;
    private int wanExist;
    private int wanStatus;
    private int isChangeToWan = 0;
    private String modemStatus;
    /**
     * Starts as an empty string rather than null, so getLastMessage returns a non-null value until
     * setLastMessage(null) is called.
     */
    private String lastMessage = "";
    /**
     * Neither list has a setter here and both start null, so callers of getDevicesArr and
     * getAccessDevicesArr must handle null.
     */
    private ArrayList<RouterDeviceInfo> devicesArr = null;
    private ArrayList<RouterDeviceInfo> accessDevicesArr = null;
    private int wanCurrent = 0;
    private int sim1Current = 0;
    private int sim2Current = 0;
    /**
     * curSim and modemStatus start null.
     */
    private String curSim;

    public RouterResponseInfo() {
    }

    public ArrayList<RouterDeviceInfo> getAccessDevicesArr() {
        // Returns the held list itself, so changes made by the caller show in this object.
        return accessDevicesArr;
    }

    public String getCurSim() {
        return curSim;
    }

    public ArrayList<RouterDeviceInfo> getDevicesArr() {
        return devicesArr;
    }

    public int getReqid() {
        return reqid;
    }

    public int getRet() {
        return ret;
    }

    public int getIsChangeToWan() {
        return isChangeToWan;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getModemStatus() {
        return modemStatus;
    }

    public int getSim1Current() {
        return sim1Current;
    }

    public int getSim2Current() {
        return sim2Current;
    }

    public int getWanCurrent() {
        return wanCurrent;
    }

    public int getWanExist() {
        return wanExist;
    }

    public int getWanStatus() {
        return wanStatus;
    }

    public void setCurSim(String curSim) {
        this.curSim = curSim;
    }

    public void setIsChangeToWan(int isChangeToWan) {
        this.isChangeToWan = isChangeToWan;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setModemStatus(String modemStatus) {
        this.modemStatus = modemStatus;
    }

    public void setReqid(int reqid) {
        this.reqid = reqid;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setSim1Current(int sim1Current) {
        this.sim1Current = sim1Current;
    }

    public void setSim2Current(int sim2Current) {
        this.sim2Current = sim2Current;
    }

    public void setWanCurrent(int wanCurrent) {
        this.wanCurrent = wanCurrent;
    }

    public void setWanExist(int wanExist) {
        this.wanExist = wanExist;
    }

    public void setWanStatus(int wanStatus) {
        this.wanStatus = wanStatus;
    }
}
