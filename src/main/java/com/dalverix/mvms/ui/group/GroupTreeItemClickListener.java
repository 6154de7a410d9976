/*
 * Opens the action popup for a tree row. A tap on a group's edit icon offers two actions. A tap on
 * a device's edit icon offers a list that depends on the device type and on whether the device
 * sits under the Default node. In both cases a fresh FunctionMenuAdapter and popup are stored on
 * the activity and the window is dimmed. A click listener that receives this object acts on the
 * chosen label, and a dismiss listener undoes the dimming.
 */
package com.dalverix.mvms.ui.group;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dl7.recycler.BaseQuickAdapter;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.FunctionMenuAdapter;
import com.dalverix.mvms.adapter.item.DeviceGroupItem;
import com.dalverix.mvms.adapter.item.GroupNameItem;
import com.dalverix.mvms.util.CommonUtils;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

class GroupTreeItemClickListener implements BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Every popup and confirmation listener reaches the activity through this field.
     */
    final GroupManagerActivity activity;

    GroupTreeItemClickListener(GroupManagerActivity activity) {
        this.activity = activity;
    }

    @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.iv_group_edit) {
            // A null item at this position ends the handler before any popup is built.
            final GroupNameItem item = (GroupNameItem) adapter.getItem(position);
            if (item == null) return;
            final List<String> funcNames = new ArrayList<>();
            funcNames.add(activity.getString(R.string.details));
            funcNames.add(activity.getString(R.string.delete));

            // Each tap inflates a new popup layout and adapter, so nothing from a previous popup
            // is reused.
            View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_func_list_pop, null);
            RecyclerView rvList = layout.findViewById(R.id.rv_func_list);
            TextView tvName = layout.findViewById(R.id.tv_name);
            tvName.setText(item.group.getGroupName());
            activity.funcListAdapter = new FunctionMenuAdapter(R.layout.adapter_func_list);
            activity.funcListAdapter.bindToRecyclerView(rvList);
            // The click listener is set before the labels are loaded; it keeps funcNames and the
            // group node for the chosen action.
            activity.funcListAdapter.setOnItemChildClickListener(new GroupFuncItemClickListener(this, funcNames, item));
            RecyclerViewHelper.initRecyclerViewV(activity, rvList, true, activity.funcListAdapter);
            activity.funcListAdapter.setNewData(funcNames);

            // Height grows by 45 per entry plus 52 before DensityUtil.dp2px is applied: 2 entries give 142,
            // and 6 entries give 322.
            activity.funcPopup = new PopupWindow(layout, activity.getResources().getDisplayMetrics().widthPixels, DensityUtil.dp2px(funcNames.size() * 45 + 50 + 2));
            // Dimming uses both alpha 0.6 and FLAG_DIM_BEHIND; GroupPopupDismissListener undoes
            // both when the popup closes.
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 0.6f;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            activity.getWindow().setAttributes(lp);

            activity.funcPopup.setTouchable(true);
            activity.funcPopup.setFocusable(true);
            // On older platform versions a PopupWindow closes on an outside touch only when it has
            // a background, hence the empty BitmapDrawable.
            activity.funcPopup.setBackgroundDrawable(new BitmapDrawable());
            activity.funcPopup.setOutsideTouchable(true);
            // From Android N the popup drops from the decor view with no offset; before N it sits
            // at the bottom, centred and raised by the navigation bar height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                activity.funcPopup.showAsDropDown(activity.getWindow().getDecorView(), 0, 0);
            else
                activity.funcPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, CommonUtils.getNavigationBarHeight(activity));
            activity.funcPopup.update();

            // Set after showing; the popup can be closed by an outside touch, by Back, or by the
            // action listener before it acts.
            activity.funcPopup.setOnDismissListener(new GroupPopupDismissListener(this));
        } else if (view.getId() == R.id.iv_node_edit) {

            // A null item ends the handler, as with groups.
            final DeviceGroupItem item = (DeviceGroupItem) adapter.getItem(position);
            if (item == null) return;
            // The flag becomes true only when the Default node's children contain the tapped item;
            // Remove from group is then left out of the list.
            boolean isDefaultDevice = false;
            for (MultiItemEntity groupItem : activity.treeAdapter.getData()) {
                if (groupItem instanceof GroupNameItem) {
                    final GroupNameItem nameItem = (GroupNameItem) groupItem;
                    if (nameItem.getChildren() != null && nameItem.getChildren().contains(item)) {
                        if (nameItem.groupName.equals(activity.getString(R.string.ms_default))) {
                            isDefaultDevice = true;
                            break;
                        }
                    }
                }
            }
            final List<String> funcNames = new ArrayList<>();
            // Type 7 gets Play, Edit, Share and Delete; type 8 gets the same without Share; type 9
            // adds Speed test after Share; type 10 has Speed test but no Share. Remove from group
            // is appended last outside Default. Any other type gets an empty list and a popup
            // sized for 0 entries, dp2px(52).
            if (item.device.getType() == 7) {
                funcNames.add(activity.getString(R.string.channel_play));
                funcNames.add(activity.getString(R.string.edit));
                funcNames.add(activity.getString(R.string.share));
                funcNames.add(activity.getString(R.string.delete));
                if (!isDefaultDevice) {
                    funcNames.add(activity.getString(R.string.remove_from_group));
                }
            } else if (item.device.getType() == 8) {
                funcNames.add(activity.getString(R.string.channel_play));
                funcNames.add(activity.getString(R.string.edit));
                funcNames.add(activity.getString(R.string.delete));
                if (!isDefaultDevice) {
                    funcNames.add(activity.getString(R.string.remove_from_group));
                }
            } else if (item.device.getType() == 9) {
                funcNames.add(activity.getString(R.string.channel_play));
                funcNames.add(activity.getString(R.string.edit));
                funcNames.add(activity.getString(R.string.share));
                funcNames.add(activity.getString(R.string.speed_test));
                funcNames.add(activity.getString(R.string.delete));
                if (!isDefaultDevice) {
                    funcNames.add(activity.getString(R.string.remove_from_group));
                }
            } else if (item.device.getType() == 10) {
                funcNames.add(activity.getString(R.string.channel_play));
                funcNames.add(activity.getString(R.string.edit));
                funcNames.add(activity.getString(R.string.speed_test));
                funcNames.add(activity.getString(R.string.delete));
                if (!isDefaultDevice) {
                    funcNames.add(activity.getString(R.string.remove_from_group));
                }
            }

            View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_func_list_pop, null);
            RecyclerView rvList = layout.findViewById(R.id.rv_func_list);
            TextView tvName = layout.findViewById(R.id.tv_name);
            tvName.setText(item.device.getDevName());

            activity.funcListAdapter = new FunctionMenuAdapter(R.layout.adapter_func_list);
            activity.funcListAdapter.bindToRecyclerView(rvList);
            // DeviceFuncItemClickListener matches by label text, so a label added here also needs
            // a branch there, or tapping it only closes the popup.
            activity.funcListAdapter.setOnItemChildClickListener(new DeviceFuncItemClickListener(this, funcNames, item));
            RecyclerViewHelper.initRecyclerViewV(activity, rvList, true, activity.funcListAdapter);
            activity.funcListAdapter.setNewData(funcNames);

            // Same height formula as the group popup: type 8 under Default has 3 entries, giving 3
            // * 45 + 52 = 187 before conversion.
            activity.funcPopup = new PopupWindow(layout, activity.getResources().getDisplayMetrics().widthPixels, DensityUtil.dp2px(funcNames.size() * 45 + 50 + 2));
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 0.6f;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            activity.getWindow().setAttributes(lp);

            activity.funcPopup.setTouchable(true);
            activity.funcPopup.setFocusable(true);
            activity.funcPopup.setBackgroundDrawable(new BitmapDrawable());
            activity.funcPopup.setOutsideTouchable(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                activity.funcPopup.showAsDropDown(activity.getWindow().getDecorView(), 0, 0);
            else
                activity.funcPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, CommonUtils.getNavigationBarHeight(activity));
            activity.funcPopup.update();

            // The device variant of the dismiss listener clears the same alpha and dim flag.
            activity.funcPopup.setOnDismissListener(new DevicePopupDismissListener(this));
        }
    }
}
