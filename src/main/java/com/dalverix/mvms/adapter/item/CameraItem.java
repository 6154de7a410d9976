package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.e.c_2;
import com.dalverix.mvms.local.table.IpCamera;

/**
 * All fields are public and mutable; a new item starts visible and unselected.
 */
public class CameraItem implements c_2 {

    public IpCamera camera;

    public boolean visible = true;

    public boolean selected = false;

    public CameraItem(IpCamera camera) {
        this.camera = camera;
    }

    @Override
    public int d() {
        return 1;
    }
}
