/*
 * Sends the request that takes one device out of its group once the user confirms. The device's
 * register code goes into the first array for types 7 and 9, and into the second array for every
 * other type, so one array is always empty. The group name sent is "Default". The loading dialog
 * shown first is left for the activity's result callbacks to close.
 */
package com.dalverix.mvms.ui.group;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.util.RequestTasks;

import java.util.ArrayList;
import java.util.List;

class DeviceRemoveFromGroupConfirmListener implements MaterialDialog.SingleButtonCallback {
    final DeviceFuncItemClickListener funcListener;

    DeviceRemoveFromGroupConfirmListener(DeviceFuncItemClickListener listener) {
        funcListener = listener;
    }

    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        funcListener.treeListener.activity.showLoadingDialog();

        List<String> nvrRegs = new ArrayList<>();
        List<String> ipcRegs = new ArrayList<>();
        if (funcListener.deviceNode.device.getType() == 7
                || funcListener.deviceNode.device.getType() == 9) {
            nvrRegs.add(funcListener.deviceNode.device.getRegisterCode());
        } else {
            ipcRegs.add(funcListener.deviceNode.device.getRegisterCode());
        }
        RequestTasks.editGroupDevices(funcListener.treeListener.activity, funcListener.deviceNode.device.getUserId(),
                nvrRegs.toArray(new String[nvrRegs.size()]),
                ipcRegs.toArray(new String[ipcRegs.size()]),
                "Default");
    }
}
