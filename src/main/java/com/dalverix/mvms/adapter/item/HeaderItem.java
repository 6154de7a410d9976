package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.AbstractExpandableItem;
import com.dl7.recycler.entity.MultiItemEntity;

/**
 * Declares no fields of its own; it only overrides getItemType().
 */
public class HeaderItem extends AbstractExpandableItem<AlarmItem> implements MultiItemEntity {

    @Override
    public int getItemType() {
        return 0;
    }
}
