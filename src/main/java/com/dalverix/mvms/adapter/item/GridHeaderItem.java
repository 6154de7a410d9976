/*
 * Expandable header over device rows that carries a span size for a grid layout.
 */
package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.AbstractExpandableItem;
import com.dl7.recycler.entity.MultiItemEntity;

public class GridHeaderItem extends AbstractExpandableItem<DeviceItem> implements MultiItemEntity {

    /**
     * The constructor always overwrites this default of 3 with its argument.
     */
    private int spanSize = 3;

    public GridHeaderItem(int size) {
        spanSize = size;
    }

    public int getSpanSize() {
        return spanSize;
    }

    /**
     * Stores the value as given, with no range check.
     */
    public void setSpanSize(int size) {
        spanSize = size;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
