/*
 * Callback pair that receives either a StreamAdapterParam through showStreamParam or a Throwable
 * through onError.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface StreamView<T> extends LifecycleBinder {

    void showStreamParam(StreamAdapterParam param);

    void onError(Throwable throwable);

}
