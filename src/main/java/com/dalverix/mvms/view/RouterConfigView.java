/*
 * Single-method callback that passes one RouterResponseInfo to the implementer through
 * showRouterConfig.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.table.RouterResponseInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface RouterConfigView extends LifecycleBinder {

    void showRouterConfig(RouterResponseInfo responseInfo);
}
