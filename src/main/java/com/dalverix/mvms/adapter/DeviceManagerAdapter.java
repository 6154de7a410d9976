/*
 * Binds the device management list on top of CheckableAdapter. Type 0 rows are DeviceGroupItem
 * devices, and other rows are CameraItem children shown under an expanded device. Outside edit
 * mode, a device row expands or collapses with an animated arrow, can be long-pressed, and swipes
 * open to a delete action that hands the device to DeviceManagerActivity for confirmation. In edit
 * mode, the row instead toggles a checkbox tracked in checkedItems and in the device's level
 * field. editMode and checkedItems are read during binding, so a change to editMode shows only
 * once the rows are rebound.
 */
package com.dalverix.mvms.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.dl7.recycler.BaseViewHolder;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.item.CameraItem;
import com.dalverix.mvms.adapter.item.DeviceGroupItem;
import com.dalverix.mvms.ui.manager.device.DeviceManagerActivity;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.widget.MultiCheckBox;
import com.dalverix.mvms.widget.SwipeMenuLayout;

/** 
 * @Description: device node adapter
 */
public class DeviceManagerAdapter extends CheckableAdapter<MultiItemEntity>{

    /**
     * Set by device rows' swipe listeners and read by closeSwipeMenu; swipedPosition stays -1
     * until a swipe is reported.
     */
    private boolean swipeOpen = false;
    private int swipedPosition = -1;

    
    @Override
    protected void registerItemTypes() {
        // Both types share one layout; the bind methods show or hide views to fit each kind.
        registerItemType(0, R.layout.adapter_device_node);
        registerItemType(1, R.layout.adapter_device_node);
    }

    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity item) {
        if (holder.getItemViewType() == 0) {
            bindDeviceNode(holder, item);
        } else {
            bindChildNode(holder, item);
        }

    }

    /**
     * bind child node
     * @param holder view holder
     * @param item device item, @see CameraItem
     */
    private void bindChildNode(BaseViewHolder holder, MultiItemEntity item) {

        // Camera rows hide the arrow, type icon, edit and check views, and the swipe menu is
        // disabled below, so a child cannot be checked or deleted from its row.
        final CameraItem cameraItem = (CameraItem) item;
        holder.setInvisible(R.id.iv_expand_arrow);
        holder.setInvisible(R.id.iv_node_type);
        holder.setVisibility(R.id.iv_child_node, true);
        holder.setVisibility(R.id.iv_node_edit, false);
        holder.setVisibility(R.id.iv_node_check, false);
        holder.setImageResource(R.id.iv_child_node, R.drawable.ic_device_camera);
        holder.setText(R.id.tv_node_title, cameraItem.camera.getName());
        // The model is appended only when it is non-empty. Example: a camera with no model shows
        // just "IP: " plus its address.
        holder.setText(R.id.tv_node_content, "IP: " + cameraItem.camera.getIp()
                + (!TextUtils.isEmpty(cameraItem.camera.getModel()) ?
                "  Model: " + cameraItem.camera.getModel() : ""));
        SwipeMenuLayout swipeMenuLayout = holder.getView(R.id.swipe_menu);
        swipeMenuLayout.setEnable(false);

    }

    /**
     * bind the device node
     * @param holder view holder
     * @param item device item, @see DeviceGroupItem
     */
    private void bindDeviceNode(final BaseViewHolder holder, MultiItemEntity item) {

        final DeviceGroupItem deviceItem = (DeviceGroupItem) item;

        // The type codes fall into overlapping sets: 4 is both isNvr and isMac, 6 is both isNvr
        // and isByDns, and 9 and 10 are both isNvr and isCloud.
        boolean isNvr = deviceItem.device.getType() == 3
                || deviceItem.device.getType() == 4
                || deviceItem.device.getType() == 6
                || deviceItem.device.getType() == 9
                || deviceItem.device.getType() == 10;
        boolean isMac = deviceItem.device.getType() == 2
                || deviceItem.device.getType() == 4;
        boolean isByDns = deviceItem.device.getType() == 5 ||
                deviceItem.device.getType() == 6;
        boolean isCloud = deviceItem.device.getType() == 7 ||
                deviceItem.device.getType() == 8 ||
                deviceItem.device.getType() == 9 ||
                deviceItem.device.getType() == 10;

        // Only isNvr devices show the expand arrow.
        holder.setVisible(R.id.iv_expand_arrow, isNvr);
        holder.setVisibility(R.id.iv_node_type, true);
        holder.setVisibility(R.id.iv_child_node, false);
        // Disconnected devices draw their icon at 30% opacity.
        holder.setAlpha(R.id.iv_node_type, deviceItem.device.getIsConnect() ? 1f : 0.3f);
        // Codes 7 to 10 get their own icons first; the rest use the NVR icon when isNvr is true,
        // otherwise the camera icon.
        holder.setImageResource(R.id.iv_node_type, deviceItem.device.getType() == 7 ?
                R.drawable.ic_device_ipc_cloud :
                deviceItem.device.getType() == 8 ?
                        R.drawable.ic_device_ipc_share :
                        deviceItem.device.getType() == 9 ?
                                R.drawable.ic_device_nvr_cloud :
                                deviceItem.device.getType() == 10 ?
                                        R.drawable.ic_device_nvr_share :
                                        isNvr ? R.drawable.ic_device_nvr : R.drawable.ic_device_camera);
        // NVR titles add the child count, or 0 when getChildren() is null. Example: an NVR named
        // Door with 4 cameras reads "Door - 4".
        holder.setText(R.id.tv_node_title, isNvr ? deviceItem.device.getDevName() + " - " +
                (deviceItem.getChildren() == null ? 0 : deviceItem.getChildren().size()) :
                deviceItem.device.getDevName());

        // An empty or null address hides the content line before any type check, even for cloud
        // types whose line would show the register code instead.
        if (TextUtils.isEmpty(deviceItem.device.getAddr())) {
            holder.setVisibility(R.id.tv_node_content, false);
        } else if (isCloud) {
            holder.setVisibility(R.id.tv_node_content, true);
            holder.setText(R.id.tv_node_content, "Milesight Cloud: " + deviceItem.device.getRegisterCode());
        } else if (isByDns) {
            holder.setVisibility(R.id.tv_node_content, true);
            holder.setText(R.id.tv_node_content, "DDNS: " + DalverixApplication.getAppContext().getString(R.string.ddns_address_prefix)
                    + deviceItem.device.getAddr());
        } else {
            holder.setVisibility(R.id.tv_node_content, true);
            // Any type not matched above falls to the MAC or IP line; types 2 and 4 format the
            // address as a MAC.
            holder.setText(R.id.tv_node_content, isMac ? "MAC: " + CommonUtils.formatMacAddress(deviceItem.device.getAddr()) : "IP: " + deviceItem.device.getAddr());
        }

        //bind the edit view
        holder.setVisibility(R.id.iv_node_edit, !editMode);
        holder.addOnClickListener(R.id.iv_node_edit);

        final MultiCheckBox checkBox = holder.getView(R.id.iv_node_check);
        // The checkbox is shown only in edit mode.
        checkBox.setVisibility(!editMode ? View.GONE : View.VISIBLE);
        // checkedItems is keyed by holder.getAdapterPosition(); level mirrors it, 3 when checked and 1 otherwise,
        // and every check path below keeps the two in step.
        checkBox.setChecked(checkedItems.get(holder.getAdapterPosition()));
        deviceItem.level = checkedItems.get(holder.getAdapterPosition()) ? 3 : 1;
        checkBox.setAutoCheckListener(new MultiCheckBox.AutoCheckListener() {
            @Override
            public void onCheckedChanged(View view, boolean isAutoCheck) {
                onItemChecked(holder.getAdapterPosition(), isAutoCheck);
                deviceItem.level = isAutoCheck ? 3 : 1;
            }
        });

        // Rotation is reset on every bind so a reused view matches isExpanded(): 90 when true, 0 otherwise,
        // the same angles the click animations end at.
        ViewCompat.setRotation(holder.getView(R.id.iv_expand_arrow),
                deviceItem.isExpanded() ? 90 : 0);
        holder.setOnClickListener(R.id.fl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside edit mode a click animates the arrow for 200 ms and then calls collapse or expand;
                // in edit mode it flips the checkbox instead.
                if (!editMode) {
                    if (deviceItem.isExpanded()) {
                        // collapse is called right after start(), so the list change and the 200
                        // ms rotation back to 0 run together.
                        ViewPropertyAnimatorCompat v1 = androidx.core.view.ViewCompat.animate(holder.getView(R.id.iv_expand_arrow));
                        v1.rotation(0);
                        v1.setInterpolator(new DecelerateInterpolator());
                        v1.setDuration(200);
                        v1.start();
                        collapse(holder.getAdapterPosition());
                    } else {
                        ViewPropertyAnimatorCompat v1 = androidx.core.view.ViewCompat.animate(holder.getView(R.id.iv_expand_arrow));
                        v1.rotation(90);
                        v1.setInterpolator(new DecelerateInterpolator());
                        v1.setDuration(200);
                        v1.start();
                        expand(holder.getAdapterPosition());
                    }
                } else {
                    // Flips from the checkbox's current state, then records it through the same
                    // onItemChecked call the checkbox's own listener uses.
                    boolean checked = !checkBox.isChecked();
                    checkBox.setChecked(checked);
                    onItemChecked(holder.getAdapterPosition(), checked);
                    deviceItem.level = checked ? 3 : 1;
                }
            }
        });
        holder.setOnLongClickListener(R.id.fl_item_view, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false, leaving the long click unconsumed, when getOnItemLongClickListener() is null or edit mode
                // is on.
                if (getOnItemLongClickListener() != null && !editMode) {
                    // Passes getLayoutPosition rather than the getAdapterPosition used by the
                    // other handlers.
                    return getOnItemLongClickListener().onItemLongClick(DeviceManagerAdapter.this, holder.itemView, holder.getLayoutPosition());
                }else{
                    return false;
                }
            }
        });


        SwipeMenuLayout swipeMenuLayout = holder.getView(R.id.swipe_menu);
        // Swiping is disabled in edit mode, so deletion is only reachable outside it.
        swipeMenuLayout.setEnable(!editMode);
        swipeMenuLayout.setSwipeListener(new SwipeMenuLayout.SwipeListener() {
            @Override
            public void onOpenChanged(boolean isOpen) {
                // The position is captured when the swipe changes, so closeSwipeMenu can find this
                // row later.
                swipedPosition = holder.getAdapterPosition();
                swipeOpen = isOpen;
            }
        });
        holder.setOnClickListener(R.id.fl_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current adapter position is resolved at tap time and checked for type in
                // confirmDeleteDevice.
                confirmDeleteDevice(holder.getAdapterPosition());
            }
        });

    }

    /**
     * delete the device node
     * @param position the index in device list
     */
    protected void confirmDeleteDevice(int position) {
        // Positions holding anything other than a DeviceGroupItem are ignored; the cast requires
        // mContext to be a DeviceManagerActivity.
        MultiItemEntity item = getItem(position);
        if (item instanceof DeviceGroupItem) {
            ((DeviceManagerActivity) mContext).confirmDelete(((DeviceGroupItem) item).device);
        }
    }

    /**
     * find the node by id
     * @param deviceId the device id
     * @return device group item
     */
    public DeviceGroupItem findDeviceNode(Long deviceId){

        // A linear scan of getData() that returns the first DeviceGroupItem whose device id equals
        // deviceId, or null when none does.
        for (MultiItemEntity item : getData()) {
            if(item instanceof DeviceGroupItem){
                if(((DeviceGroupItem) item).device.getId().equals(deviceId)){
                    return ((DeviceGroupItem) item);
                }
            }
        }

        return null;
    }

    /**
     * Clears the flag first, then closes the recorded row's menu only if getViewByPosition finds a
     * view for it.
     */
    public void  closeSwipeMenu(){
        if(swipeOpen){
            swipeOpen = false;
            SwipeMenuLayout swipeMenuLayout = getViewByPosition(swipedPosition, R.id.swipe_menu);
            if(swipeMenuLayout != null){
                swipeMenuLayout.close();
            }
        }
    }
}
