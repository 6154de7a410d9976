/*
 * Carries the outcome of a configuration step: success flag, an index, optional transcoding info,
 * an error message and a switch widget.
 */
package com.dalverix.mvms.local.bean;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Fields a constructor does not set keep Java defaults: index 0, and info, msg and alarmSC null.
 */
public final class ConfigResponse {
    /**
     * true is config success,false is config fail;
     */
    public boolean isOk;

    public int index;

    public TranscodingInfo info;

    public String msg;

    public SwitchCompat alarmSC;

    public ConfigResponse(boolean isOk, int index,
                          SwitchCompat alarmSC) {
        this.isOk = isOk;
        this.index = index;
        this.alarmSC = alarmSC;
    }

    public ConfigResponse(boolean isOk) {
        this.isOk = isOk;
    }

    public ConfigResponse(boolean isOk, int index) {
        this.isOk = isOk;
        this.index = index;
    }

    /**
     * Constructors that take no flag and no message mark success.
     */
    public ConfigResponse(int index) {
        this.isOk = true;
        this.index = index;
    }

    public ConfigResponse(int index, TranscodingInfo info) {
        this.isOk = true;
        this.index = index;
        this.info = info;
    }

    /**
     * The message form always marks failure, and it can still carry the transcoding info.
     */
    public ConfigResponse(String msg, TranscodingInfo info) {
        this.isOk = false;
        this.msg = msg;
        this.info = info;
    }
}
