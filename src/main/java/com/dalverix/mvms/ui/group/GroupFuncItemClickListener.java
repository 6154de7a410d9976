/*
 * Handles taps in a group's action popup, which GroupTreeItemClickListener fills with two labels.
 * Details opens GroupEditActivity for the existing group, passing true. Delete asks for
 * confirmation and hands this listener to GroupDeleteConfirmListener, which reads groupNode from
 * it. Labels are matched against the same string resources that were used to build the list.
 */
package com.dalverix.mvms.ui.group;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.recycler.BaseQuickAdapter;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.item.GroupNameItem;

import java.util.List;

class GroupFuncItemClickListener implements BaseQuickAdapter.OnItemChildClickListener {
    final GroupTreeItemClickListener treeListener;
    final List funcNames;
    final GroupNameItem groupNode;

    GroupFuncItemClickListener(GroupTreeItemClickListener listener, List list, final GroupNameItem item) {
        treeListener = listener;
        funcNames = list;
        groupNode = item;
    }

    @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Unlike the device popup, this one closes on a tap on any child view, before the view id
        // is checked.
        if (treeListener.activity.funcPopup != null) {
            treeListener.activity.funcPopup.dismiss();
        }
        if (view.getId() == R.id.fl_item_view) {
            String funcName = (String) funcNames.get(position);
            if (funcName.equals(treeListener.activity.getString(R.string.details))) {
                GroupEditActivity.start(treeListener.activity, true, groupNode.group);
            } else if (funcName.equals(treeListener.activity.getString(R.string.delete))) {
                MaterialDialog.Builder alertBuilder = new MaterialDialog.Builder(treeListener.activity);
                alertBuilder.title(R.string.warning);
                alertBuilder.content(R.string.sure_to_remove_group);
                alertBuilder.cancelable(false);
                alertBuilder.negativeText(R.string.cancel);
                alertBuilder.positiveText(R.string.ok);
                alertBuilder.onPositive(new GroupDeleteConfirmListener(this));
                alertBuilder.show();
            }
        }
    }
}
