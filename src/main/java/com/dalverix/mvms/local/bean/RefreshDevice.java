package com.dalverix.mvms.local.bean;

import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * A device whose channel list was read again, with the cameras found.
 */
public final class RefreshDevice {

    public Device device;
    public List<IpCamera> ipCameras = new ArrayList<>();

    public RefreshDevice(Device device) {
        this.device = device;
    }
}
