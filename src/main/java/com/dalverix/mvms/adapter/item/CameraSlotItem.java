package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.e.c_2;
import com.dalverix.mvms.local.table.IpCamera;

/**
 * Same fields and defaults as CameraItem, but d() returns 4, a value no other class here uses.
 */
public class CameraSlotItem implements c_2 {

    public IpCamera camera;

    public boolean selected = false;

    public boolean visible = true;

    public CameraSlotItem(IpCamera camera) {
        this.camera = camera;
    }

    @Override
    public int d() {
        return 4;
    }
}
