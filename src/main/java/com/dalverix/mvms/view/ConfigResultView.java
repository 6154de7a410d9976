/*
 * Callback pair that delivers either a ConfigResponse or the Throwable raised in its place.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.bean.ConfigResponse;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface ConfigResultView extends LifecycleBinder {

    void showConfig(ConfigResponse config);

    void onError(Throwable e);

}
