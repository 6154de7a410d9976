/*
 * Runs after the user confirms the speed-test warning. It logs the action and asks the activity to
 * start the test for the tapped device, which also flags the activity so that a later failure
 * shows the speed-test message.
 */
package com.dalverix.mvms.ui.group;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.util.AppUtils;

class DeviceSpeedTestConfirmListener implements MaterialDialog.SingleButtonCallback {
    final DeviceFuncItemClickListener funcListener;

    DeviceSpeedTestConfirmListener(DeviceFuncItemClickListener listener) {
        funcListener = listener;
    }

    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        AppUtils.logInfo(funcListener.treeListener.activity, "speed test");
        funcListener.treeListener.activity.startSpeedTest(funcListener.deviceNode.device);
    }
}
