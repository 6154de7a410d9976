package com.dalverix.mvms.view;

import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.ui.base.LifecycleBinder;

import java.util.List;

public interface DeviceListView extends LifecycleBinder {
    /**
     * Any class implementing MultiItemEntity, such as the item classes, can be mixed in this list.
     */
    void showDeviceList(List<MultiItemEntity> adapters);
}
