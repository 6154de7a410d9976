/*
 * Wraps one shared device as an expandable row whose children are camera rows.
 */
package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.AbstractExpandableItem;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.local.table.ShareDeviceInfo;

public class ShareItem extends AbstractExpandableItem<CameraItem> implements MultiItemEntity {

    public ShareDeviceInfo shareDevice;

    public ShareItem(ShareDeviceInfo shareDeviceInfo) {
        this.shareDevice = shareDeviceInfo;
    }

    @Override
    public int getItemType() {
        // Type 0 for this level, while its CameraItem children report 1.
        return 0;
    }
}
