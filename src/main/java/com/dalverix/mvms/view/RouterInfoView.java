/*
 * Single-method callback that passes one RouterResponseInfo to the implementer through
 * showRouterInfo.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.table.RouterResponseInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface RouterInfoView extends LifecycleBinder {

    void showRouterInfo(RouterResponseInfo responseInfo);

}
