/*
 * Single-method callback that passes one GroupInfo to the implementer through showGroupDetail.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.table.GroupInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface GroupDetailView extends LifecycleBinder {
    void showGroupDetail(GroupInfo detail);
}
