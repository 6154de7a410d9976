/*
 * Single-method callback that passes one RouterSimInfo to the implementer through showSim.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.table.RouterSimInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface RouterSimView extends LifecycleBinder {

    void showSim(RouterSimInfo routerSimInfo);

}
