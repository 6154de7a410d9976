/*
 * Single-method callback that passes one ConfigResponse to the implementer through showConfig.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.bean.ConfigResponse;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface ConfigView extends LifecycleBinder {

    void showConfig(ConfigResponse configResponse);
}
