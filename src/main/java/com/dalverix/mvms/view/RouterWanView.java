/*
 * Single-method callback that passes one RouterWanInfo to the implementer through showWan.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.table.RouterWanInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface RouterWanView extends LifecycleBinder {

    void showWan(RouterWanInfo routerWanInfo);

}
