package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.local.table.IpCamera;

/**
 * Same fields and defaults as CameraItem, but getItemType() returns 4, a value no other class here uses.
 */
public class CameraSlotItem implements MultiItemEntity {

    public IpCamera camera;

    public boolean selected = false;

    public boolean visible = true;

    public CameraSlotItem(IpCamera camera) {
        this.camera = camera;
    }

    @Override
    public int getItemType() {
        return 4;
    }
}
