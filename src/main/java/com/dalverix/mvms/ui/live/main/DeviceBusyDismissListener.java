/*
 * Closes the device-busy notice when its OK button is pressed. AudioStatusUiTask builds that
 * notice with cancelable(false).
 */
package com.dalverix.mvms.ui.live.main;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class DeviceBusyDismissListener implements MaterialDialog.SingleButtonCallback {
    DeviceBusyDismissListener(AudioStatusUiTask task) {
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        dialog.dismiss();
    }
}
