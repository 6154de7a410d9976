/*
 * Holds one device as a selectable row that starts unselected.
 */
package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.local.table.Device;

public class DeviceSlotItem implements MultiItemEntity {

    /**
     * Starts at 1 and stays apart from getItemType, which always returns 0.
     */
    public int type = 1;

    public Device device;

    public boolean selected = false;

    public DeviceSlotItem(Device device) {
        this.device = device;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
