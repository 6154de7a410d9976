/*
 * Holds one camera as a list row, with public visibility and selection flags that start visible
 * and unselected.
 */
package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.local.table.IpCamera;

public class CameraItem implements MultiItemEntity {

    public IpCamera camera;

    public boolean visible = true;

    public boolean selected = false;

    public CameraItem(IpCamera camera) {
        this.camera = camera;
    }

    @Override
    public int getItemType() {
        // Type 1 is the child type under DeviceGroupItem and ShareItem, which both expand into
        // camera rows.
        return 1;
    }
}
