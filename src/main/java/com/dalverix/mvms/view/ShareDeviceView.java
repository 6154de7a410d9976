/*
 * Single-method callback that passes one ShareDeviceInfo to the implementer through
 * showShareDevice.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.table.ShareDeviceInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface ShareDeviceView extends LifecycleBinder {

    void showShareDevice(ShareDeviceInfo shareDeviceInfo);
}
