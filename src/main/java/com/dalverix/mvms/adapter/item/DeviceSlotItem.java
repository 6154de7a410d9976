package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.e.c_2;
import com.dalverix.mvms.local.table.Device;

/**
 * Only the device comes from the constructor; type starts at 1 and selected starts false.
 */
public class DeviceSlotItem implements c_2 {

    public int type = 1;

    public Device device;

    public boolean selected = false;

    public DeviceSlotItem(Device device) {
        this.device = device;
    }

    @Override
    public int d() {
        return 0;
    }
}
