/*
 * Expandable titled section over share rows that stores the position it was given when built.
 */
package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.AbstractExpandableItem;
import com.dl7.recycler.entity.MultiItemEntity;

public class SectionTitleItem extends AbstractExpandableItem<ShareItem> implements MultiItemEntity {

    public String title;

    public int position;

    public SectionTitleItem(int position, String title) {
        this.position = position;
        this.title = title;
    }

    @Override
    public int getItemType() {
        // Type 2, the same value GroupNameItem returns.
        return 2;
    }
}
