package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.AbstractExpandableItem;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.local.table.GroupInfo;

/**
 * Starts expanded; getItemType() returns 5, a value no other class here uses.
 */
public class GroupItem extends AbstractExpandableItem<DeviceHeaderItem> implements MultiItemEntity {

    public GroupInfo group;

    public int level = 1;

    public String title;

    /**
     * A public field, so callers can flip it directly without any notification.
     */
    public boolean expanded = true;

    // level is not stored; the field keeps its default
    public GroupItem(int level, String title, GroupInfo group) {
        this.title = title;
        this.group = group;
    }

    @Override
    public int getItemType() {
        return 5;
    }
}
