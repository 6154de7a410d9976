package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.e.a_2;
import com.dl7.recycler.e.c_2;
import com.dalverix.mvms.local.table.Device;

/**
 * Starts expanded at level 1; the constructor sets only the device.
 */
public class DeviceGroupItem extends a_2<CameraItem> implements c_2 {

    public boolean expanded = true;

    public int level = 1;

    public Device device;

    public DeviceGroupItem(Device device) {
        this.device = device;
    }

    @Override
    public int d() {
        return 0;
    }
}
