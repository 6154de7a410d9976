/*
 * Single-method callback that passes one Device to the implementer through showDeviceDetail.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface DeviceDetailView extends LifecycleBinder {
    void showDeviceDetail(Device device);
}
