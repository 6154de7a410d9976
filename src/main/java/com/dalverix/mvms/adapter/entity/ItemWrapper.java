package com.dalverix.mvms.adapter.entity;

import com.dl7.recycler.entity.MultiItemEntity;

/**
 * One row of a tree list: its view type and the data it shows.
 */
public class ItemWrapper<T> implements MultiItemEntity {

    private final int itemType;
    private final T data;

    public ItemWrapper(int itemType, T data) {
        this.itemType = itemType;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
