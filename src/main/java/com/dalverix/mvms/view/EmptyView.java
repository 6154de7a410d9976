/*
 * Single-method callback contract whose only call, hideEmpty, takes no arguments.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface EmptyView extends LifecycleBinder {
    void hideEmpty();
}
