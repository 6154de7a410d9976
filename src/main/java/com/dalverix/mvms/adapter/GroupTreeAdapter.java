package com.dalverix.mvms.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.dl7.recycler.b_2;
import com.dl7.recycler.e.c_2;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.item.CameraItem;
import com.dalverix.mvms.adapter.item.DeviceGroupItem;
import com.dalverix.mvms.adapter.item.GroupNameItem;
import com.dalverix.mvms.ui.group.GroupManagerActivity;
import com.dalverix.mvms.widget.MultiCheckBox;
import com.dalverix.mvms.widget.SwipeMenuLayout;

/**
 * Tree adapter for device groups. View type 0 is a device row, 1 a camera row under it, and 2 a
 * group header; types 0 and 1 share one layout.
 */
public class GroupTreeAdapter extends CheckableAdapter<c_2> {
    private boolean swipeMenuOpen = false;
    /**
     * Set by the swipe listener of whichever device row last opened or closed its menu. Only one
     * row is tracked, so closeSwipeMenu reaches just that row.
     */
    private int openedSwipePosition = -1;

    public GroupTreeAdapter() {
    }

    @Override
    protected void Y0() {
        X0(0, R.layout.adapter_device_node);
        X0(1, R.layout.adapter_device_node);
        X0(2, R.layout.adapter_group_node);
    }

    @Override
    protected void S(final b_2 holder, c_2 c) {
        // Any view type other than 0 or 1 is bound as a group header.
        if (holder.l() == 0) {
            bindDeviceNode(holder, c);
        } else if (holder.l() == 1) {
            bindCameraNode(holder, c);
        } else {
            bindGroupNode(holder, c);
        }
    }

    private void bindDeviceNode(final b_2 holder, c_2 c) {
        final DeviceGroupItem item = (DeviceGroupItem) c;
        // Only types 9 and 10 get the arrow and a child count in the title.
        boolean isShare = item.device.getType() == 9 ||
                item.device.getType() == 10;
        holder.d0(R.id.iv_expand_arrow, isShare);
        holder.c0(R.id.iv_node_type, true);
        holder.c0(R.id.iv_child_node, false);
        holder.c0(R.id.iv_space, true);
        // Disconnected devices keep their icon but dimmed to 30%.
        float alpha = item.device.getIsConnect()?1f:0.3f;
        holder.U(R.id.iv_node_type, alpha);
        // Type 7 maps to ipc_cloud, 8 to ipc_share and 9 to nvr_cloud. Every other value, 10
        // included, falls through to nvr_share.
        holder.W(R.id.iv_node_type, item.device.getType() == 7
                ? R.drawable.ic_device_ipc_cloud
                : item.device.getType() == 8
                ? R.drawable.ic_device_ipc_share
                : item.device.getType() == 9
                ? R.drawable.ic_device_nvr_cloud
                : R.drawable.ic_device_nvr_share);
        // For example, a type 9 device with four children reads "Name - 4". A null child list
        // reads "Name - 0" rather than throwing.
        holder.b0(R.id.tv_node_title, isShare
                ? item.device.getDevName() + " - " + (item.b() == null? 0:item.b().size())
                : item.device.getDevName());
        // node content
        if (TextUtils.isEmpty(item.device.getAddr())) {
            holder.c0(R.id.tv_node_content, false);
        } else {
            holder.c0(R.id.tv_node_content, true);
            holder.b0(R.id.tv_node_content, "Milesight Cloud: " + item.device.getRegisterCode());
        }

        holder.c0(R.id.iv_node_edit, !editMode);
        holder.N(R.id.iv_node_edit);
        ((MultiCheckBox) holder.S(R.id.iv_node_check)).setVisibility(View.GONE);

        // Reset on every bind from item.a(), using the same 90/0 values the click animates toward,
        // so a reused row starts in the right state.
        ViewCompat.q0(holder.S(R.id.iv_expand_arrow), item.a() ? 90.0F : 0.0F);

        // item click - toggle expand
        holder.Y(R.id.fl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!item.a()) {
                    ViewPropertyAnimatorCompat animAlpha = ViewCompat.animate(holder.S(R.id.iv_expand_arrow));
                    animAlpha.d(90.0F);
                    animAlpha.setInterpolator(new DecelerateInterpolator());
                    animAlpha.g(200L);
                    animAlpha.m();
                    W(holder.j());
                } else {
                    ViewPropertyAnimatorCompat animAlpha = ViewCompat.animate(holder.S(R.id.iv_expand_arrow));
                    animAlpha.d(0.0F);
                    animAlpha.setInterpolator(new DecelerateInterpolator());
                    animAlpha.g(200L);
                    animAlpha.m();
                    O(holder.j());
                }
            }
        });

        // item long click
        holder.Z(R.id.fl_item_view, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long press does nothing in edit mode or without r0(). Returning false leaves the
                // event unconsumed.
                if (r0() != null && !editMode) {
                    return r0().a(GroupTreeAdapter.this, holder.a, holder.m());
                }
                return false;
            }
        });

        // swipe menu layout
        SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.S(R.id.swipe_menu);
        // Swiping to delete is off in edit mode.
        swipeLayout.setEnable(!editMode);
        swipeLayout.setSwipeListener(new SwipeMenuLayout.SwipeListener() {

            @Override
            public void onOpenChanged(boolean open) {
                // Recorded on both open and close, so the fields reflect only the most recent
                // swipe event.
                openedSwipePosition = holder.j();
                swipeMenuOpen = open;
            }
        });
        holder.Y(R.id.fl_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteNode(holder.j());
            }
        });
    }

    /**
     * Camera rows have no edit icon, checkbox or swipe menu.
     */
    private void bindCameraNode(final b_2 holder, c_2 c) {
        CameraItem item = (CameraItem) c;
        holder.X(R.id.iv_expand_arrow);
        holder.X(R.id.iv_node_type);
        holder.c0(R.id.iv_child_node, true);
        holder.c0(R.id.iv_node_edit, false);
        holder.c0(R.id.iv_node_check, false);
        holder.W(R.id.iv_child_node, R.drawable.ic_device_camera);
        // node title
        holder.b0(R.id.tv_node_title, item.camera.getName());
        // node content
        String content = "IP: " + item.camera.getIp();
        if (!TextUtils.isEmpty(item.camera.getModel())) {
            // Gives "IP: <ip>  Model: <model>". The model part is dropped when the model is empty.
            content = content + "  Model: " + item.camera.getModel();
        }
        holder.b0(R.id.tv_node_content, content);
        SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.S(R.id.swipe_menu);
        swipeLayout.setEnable(false);
    }

    private void bindGroupNode(final b_2 holder, c_2 c) {
        final GroupNameItem item = (GroupNameItem) c;

        holder.b0(R.id.tv_node_title, item.groupName);
        // group edit
        holder.c0(R.id.iv_group_edit, item.groupId != 0 && !editMode);
        holder.N(R.id.iv_group_edit);
        // check
        final MultiCheckBox checkBox = (MultiCheckBox) holder.S(R.id.iv_node_check);
        checkBox.setVisibility(item.groupId != 0 && editMode ? View.VISIBLE : View.GONE);
        // The row's checked state comes from checkedStates, so a recycled holder does not keep the
        // previous row's tick.
        checkBox.setChecked(checkedStates.get(holder.j()));
        final boolean checked = checkedStates.get(holder.j());
        // level is 3 when checked and 1 when not. It is re-derived here and in both check paths
        // below, so it always follows the checkbox.
        item.level = checked ? 3 : 1;
        checkBox.setAutoCheckListener(new MultiCheckBox.AutoCheckListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                onItemChecked(holder.j(), isChecked);
                item.level = isChecked ? 3 : 1;
            }
        });

        ViewCompat.q0(holder.S(R.id.iv_expand_arrow), item.a() ? 90.0F : 0.0F);

        // item click - toggle expand, or toggle check in edit mode
        holder.Y(R.id.fl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!editMode) {
                    if (!item.a()) {
                        ViewPropertyAnimatorCompat animAlpha = ViewCompat.animate(holder.S(R.id.iv_expand_arrow));
                        animAlpha.d(90.0F);
                        animAlpha.setInterpolator(new DecelerateInterpolator());
                        animAlpha.g(200L);
                        animAlpha.m();
                        W(holder.j());
                    } else {
                        ViewPropertyAnimatorCompat animAlpha = ViewCompat.animate(holder.S(R.id.iv_expand_arrow));
                        animAlpha.d(0.0F);
                        animAlpha.setInterpolator(new DecelerateInterpolator());
                        animAlpha.g(200L);
                        animAlpha.m();
                        O(holder.j());
                    }
                } else {
                    // In edit mode a tap toggles the check, and only when item.expanded is true;
                    // otherwise the tap does nothing.
                    if (item.expanded) {
                        boolean check = !checkBox.isChecked();
                        checkBox.setChecked(check);
                        onItemChecked(holder.j(), check);
                        item.level = check? 3 : 1;
                    }
                }
            }
        });

        // item long click
        holder.Z(R.id.fl_item_view, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (r0() != null && !editMode) {
                    return r0().a(GroupTreeAdapter.this, holder.a, holder.m());
                }
                return false;
            }
        });

        // swipe menu layout
        SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.S(R.id.swipe_menu);
        swipeLayout.setEnable(false);
    }

    /**
     * Only device rows act; taps on any other row type are ignored. z must be a
     * GroupManagerActivity or the cast throws.
     */
    protected void deleteNode(int pos) {
        c_2 c = j0(pos);
        if (c instanceof DeviceGroupItem) {
            ((GroupManagerActivity)z).confirmDeleteDevice(((DeviceGroupItem) c).device);
        }
    }

    public void closeSwipeMenu() {
        // The flag is cleared before the lookup, so a second call is a no-op. If u0 returns null,
        // only the flag is reset.
        if (swipeMenuOpen) {
            swipeMenuOpen = false;
            SwipeMenuLayout layout = (SwipeMenuLayout) u0(openedSwipePosition, R.id.swipe_menu);
            if (layout != null) {
                layout.close();
            }
        }
    }
}
