/*
 * Single-method callback that passes one RouterSimInfo to the implementer through showSimStatus.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.table.RouterSimInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface RouterSimStatusView extends LifecycleBinder {

    void showSimStatus(RouterSimInfo simInfo);

}
