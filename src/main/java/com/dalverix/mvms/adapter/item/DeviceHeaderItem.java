package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.AbstractExpandableItem;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.local.table.Device;

/**
 * Starts expanded at level 1; getItemType() returns 3, a value no other class here uses.
 */
public class DeviceHeaderItem extends AbstractExpandableItem<CameraSlotItem> implements MultiItemEntity {

    public Device device;

    public int level = 1;

    public boolean expanded = true;

    public DeviceHeaderItem(Device device) {
        this.device = device;
    }

    @Override
    public int getItemType() {
        return 3;
    }
}
