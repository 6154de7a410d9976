/*
 * Callback pair: showRouterResponse delivers a RouterResponseInfo, and reloadRouter takes no
 * arguments.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.table.RouterResponseInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface RouterView extends LifecycleBinder {

    void showRouterResponse(RouterResponseInfo RouterResponseInfo);

    void reloadRouter();

}
