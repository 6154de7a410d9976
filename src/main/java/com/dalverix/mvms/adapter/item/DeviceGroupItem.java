/*
 * Expandable row for one device whose children are camera rows; it starts expanded at level 1.
 */
package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.AbstractExpandableItem;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.local.table.Device;

public class DeviceGroupItem extends AbstractExpandableItem<CameraItem> implements MultiItemEntity {

    /**
     * A plain public field; nothing in this class links it to the base class's expansion calls.
     */
    public boolean expanded = true;

    public int level = 1;

    public Device device;

    public DeviceGroupItem(Device device) {
        this.device = device;
    }

    @Override
    public int getItemType() {
        // Type 0, a value several other row classes here share.
        return 0;
    }
}
