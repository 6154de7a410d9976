package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.MultiItemEntity;

/**
 * A named choice in a check list; type 1, after its list's header (type 0).
 */
public class CheckableItem implements MultiItemEntity {
    private final String name;
    private boolean checked;

    public CheckableItem(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
