/*
 * Binds one row type (view type 0) of device entries into the shared device-node layout, set up
 * for picking: the expand arrow, edit icon and swipe menu are all turned off. Each row shows the
 * device icon, dimmed when the device is disconnected, plus the device name and, when one exists,
 * its register code. A check box reads its visibility and status from the DeviceSlotItem's
 * selected and type fields.
 */
package com.dalverix.mvms.adapter;

import android.text.TextUtils;
import android.view.View;

import com.dl7.recycler.BaseMultiItemQuickAdapter;
import com.dl7.recycler.BaseViewHolder;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.item.DeviceSlotItem;
import com.dalverix.mvms.widget.MultiCheckBox;
import com.dalverix.mvms.widget.SwipeMenuLayout;

public class CheckableDeviceAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public CheckableDeviceAdapter() {
    }

    @Override
    protected void registerItemTypes() {
        registerItemType(0, R.layout.adapter_device_node);
    }

    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity c) {
        if (holder.getItemViewType() == 0) {
            bindCheckableDeviceNode(holder, c);
        }
    }

    private void bindCheckableDeviceNode(final BaseViewHolder holder, MultiItemEntity c) {
        final DeviceSlotItem item = (DeviceSlotItem) c;

        holder.setVisible(R.id.iv_expand_arrow, false);
        holder.setVisibility(R.id.iv_node_type, true);
        holder.setVisibility(R.id.iv_child_node, false);
        // Connected devices draw their icon fully opaque; disconnected ones draw it at 0.3 alpha.
        float alpha = item.device.getIsConnect()?1f:0.3f;
        holder.setAlpha(R.id.iv_node_type, alpha);
        // Type 7 gives the IPC cloud icon, 8 the IPC share icon and 9 the NVR cloud icon. Any
        // other value, such as 10, falls through to the NVR share icon.
        holder.setImageResource(R.id.iv_node_type, item.device.getType() == 7
                ? R.drawable.ic_device_ipc_cloud
                : item.device.getType() == 8
                ? R.drawable.ic_device_ipc_share
                : item.device.getType() == 9
                ? R.drawable.ic_device_nvr_cloud
                : R.drawable.ic_device_nvr_share);
        holder.setText(R.id.tv_node_title, item.device.getDevName());
        // node content
        if (TextUtils.isEmpty(item.device.getRegisterCode())) {
            // TextUtils.isEmpty treats null and "" alike, so either one hides the content line
            // instead of showing a bare label.
            holder.setVisibility(R.id.tv_node_content, false);
        } else {
            holder.setVisibility(R.id.tv_node_content, true);
            holder.setText(R.id.tv_node_content, "Milesight Cloud: " + item.device.getRegisterCode());
        }
        holder.setVisibility(R.id.iv_node_edit, false);
        // Both the row click and the check-box click are registered as child clicks, so whoever
        // listens for child clicks on this adapter handles them. The adapter itself does not
        // toggle anything.
        holder.addOnClickListener(R.id.fl_item_view);

        holder.addOnClickListener(R.id.iv_node_check);
        MultiCheckBox checkBox = (MultiCheckBox) holder.getView(R.id.iv_node_check);
        checkBox.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        // Item type 3 maps to check status 3 and type 1 to status 1. Every other type, 0 for
        // example, gets status 4.
        if (item.type == 3) {
            checkBox.setCheckStatus(3);
        } else if (item.type == 1) {
            checkBox.setCheckStatus(1);
        } else {
            checkBox.setCheckStatus(4);
        }

        // swipe menu layout
        SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.getView(R.id.swipe_menu);
        // The swipe menu is switched off on every bind, so a recycled row can never be swiped open
        // here.
        swipeLayout.setEnable(false);
    }
}
