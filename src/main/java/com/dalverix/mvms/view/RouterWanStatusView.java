/*
 * Single-method callback that passes one RouterWanInfo to the implementer through showWanStatus.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.table.RouterWanInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface RouterWanStatusView extends LifecycleBinder {

    void showWanStatus(RouterWanInfo routerWanInfo);

}
