/*
 * Single-method callback that passes one ConfigResponse to the implementer through
 * showConfigDetail.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.bean.ConfigResponse;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface ConfigDetailView extends LifecycleBinder {
    void showConfigDetail(ConfigResponse config);
}
