package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.e.a_2;
import com.dl7.recycler.e.c_2;
import com.dalverix.mvms.local.table.ShareDeviceInfo;

/**
 * Holds the shared device in a public field that callers may reassign.
 */
public class ShareItem extends a_2<CameraItem> implements c_2 {

    public ShareDeviceInfo shareDevice;

    public ShareItem(ShareDeviceInfo shareDeviceInfo) {
        this.shareDevice = shareDeviceInfo;
    }

    @Override
    public int d() {
        return 0;
    }
}
