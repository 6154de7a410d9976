/*
 * Expandable group row over device group rows; it holds an id, a name and, when given, the full
 * group record, and starts expanded at level 1.
 */
package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.AbstractExpandableItem;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.local.table.GroupInfo;

public class GroupNameItem extends AbstractExpandableItem<DeviceGroupItem> implements MultiItemEntity {

    public int groupId;

    public GroupInfo group;

    public String groupName;

    public int level = 1;

    public boolean expanded = true;

    /**
     * Leaves group null, so code that reads group must handle rows built with this constructor.
     */
    public GroupNameItem(int groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public GroupNameItem(int id, String name, GroupInfo group) {
        this.groupId = id;
        this.groupName = name;
        this.group = group;
    }

    @Override
    public int getItemType() {
        // Type 2, the same value SectionTitleItem returns.
        return 2;
    }
}
