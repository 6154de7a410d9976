package com.dalverix.mvms.ui.base;

import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * Lets callers bind Rx streams to a lifecycle without depending on an activity class.
 */
public interface LifecycleBinder {
    /**
     * Binds the observable sequence to the implementor's lifecycle
     */
    <T> LifecycleTransformer<T> bindLifecycle();
}
