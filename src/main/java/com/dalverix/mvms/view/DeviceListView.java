package com.dalverix.mvms.view;

import com.dl7.recycler.e.c_2;
import com.dalverix.mvms.ui.base.LifecycleBinder;

import java.util.List;

public interface DeviceListView extends LifecycleBinder {
    /**
     * Any class implementing c_2, such as the item classes, can be mixed in this list.
     */
    void showDeviceList(List<c_2> adapters);
}
