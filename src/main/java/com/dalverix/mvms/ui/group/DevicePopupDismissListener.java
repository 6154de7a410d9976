/*
 * Undoes the dimming that GroupTreeItemClickListener applies when it opens a device popup; the
 * edited layout parameters take effect only when they are written back with setAttributes.
 */
package com.dalverix.mvms.ui.group;

import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Sets window alpha back to 1 when a device popup closes. FLAG_DIM_BEHIND is cleared.
 */
class DevicePopupDismissListener implements PopupWindow.OnDismissListener {
    final GroupTreeItemClickListener treeListener;

    DevicePopupDismissListener(GroupTreeItemClickListener listener) {
        treeListener = listener;
    }

    @Override public void onDismiss() {
        WindowManager.LayoutParams lp = treeListener.activity.getWindow().getAttributes();
        lp.alpha = 1;
        treeListener.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        treeListener.activity.getWindow().setAttributes(lp);
    }
}
