/*
 * Holds one string as a type-0 list row; getText returns it unchanged, null included.
 */
package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.MultiItemEntity;

public class TextItem implements MultiItemEntity {

    private String text;

    public TextItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
