/*
 * Wraps one router device record as a type-1 list row; the public router field can be reassigned
 * directly.
 */
package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.local.table.RouterDeviceInfo;

public class RouterItem implements MultiItemEntity {

    public RouterDeviceInfo router;

    public RouterItem(RouterDeviceInfo router) {
        this.router = router;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
