/*
 * A type-0 row with no data besides a selected flag that starts false.
 */
package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.MultiItemEntity;

public class PlaceholderItem implements MultiItemEntity {

    public boolean selected = false;

    @Override
    public int getItemType() {
        return 0;
    }
}
