/*
 * Renders a tree of group rows (view type 2), device rows (type 0) and camera rows (type 1), where
 * devices and cameras share one layout. Tapping a group or device row animates its arrow and calls
 * expand or collapse at the holder's current adapter position. The inherited editMode flag
 * switches rows between browsing, with edit icons, swipe-to-delete on devices and long press, and
 * selecting, where group rows show check boxes backed by checkedItems. The device swipe listener
 * stores the last swiped row in swipeMenuOpen and openedSwipePosition for closeSwipeMenu. Delete
 * requests go to GroupManagerActivity, so the adapter's context must be that activity.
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
import com.dalverix.mvms.adapter.item.DeviceGroupItem;
import com.dalverix.mvms.adapter.item.GroupNameItem;
import com.dalverix.mvms.ui.group.GroupManagerActivity;
import com.dalverix.mvms.widget.MultiCheckBox;
import com.dalverix.mvms.widget.SwipeMenuLayout;

public class GroupTreeAdapter extends CheckableAdapter<MultiItemEntity> {
    /**
     * True while the most recently swiped device row reports its menu as open.
     */
    private boolean swipeMenuOpen = false;
    /**
     * Adapter position of the row whose swipe menu last opened or closed. It stays -1 until the
     * first swipe.
     */
    private int openedSwipePosition = -1;

    public GroupTreeAdapter() {
    }

    @Override
    protected void registerItemTypes() {
        registerItemType(0, R.layout.adapter_device_node);
        registerItemType(1, R.layout.adapter_device_node);
        registerItemType(2, R.layout.adapter_group_node);
    }

    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity c) {
        if (holder.getItemViewType() == 0) {
            bindDeviceNode(holder, c);
        } else if (holder.getItemViewType() == 1) {
            bindCameraNode(holder, c);
        } else {
            bindGroupNode(holder, c);
        }
    }

    private void bindDeviceNode(final BaseViewHolder holder, MultiItemEntity c) {
        final DeviceGroupItem item = (DeviceGroupItem) c;
        // Only types 9 and 10 get an expand arrow and a child count in the title; the other types
        // show neither.
        boolean isShare = item.device.getType() == 9 ||
                item.device.getType() == 10;
        holder.setVisible(R.id.iv_expand_arrow, isShare);
        holder.setVisibility(R.id.iv_node_type, true);
        holder.setVisibility(R.id.iv_child_node, false);
        holder.setVisibility(R.id.iv_space, true);
        float alpha = item.device.getIsConnect()?1f:0.3f;
        holder.setAlpha(R.id.iv_node_type, alpha);
        holder.setImageResource(R.id.iv_node_type, item.device.getType() == 7
                ? R.drawable.ic_device_ipc_cloud
                : item.device.getType() == 8
                ? R.drawable.ic_device_ipc_share
                : item.device.getType() == 9
                ? R.drawable.ic_device_nvr_cloud
                : R.drawable.ic_device_nvr_share);
        // For type 9 or 10, a device named Lobby with three children shows "Lobby - 3". A null
        // child list counts as 0.
        holder.setText(R.id.tv_node_title, isShare
                ? item.device.getDevName() + " - " + (item.getChildren() == null? 0:item.getChildren().size())
                : item.device.getDevName());
        // node content
        if (TextUtils.isEmpty(item.device.getRegisterCode())) {
            holder.setVisibility(R.id.tv_node_content, false);
        } else {
            holder.setVisibility(R.id.tv_node_content, true);
            holder.setText(R.id.tv_node_content, "Milesight Cloud: " + item.device.getRegisterCode());
        }

        // The edit icon appears only outside edit mode, and its click is delivered as a child
        // click.
        holder.setVisibility(R.id.iv_node_edit, !editMode);
        holder.addOnClickListener(R.id.iv_node_edit);
        ((MultiCheckBox) holder.getView(R.id.iv_node_check)).setVisibility(View.GONE);

        // Reset on every bind from item.isExpanded(), using the same 90/0 values the click animates toward,
        // so a reused row starts in the right state.
        ViewCompat.setRotation(holder.getView(R.id.iv_expand_arrow), item.isExpanded() ? 90.0F : 0.0F);

        // item click - toggle expand
        holder.setOnClickListener(R.id.fl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow rotates to 90 degrees over 200 ms, then expand runs; collapsing
                // rotates it back to 0. The position is read at click time so that rows inserted
                // above since binding do not shift the target.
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
                // Long press does nothing in edit mode or without getOnItemLongClickListener(). Returning false leaves the
                // event unconsumed.
                if (getOnItemLongClickListener() != null && !editMode) {
                    return getOnItemLongClickListener().onItemLongClick(GroupTreeAdapter.this, holder.itemView, holder.getLayoutPosition());
                }
                return false;
            }
        });

        // swipe menu layout
        SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.getView(R.id.swipe_menu);
        // Swipe-to-delete is available only outside edit mode.
        swipeLayout.setEnable(!editMode);
        swipeLayout.setSwipeListener(new SwipeMenuLayout.SwipeListener() {

            @Override
            public void onOpenChanged(boolean open) {
                // Both fields are overwritten on every open or close, so closeSwipeMenu only ever
                // targets the latest swiped row.
                openedSwipePosition = holder.getAdapterPosition();
                swipeMenuOpen = open;
            }
        });
        holder.setOnClickListener(R.id.fl_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deleteNode does not remove anything itself. It only asks the activity to confirm
                // the deletion.
                deleteNode(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Camera rows are leaves. The arrow and device icon are made invisible rather than gone, so
     * they still take up space, and a camera glyph fills the child-node slot.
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

    private void bindGroupNode(final BaseViewHolder holder, MultiItemEntity c) {
        final GroupNameItem item = (GroupNameItem) c;

        holder.setText(R.id.tv_node_title, item.groupName);
        // group edit
        holder.setVisibility(R.id.iv_group_edit, item.groupId != 0 && !editMode);
        holder.addOnClickListener(R.id.iv_group_edit);
        // check
        final MultiCheckBox checkBox = (MultiCheckBox) holder.getView(R.id.iv_node_check);
        checkBox.setVisibility(item.groupId != 0 && editMode ? View.VISIBLE : View.GONE);
        // The row's checked state comes from checkedItems, so a recycled holder does not keep the
        // previous row's tick.
        checkBox.setChecked(checkedItems.get(holder.getAdapterPosition()));
        final boolean checked = checkedItems.get(holder.getAdapterPosition());
        // level mirrors the check state, 3 when checked and 1 when not. It is rewritten on each
        // bind and on each toggle below, so it never lags behind checkedItems.
        item.level = checked ? 3 : 1;
        checkBox.setAutoCheckListener(new MultiCheckBox.AutoCheckListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                // The adapter position is read at toggle time, so checkedItems is updated for the
                // row's current index.
                onItemChecked(holder.getAdapterPosition(), isChecked);
                item.level = isChecked ? 3 : 1;
            }
        });

        ViewCompat.setRotation(holder.getView(R.id.iv_expand_arrow), item.isExpanded() ? 90.0F : 0.0F);

        // item click - toggle expand, or toggle check in edit mode
        holder.setOnClickListener(R.id.fl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!editMode) {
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
                } else {
                    // In edit mode a tap toggles the check, but only on an expanded group; on a
                    // collapsed group it does nothing. The box, checkedItems (through
                    // onItemChecked) and level change together.
                    if (item.expanded) {
                        boolean check = !checkBox.isChecked();
                        checkBox.setChecked(check);
                        onItemChecked(holder.getAdapterPosition(), check);
                        item.level = check? 3 : 1;
                    }
                }
            }
        });

        // item long click
        holder.setOnLongClickListener(R.id.fl_item_view, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // As with device rows, long press is ignored in edit mode or when no listener is
                // set.
                if (getOnItemLongClickListener() != null && !editMode) {
                    return getOnItemLongClickListener().onItemLongClick(GroupTreeAdapter.this, holder.itemView, holder.getLayoutPosition());
                }
                return false;
            }
        });

        // swipe menu layout
        SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.getView(R.id.swipe_menu);
        // Group rows never swipe, whatever the mode.
        swipeLayout.setEnable(false);
    }

    /**
     * Only DeviceGroupItem rows lead to a confirm prompt; any other item at pos is ignored. The
     * cast means mContext must be a GroupManagerActivity.
     */
    protected void deleteNode(int pos) {
        MultiItemEntity c = getItem(pos);
        if (c instanceof DeviceGroupItem) {
            ((GroupManagerActivity) mContext).confirmDeleteDevice(((DeviceGroupItem) c).device);
        }
    }

    public void closeSwipeMenu() {
        // The flag is cleared before the lookup, so a second call is a no-op. If getViewByPosition returns null,
        // only the flag is reset.
        if (swipeMenuOpen) {
            swipeMenuOpen = false;
            SwipeMenuLayout layout = (SwipeMenuLayout) getViewByPosition(openedSwipePosition, R.id.swipe_menu);
            if (layout != null) {
                layout.close();
            }
        }
    }
}
