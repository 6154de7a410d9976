/*
 * Single-method callback contract asking the implementer to reload, with no arguments.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface RefreshView extends LifecycleBinder {
    void reload();
}
