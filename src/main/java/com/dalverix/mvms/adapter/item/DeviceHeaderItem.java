package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.e.a_2;
import com.dl7.recycler.e.c_2;
import com.dalverix.mvms.local.table.Device;

/**
 * Starts expanded at level 1; d() returns 3, a value no other class here uses.
 */
public class DeviceHeaderItem extends a_2<CameraSlotItem> implements c_2 {

    public Device device;

    public int level = 1;

    public boolean expanded = true;

    public DeviceHeaderItem(Device device) {
        this.device = device;
    }

    @Override
    public int d() {
        return 3;
    }
}
