package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.e.a_2;
import com.dl7.recycler.e.c_2;
import com.dalverix.mvms.local.table.GroupInfo;

/**
 * Starts expanded; d() returns 5, a value no other class here uses.
 */
public class GroupItem extends a_2<DeviceHeaderItem> implements c_2 {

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
    public int d() {
        return 5;
    }
}
