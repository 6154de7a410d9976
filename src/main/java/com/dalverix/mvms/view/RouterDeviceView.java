/*
 * Single-method callback that passes one RouterDeviceInfo to the implementer through
 * showRouterDevice.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.table.RouterDeviceInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface RouterDeviceView extends LifecycleBinder {

    void showRouterDevice(RouterDeviceInfo deviceInfo);

}
