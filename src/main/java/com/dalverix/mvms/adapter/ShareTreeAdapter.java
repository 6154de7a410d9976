/*
 * Renders a sharing tree with the same layouts as the group tree: section titles (type 2), shared
 * device rows (type 0) and camera rows (type 1). Each shared device row looks up its Device
 * through DeviceMagDao by the share's register code, and takes the icon, name and code from that
 * record. Group and device rows toggle expand or collapse behind an animated arrow. editMode
 * trades edit icons and swipe-to-delete for check boxes whose state lives in checkedItems.
 * Deletion is passed to ShareManagerActivity, which must be the adapter's context.
 */
package com.dalverix.mvms.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.dl7.recycler.BaseViewHolder;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.item.CameraItem;
import com.dalverix.mvms.adapter.item.SectionTitleItem;
import com.dalverix.mvms.adapter.item.ShareItem;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.ui.sharing.ShareManagerActivity;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.widget.MultiCheckBox;
import com.dalverix.mvms.widget.SwipeMenuLayout;

public class ShareTreeAdapter extends CheckableAdapter<MultiItemEntity> {
    /**
     * Written by the device-row swipe listener with the last swiped row's open state.
     */
    private boolean swipeMenuOpen;
    /**
     * Adapter position paired with swipeMenuOpen. It starts at Java's default of 0 until the first
     * swipe.
     */
    private int openedSwipePosition;

    @Override
    protected void registerItemTypes() {
        registerItemType(0, R.layout.adapter_device_node);
        registerItemType(1, R.layout.adapter_device_node);
        registerItemType(2, R.layout.adapter_group_node);
    }

    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity c) {
        if (holder.getItemViewType() == 0) {
            bindSharedDeviceNode(holder, c);
        } else if (holder.getItemViewType() == 1) {
            bindCameraNode(holder, c);
        } else {
            bindShareGroupNode(holder, c);
        }
    }

    private void bindSharedDeviceNode(final BaseViewHolder holder, MultiItemEntity c) {
        final ShareItem item = (ShareItem) c;
        // The device record is fetched on every bind, so what is shown is whatever DeviceMagDao
        // returns at bind time for this register code.
        Device device = DeviceMagDao.getDevice(item.shareDevice.getRegistCode());
        // Types 9 and 10 get an expand arrow and a child count, for example "Hall - 2". Other
        // types show the plain name.
        boolean isNVR = device.getType() == 9 ||
                device.getType() == 10;
        holder.setVisible(R.id.iv_expand_arrow, isNVR);
        holder.setVisibility(R.id.iv_node_type, true);
        holder.setVisibility(R.id.iv_child_node, false);
        holder.setVisibility(R.id.iv_space, true);
        float alpha = device.getIsConnect()?1f:0.3f;
        holder.setAlpha(R.id.iv_node_type, alpha);
        holder.setImageResource(R.id.iv_node_type, device.getType() == 7
                ? R.drawable.ic_device_ipc_cloud
                : device.getType() == 8
                ? R.drawable.ic_device_ipc_share
                : device.getType() == 9
                ? R.drawable.ic_device_nvr_cloud
                : R.drawable.ic_device_nvr_share);
        holder.setText(R.id.tv_node_title, isNVR
                ? device.getDevName() + " - " + (item.getChildren() == null? 0:item.getChildren().size())
                : device.getDevName());
        // node content
        if (TextUtils.isEmpty(device.getRegisterCode())) {
            holder.setVisibility(R.id.tv_node_content, false);
        } else {
            holder.setVisibility(R.id.tv_node_content, true);
            holder.setText(R.id.tv_node_content, "Milesight Cloud: " + device.getRegisterCode());
        }

        holder.setVisibility(R.id.iv_node_edit, !editMode);
        holder.addOnClickListener(R.id.iv_node_edit);

        // check
        MultiCheckBox cbCheck = (MultiCheckBox) holder.getView(R.id.iv_node_check);
        // Unlike the group tree, every shared device row shows its check box in edit mode.
        cbCheck.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Restored from checkedItems on each bind so a reused holder does not carry over another
        // row's state.
        cbCheck.setChecked(checkedItems.get(holder.getAdapterPosition()));
        cbCheck.setAutoCheckListener(new MultiCheckBox.AutoCheckListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                // The position is read when the box changes, not when it was bound.
                onItemChecked(holder.getAdapterPosition(), isChecked);
            }
        });

        // The arrow angle is reset from the expanded state so a reused holder does not keep
        // another row's angle.
        ViewCompat.setRotation(holder.getView(R.id.iv_expand_arrow), item.isExpanded() ? 90.0F : 0.0F);

        // item click - toggle expand
        holder.setOnClickListener(R.id.fl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap animates the arrow to 90 or 0 degrees over 200 ms, then expands or
                // collapses the row at its current position.
                if (!item.isExpanded()) {
                    ViewPropertyAnimatorCompat animAlpha = ViewCompat.animate(holder.getView(R.id.iv_expand_arrow));
                    animAlpha.rotation(90.0F);
                    animAlpha.setInterpolator(new DecelerateInterpolator());
                    animAlpha.setDuration(200L);
                    animAlpha.start();
                    expand(holder.getAdapterPosition());
                } else {
                    ViewPropertyAnimatorCompat animAlpha = ViewCompat.animate(holder.getView(R.id.iv_expand_arrow));
                    animAlpha.rotation(0.0F);
                    animAlpha.setInterpolator(new DecelerateInterpolator());
                    animAlpha.setDuration(200L);
                    animAlpha.start();
                    collapse(holder.getAdapterPosition());
                }
            }
        });

        // item long click
        holder.setOnLongClickListener(R.id.fl_item_view, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Ignored in edit mode or without getOnItemLongClickListener(). Returning false leaves the long press
                // unconsumed.
                if (getOnItemLongClickListener() != null && !editMode) {
                    return getOnItemLongClickListener().onItemLongClick(ShareTreeAdapter.this, holder.itemView, holder.getLayoutPosition());
                }
                return false;
            }
        });

        // swipe menu layout
        SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.getView(R.id.swipe_menu);
        // Swiping a device row open is allowed only outside edit mode.
        swipeLayout.setEnable(!editMode);
        swipeLayout.setSwipeListener(new SwipeMenuLayout.SwipeListener() {

            @Override
            public void onOpenChanged(boolean open) {
                // Every open or close overwrites both fields with this row's values.
                openedSwipePosition = holder.getAdapterPosition();
                swipeMenuOpen = open;
            }
        });
        holder.setOnClickListener(R.id.fl_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is logged first, then deleteNode asks the activity to confirm.
                AppUtils.logInfo(mContext, "delete one");
                deleteNode(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Same leaf layout as in the group tree: invisible arrow and device icon, a camera glyph, and
     * no edit, check or swipe.
     */
    private void bindCameraNode(final BaseViewHolder holder, MultiItemEntity c) {
        CameraItem item = (CameraItem) c;
        holder.setInvisible(R.id.iv_expand_arrow);
        holder.setInvisible(R.id.iv_node_type);
        holder.setVisibility(R.id.iv_child_node, true);
        holder.setVisibility(R.id.iv_node_edit, false);
        holder.setVisibility(R.id.iv_node_check, false);
        holder.setImageResource(R.id.iv_child_node, R.drawable.ic_device_camera);
        // node title
        holder.setText(R.id.tv_node_title, item.camera.getName());
        // node content
        String content = "IP: " + item.camera.getIp();
        if (!TextUtils.isEmpty(item.camera.getModel())) {
            content = content + "  Model: " + item.camera.getModel();
        }
        holder.setText(R.id.tv_node_content, content);
        SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.getView(R.id.swipe_menu);
        swipeLayout.setEnable(false);
    }

    private void bindShareGroupNode(final BaseViewHolder holder, MultiItemEntity c) {
        final SectionTitleItem item = (SectionTitleItem) c;
        holder.setText(R.id.tv_node_title, item.title);
        // group edit
        holder.setVisibility(R.id.iv_group_edit, item.position == 1);
        holder.addOnClickListener(R.id.iv_group_edit);
        // check
        MultiCheckBox checkBox = (MultiCheckBox) holder.getView(R.id.iv_node_check);
        checkBox.setVisibility(item.position == 2 ? View.VISIBLE : View.GONE);
        checkBox.setChecked(checkedItems.get(holder.getAdapterPosition()));
        checkBox.setAutoCheckListener(new MultiCheckBox.AutoCheckListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                onItemChecked(holder.getAdapterPosition(), isChecked);
            }
        });

        // The expand arrow angle is restored from the section's expanded state; 90 degrees means
        // expanded.
        ViewCompat.setRotation(holder.getView(R.id.iv_expand_arrow), item.isExpanded() ? 90.0F : 0.0F);

        // item click - toggle expand
        holder.setOnClickListener(R.id.fl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!item.isExpanded()) {
                    ViewPropertyAnimatorCompat animAlpha = ViewCompat.animate(holder.getView(R.id.iv_expand_arrow));
                    animAlpha.rotation(90.0F);
                    animAlpha.setInterpolator(new DecelerateInterpolator());
                    animAlpha.setDuration(200L);
                    animAlpha.start();
                    expand(holder.getAdapterPosition());
                } else {
                    ViewPropertyAnimatorCompat animAlpha = ViewCompat.animate(holder.getView(R.id.iv_expand_arrow));
                    animAlpha.rotation(0.0F);
                    animAlpha.setInterpolator(new DecelerateInterpolator());
                    animAlpha.setDuration(200L);
                    animAlpha.start();
                    collapse(holder.getAdapterPosition());
                }
            }
        });

        // swipe menu layout
        SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.getView(R.id.swipe_menu);
        // Section rows never swipe, and no long-click listener is set on them.
        swipeLayout.setEnable(false);
    }

    /**
     * Only ShareItem rows reach the confirm dialog; any other item at pos is ignored. The cast
     * requires mContext to be a ShareManagerActivity.
     */
    protected void deleteNode(int pos) {
        MultiItemEntity c = getItem(pos);
        if (c instanceof ShareItem) {
            ((ShareManagerActivity) mContext).showDeleteConfirm(((ShareItem) c).shareDevice);
        }
    }
}
