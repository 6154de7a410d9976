package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.AbstractExpandableItem;
import com.dl7.recycler.entity.MultiItemEntity;

/**
 * A header row: the alarm group over its alarms, or a titled section of a check list.
 */
public class HeaderItem extends AbstractExpandableItem<AlarmItem> implements MultiItemEntity {
    public String title;

    public HeaderItem() {
    }

    public HeaderItem(String title) {
        this.title = title;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
