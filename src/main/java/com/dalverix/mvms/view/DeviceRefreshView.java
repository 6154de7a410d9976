/*
 * Callbacks for device refreshes: a RefreshDevice result, a refresh Throwable, a single updated
 * Device, and a hideRefresh call with no arguments.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.bean.RefreshDevice;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface DeviceRefreshView extends LifecycleBinder {

    void hideRefresh();

    void showRefreshDevice(RefreshDevice refreshDevice);

    void onRefreshError(Throwable throwable);

    void onDeviceUpdated(Device device);

}
