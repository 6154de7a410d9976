/*
 * Callback pair: showRouterResult delivers a RouterResponseInfo, and hideRouter takes no
 * arguments.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.table.RouterResponseInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface RouterControlView extends LifecycleBinder {

    void showRouterResult(RouterResponseInfo RouterResponseInfo);

    void hideRouter();

}
