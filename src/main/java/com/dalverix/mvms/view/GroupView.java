/*
 * Single-method callback that passes one GroupInfo to the implementer through showGroup.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.table.GroupInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface GroupView extends LifecycleBinder {

    void showGroup(GroupInfo groupInfo);
}
