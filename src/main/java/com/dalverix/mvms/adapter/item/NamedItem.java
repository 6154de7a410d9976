/*
 * Pairs a name with an index as a selectable row; only the selected flag can change after
 * construction.
 */
package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.MultiItemEntity;

public class NamedItem implements MultiItemEntity {
    private String name;

    /**
     * Set once by the constructor and never changed, since no setter exists.
     */
    private int index;

    /**
     * Starts false, so every new row is unselected.
     */
    private boolean selected = false;

    public NamedItem(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
