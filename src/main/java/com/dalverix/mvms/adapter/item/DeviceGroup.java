package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.AbstractExpandableItem;
import com.dl7.recycler.entity.MultiItemEntity;

/**
 * A titled group of devices in the alarm push list; its position is its place among the groups.
 */
public class DeviceGroup extends AbstractExpandableItem<DeviceItem> implements MultiItemEntity {
    public int position;
    public String title;

    public DeviceGroup(int position, String title) {
        this.position = position;
        this.title = title;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
