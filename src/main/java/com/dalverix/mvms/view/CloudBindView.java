/*
 * Single-method callback that passes one CloudResponseInfo to the implementer through showBind.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface CloudBindView extends LifecycleBinder {

    void showBind(CloudResponseInfo cloudResponseInfo);

}
