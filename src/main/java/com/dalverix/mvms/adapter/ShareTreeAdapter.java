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
import com.dalverix.mvms.adapter.item.SectionTitleItem;
import com.dalverix.mvms.adapter.item.ShareItem;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.ui.sharing.ShareManagerActivity;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.widget.MultiCheckBox;
import com.dalverix.mvms.widget.SwipeMenuLayout;

/**
 * Tree of shared devices. View types follow GroupTreeAdapter: 0 device, 1 camera and 2 section
 * header, with 0 and 1 sharing one layout.
 */
public class ShareTreeAdapter extends CheckableAdapter<c_2> {
    private boolean swipeMenuOpen;
    private int openedSwipePosition;

    @Override
    protected void Y0() {
        X0(0, R.layout.adapter_device_node);
        X0(1, R.layout.adapter_device_node);
        X0(2, R.layout.adapter_group_node);
    }

    @Override
    protected void S(final b_2 holder, c_2 c) {
        if (holder.l() == 0) {
            bindSharedDeviceNode(holder, c);
        } else if (holder.l() == 1) {
            bindCameraNode(holder, c);
        } else {
            bindShareGroupNode(holder, c);
        }
    }

    private void bindSharedDeviceNode(final b_2 holder, c_2 c) {
        final ShareItem item = (ShareItem) c;
        // The share's code must match a stored device, because the result is used directly.
        Device device = DeviceMagDao.getDevice(item.shareDevice.getRegistCode());
        // Only types 9 and 10 get the arrow and the " - <count>" suffix. A null child list counts
        // as 0.
        boolean isNVR = device.getType() == 9 ||
                device.getType() == 10;
        holder.d0(R.id.iv_expand_arrow, isNVR);
        holder.c0(R.id.iv_node_type, true);
        holder.c0(R.id.iv_child_node, false);
        holder.c0(R.id.iv_space, true);
        // Offline devices are dimmed to 30%.
        float alpha = device.getIsConnect()?1f:0.3f;
        holder.U(R.id.iv_node_type, alpha);
        // 7 maps to ipc_cloud, 8 to ipc_share, 9 to nvr_cloud, and everything else to nvr_share.
        holder.W(R.id.iv_node_type, device.getType() == 7
                ? R.drawable.ic_device_ipc_cloud
                : device.getType() == 8
                ? R.drawable.ic_device_ipc_share
                : device.getType() == 9
                ? R.drawable.ic_device_nvr_cloud
                : R.drawable.ic_device_nvr_share);
        holder.b0(R.id.tv_node_title, isNVR
                ? device.getDevName() + " - " + (item.b() == null? 0:item.b().size())
                : device.getDevName());
        // node content
        if (TextUtils.isEmpty(device.getAddr())) {
            holder.c0(R.id.tv_node_content, false);
        } else {
            holder.c0(R.id.tv_node_content, true);
            holder.b0(R.id.tv_node_content, "Milesight Cloud: " + device.getRegisterCode());
        }

        holder.c0(R.id.iv_node_edit, !editMode);
        holder.N(R.id.iv_node_edit);

        // check
        MultiCheckBox cbCheck = (MultiCheckBox) holder.S(R.id.iv_node_check);
        // Unlike group rows, every shared device shows a checkbox in edit mode.
        cbCheck.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Restored from checkedStates on each bind so a reused holder does not carry over another
        // row's state.
        cbCheck.setChecked(checkedStates.get(holder.j()));
        cbCheck.setAutoCheckListener(new MultiCheckBox.AutoCheckListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                onItemChecked(holder.j(), isChecked);
            }
        });

        // Set on every bind with the same 90/0 values the click animates toward.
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
                // Ignored in edit mode or without r0(). Returning false leaves the long press
                // unconsumed.
                if (r0() != null && !editMode) {
                    return r0().a(ShareTreeAdapter.this, holder.a, holder.m());
                }
                return false;
            }
        });

        // swipe menu layout
        SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.S(R.id.swipe_menu);
        // Swipe to delete is disabled while editing.
        swipeLayout.setEnable(!editMode);
        swipeLayout.setSwipeListener(new SwipeMenuLayout.SwipeListener() {

            @Override
            public void onOpenChanged(boolean open) {
                // Written on both open and close, so only the last swiped row is tracked.
                openedSwipePosition = holder.j();
                swipeMenuOpen = open;
            }
        });
        holder.Y(R.id.fl_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logInfo(z, "delete one");
                deleteNode(holder.j());
            }
        });
    }

    /**
     * Camera rows never show the edit icon, checkbox or swipe menu.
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
            // The model is appended only when non-empty.
            content = content + "  Model: " + item.camera.getModel();
        }
        holder.b0(R.id.tv_node_content, content);
        SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.S(R.id.swipe_menu);
        swipeLayout.setEnable(false);
    }

    private void bindShareGroupNode(final b_2 holder, c_2 c) {
        final SectionTitleItem item = (SectionTitleItem) c;
        holder.b0(R.id.tv_node_title, item.title);
        // group edit
        holder.c0(R.id.iv_group_edit, item.position == 1);
        holder.N(R.id.iv_group_edit);
        // check
        MultiCheckBox checkBox = (MultiCheckBox) holder.S(R.id.iv_node_check);
        checkBox.setVisibility(item.position == 2 ? View.VISIBLE : View.GONE);
        checkBox.setChecked(checkedStates.get(holder.j()));
        checkBox.setAutoCheckListener(new MultiCheckBox.AutoCheckListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                onItemChecked(holder.j(), isChecked);
            }
        });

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

        // swipe menu layout
        SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.S(R.id.swipe_menu);
        swipeLayout.setEnable(false);
    }

    protected void deleteNode(int pos) {
        c_2 c = j0(pos);
        // Only share rows are deletable. z must be a ShareManagerActivity or the cast throws.
        if (c instanceof ShareItem) {
            ((ShareManagerActivity)z).showDeleteConfirm(((ShareItem) c).shareDevice);
        }
    }
}
