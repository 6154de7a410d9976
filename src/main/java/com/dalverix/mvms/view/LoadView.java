/*
 * Generic callback contract with loading show and hide calls, plus either a Throwable or a result
 * of type T.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface LoadView<T> extends LifecycleBinder {

    void showLoading();

    void hideLoading();

    void onError(Throwable e);

    void onSuccess(T t);
}
