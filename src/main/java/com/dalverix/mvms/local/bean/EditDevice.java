/*
 * Wraps a Device being edited with a delete flag and a result code; a new wrapper starts unmarked
 * for deletion with ret at Constants.CLOUD_OK (0).
 */
package com.dalverix.mvms.local.bean;

import com.dalverix.mvms.local.table.Device;

public final class EditDevice {

    public Device device;
    public boolean isToDelete;
    public int ret;

    public EditDevice(Device device) {
        this.device = device;
        this.isToDelete = false;
        this.ret = Constants.CLOUD_OK;
    }

    @Override
    public String toString() {
        return "EditDevice{" +
                "device=" + device +
                ", isToDelete=" + isToDelete +
                ", ret=" + ret +
                '}';
    }
}
