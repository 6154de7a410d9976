/*
 * Deletes a single group once the user confirms. The popup's group is wrapped in a one-element
 * list, the same form that the batch delete in GroupManagerActivity builds. The loading dialog is
 * shown before the request so that the result callback can close it.
 */
package com.dalverix.mvms.ui.group;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.local.table.GroupInfo;
import com.dalverix.mvms.util.RequestTasks;

import java.util.ArrayList;
import java.util.List;

class GroupDeleteConfirmListener implements MaterialDialog.SingleButtonCallback {
    final GroupFuncItemClickListener funcListener;

    GroupDeleteConfirmListener(GroupFuncItemClickListener listener) {
        funcListener = listener;
    }

    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        funcListener.treeListener.activity.showLoadingDialog();
        List<GroupInfo> list = new ArrayList<>();
        list.add(funcListener.groupNode.group);
        RequestTasks.deleteGroups(funcListener.treeListener.activity, list);
    }
}
