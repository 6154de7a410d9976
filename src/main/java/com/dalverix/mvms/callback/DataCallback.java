package com.dalverix.mvms.callback;

import com.dalverix.mvms.view.LoadView;

/**
 * A LoadView that only takes the loaded data: no loading indicator, and a failed load is dropped.
 */
public interface DataCallback<T> extends LoadView<T> {

    void onDevicesLoaded(T data);

    @Override
    default void onSuccess(T t) {
        onDevicesLoaded(t);
    }

    @Override
    default void showLoading() {
    }

    @Override
    default void hideLoading() {
    }

    @Override
    default void onError(Throwable e) {
    }
}
