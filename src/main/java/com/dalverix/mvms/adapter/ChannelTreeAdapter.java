/*
 * Drives a selection list built from two parallel trees: one of GroupNameItem, DeviceGroupItem and
 * CameraItem rows, and one of GroupItem, DeviceHeaderItem and CameraSlotItem rows, each bound by
 * its own view type in convert. A tap on a checkbox or row goes to a toggle method that changes
 * selected flags or level values. Unless it returns early at the limit, the toggle then recomputes
 * levels in its own tree, copies them onto the other tree's device with the same id, recomputes
 * that tree's group levels, refreshes the list and posts the new count on the EventBus. The level
 * fields hold check states: 3 is read as checked, 1 as unchecked and 2 as mixed. channelLimit caps
 * the total from getSelectedCount, and singleSelect makes each new pick call uncheckAll first.
 * findLiveView and getLiveViewInfos turn the current selections into LiveViewInfo objects.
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
import com.dalverix.mvms.adapter.item.CameraSlotItem;
import com.dalverix.mvms.adapter.item.DeviceGroupItem;
import com.dalverix.mvms.adapter.item.DeviceHeaderItem;
import com.dalverix.mvms.adapter.item.GroupItem;
import com.dalverix.mvms.adapter.item.GroupNameItem;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.event.ChannelEvent;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.widget.MultiCheckBox;
import com.dalverix.mvms.widget.SwipeMenuLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The tree shape lives in each item's getChildren list, while every pass below walks getData and
 * reaches deeper rows through those lists.
 */
public class ChannelTreeAdapter extends com.dl7.recycler.BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Upper bound that getSelectedCount is checked against before any selection is added;
     * setSingleSelectMode switches it between 1 and 64.
     */
    private int channelLimit = 64;
    /**
     * When true, each toggle branch that adds a selection calls uncheckAll first, so a new pick
     * replaces an earlier one instead of adding to it.
     */
    private boolean singleSelect = false;

    /**
     * Copies a device's level and its channel selections from the NVR-tree node onto the matching
     * camera-tree node, pairing children by position only.
     */
    private void syncCameraFromNvr(DeviceGroupItem nvrGroup, DeviceHeaderItem cameraNode){
        List<CameraSlotItem> cameraChildren = cameraNode.getChildren();
        List<CameraItem> nvrChildren = nvrGroup.getChildren();
        // If either child list is null the method returns before anything is copied, the level
        // included.
        if (cameraChildren == null || nvrChildren == null) { return; }
        cameraNode.level = nvrGroup.level;
        // Pairing stops at the shorter list: with 4 slots and 3 channels, slots 0 to 2 take the
        // channel flags and slot 3 keeps its own.
        int count = Math.min(cameraChildren.size(), nvrChildren.size());
        for (int i = 0; i < count; i++) {
            CameraSlotItem camSlot = cameraChildren.get(i);
            CameraItem nvrSlot = nvrChildren.get(i);
            camSlot.selected = nvrSlot.selected;
        }
    }

    /**
     * Mirror of syncCameraFromNvr: copies level and slot selections from the camera-tree node onto
     * the NVR-tree node, with the same positional pairing and the same early return on a null
     * list.
     */
    private void syncNvrFromCamera(DeviceHeaderItem cameraNode, DeviceGroupItem nvrGroup){
        List<CameraSlotItem> cameraChildren = cameraNode.getChildren();
        List<CameraItem> nvrChildren = nvrGroup.getChildren();
        if (cameraChildren == null || nvrChildren == null) { return; }
        nvrGroup.level = cameraNode.level;
        int count = Math.min(cameraChildren.size(), nvrChildren.size());
        for (int i = 0; i < count; i++) {
            CameraSlotItem camSlot = cameraChildren.get(i);
            CameraItem nvrSlot = nvrChildren.get(i);
            nvrSlot.selected = camSlot.selected;
        }
    }

    /**
     * Linear search through the children of every GroupNameItem for a device id, returning the
     * first match or null. Ids are compared with Long.equals, so boxed values match by value
     * rather than by identity.
     */
    private DeviceGroupItem findNvrNode(Long devId) {
        for (MultiItemEntity item : getData()) {
            if (item instanceof GroupNameItem) {
                List<DeviceGroupItem> subDevices = ((GroupNameItem) item).getChildren();
                if (subDevices != null) {
                    for (DeviceGroupItem dev : subDevices) {
                        if (dev.device.getId().equals(devId)) {
                            return dev;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same search over GroupItem children. syncNvrNodes calls it once per NVR-tree device, so a
     * sync walks the camera tree once for each device.
     */
    private DeviceHeaderItem findCameraNode(Long devId) {
        for (MultiItemEntity item : getData()) {
            if (item instanceof GroupItem) {
                List<DeviceHeaderItem> devItems = ((GroupItem) item).getChildren();
                if (devItems != null) {
                    for (DeviceHeaderItem dev : devItems) {
                        if (dev.device.getId().equals(devId)) {
                            return dev;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Flips one channel's selected flag after a tap. Deselecting always goes through. Selecting
     * first clears an earlier pick in single-select mode, then refuses with a toast once the count
     * has reached channelLimit. In that case it returns before any refresh or event. Example: with
     * the limit at 64 and 64 channels selected, a tap on an unselected channel shows the toast and
     * changes nothing.
     */
    private void toggleNvrChannel(final CameraItem node){
        // Hidden channels cannot be toggled. This matches the disabled checkbox that
        // bindNvrChannel draws for them.
        if (!node.visible) { return; }
        if (node.selected) {
            node.selected = false;
        } else {
            if (singleSelect) { uncheckAll(); }
            // getSelectedCount walks the whole data list, and it runs after uncheckAll so the
            // count already reflects any cleared pick.
            if (getSelectedCount() >= channelLimit) {
                ToastUtils.showToastRes(R.string.channel_upper_limit);
                return;
            }
            node.selected = true;
        }
        // The order matters. Channel flags feed device levels, device levels feed group levels,
        // and only then are the settled values copied into the camera tree, whose group levels are
        // recomputed last.
        updateNvrStates();
        updateNvrGroupStates();
        syncNvrNodes();
        updateCameraGroupStates();
        // A full refresh is used because one tap can change rows in both trees, not only the
        // tapped row.
        notifyDataSetChanged();
        // The count is read after every update has run, so listeners get the final total for this
        // tap.
        EventBus.getDefault().post(new ChannelEvent(ChannelEvent.EVENT_CHECKED_NUM, getSelectedCount()));
    }

    /**
     * Binds a channel row of the NVR tree: camera icon, the camera name, and a second line of the
     * form "IP: <ip>", with "  Model: <model>" appended only when a model is set.
     */
    private void bindNvrChannel(BaseViewHolder holder, MultiItemEntity data){
        final CameraItem node = (CameraItem) data;
        holder.setInvisible(R.id.iv_expand_arrow);
        holder.setImageResource(R.id.iv_child_node, R.drawable.ic_device_camera);
        holder.setText(R.id.tv_node_title, node.camera.getName());
        String camIp = "IP: " + node.camera.getIp();
        if (!TextUtils.isEmpty(node.camera.getModel())) {
            camIp += "  Model: " + node.camera.getModel();
        }
        holder.setText(R.id.tv_node_content, camIp);
        MultiCheckBox multiCheckBox = (MultiCheckBox) holder.getView(R.id.iv_node_check);
        // Hidden channels get a box that is both disabled and uncheckable. The checked state is
        // drawn with code 3 and unchecked with 1, the same codes the level fields use.
        multiCheckBox.setEnabled(node.visible);
        multiCheckBox.setCheckable(node.visible);
        multiCheckBox.setCheckStatus(node.selected ? 3 : 1);
        // Listeners are replaced on every bind because a recycled holder may now show another
        // node. Each closure captures the node bound this time.
        multiCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleNvrChannel(node);
            }
        });
        holder.setOnClickListener(R.id.rl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (node.visible) {
                    toggleNvrChannel(node);
                }
            }
        });
    }

    /**
     * Camera-tree counterpart of toggleNvrChannel. The limit check and toast work the same way,
     * but the refresh runs the camera-tree updates first and then copies into the NVR tree.
     */
    private void toggleCameraChannel(final CameraSlotItem node){
        if (!node.visible) { return; }
        if (node.selected) {
            node.selected = false;
        } else {
            if (singleSelect) { uncheckAll(); }
            if (getSelectedCount() >= channelLimit) {
                ToastUtils.showToastRes(R.string.channel_upper_limit);
                return;
            }
            node.selected = true;
        }
        // Slot flags feed the levels of the type 9 and 10 devices, those levels feed the camera
        // group levels, and then syncCameraNodes copies levels and slot flags onto the NVR tree so
        // updateNvrGroupStates can recompute its groups.
        updateCameraStates();
        updateCameraGroupStates();
        syncCameraNodes();
        updateNvrGroupStates();
        notifyDataSetChanged();
        EventBus.getDefault().post(new ChannelEvent(ChannelEvent.EVENT_CHECKED_NUM, getSelectedCount()));
    }

    /**
     * Binds a slot row of the camera tree with the same icon, text and checkbox rules as
     * bindNvrChannel, but taps go to toggleCameraChannel.
     */
    private void bindCameraChannel(BaseViewHolder holder, MultiItemEntity data){
        final CameraSlotItem node = (CameraSlotItem) data;
        holder.setInvisible(R.id.iv_expand_arrow);
        holder.setImageResource(R.id.iv_child_node, R.drawable.ic_device_camera);
        holder.setText(R.id.tv_node_title, node.camera.getName());
        String camIp = "IP: " + node.camera.getIp();
        if (!TextUtils.isEmpty(node.camera.getModel())) {
            camIp += "  Model: " + node.camera.getModel();
        }
        holder.setText(R.id.tv_node_content, camIp);
        MultiCheckBox multiCheckBox = (MultiCheckBox) holder.getView(R.id.iv_node_check);
        multiCheckBox.setEnabled(node.visible);
        multiCheckBox.setCheckable(node.visible);
        multiCheckBox.setCheckStatus(node.selected ? 3 : 1);
        multiCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCameraChannel(node);
            }
        });
        holder.setOnClickListener(R.id.rl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (node.visible) {
                    toggleCameraChannel(node);
                }
            }
        });
    }

    /**
     * Group checkbox handler for the NVR tree. A group at level 2 or 3 is cleared; a group at
     * level 1 is filled device by device, in list order, until channelLimit is reached.
     */
    private void toggleNvrGroup(final GroupNameItem node){
        // Any level other than 1 takes the clearing branch, so tapping a mixed group empties it
        // rather than completing it.
        if (node.level != 1) {
            List<DeviceGroupItem> subDevices = node.getChildren();
            if (subDevices != null) {
                for (DeviceGroupItem dev : subDevices) {
                    // Only devices with the expanded flag set are reset to level 1 here. Channel
                    // rows are cleared below whenever the device type is in the isNvr set.
                    if (dev.expanded) { dev.level = 1; }
                    // Types 3, 4, 6, 9 and 10 form the isNvr set, the same one bindNvr and
                    // toggleNvr use for devices whose selections live in child channels.
                    boolean isNvr = (dev.device.getType() == 3 || dev.device.getType() == 4 || dev.device.getType() == 6 || dev.device.getType() == 9 || dev.device.getType() == 10);
                    if (isNvr) {
                        List<CameraItem> channels = dev.getChildren();
                        if (channels != null) {
                            for (CameraItem child : channels) {
                                if (child.visible) { child.selected = false; }
                            }
                        }
                    }
                }
            }
        } else {
            // Filling branch: the whole loop stops at the first device that runs into the limit,
            // so devices after it stay as they were.
            List<DeviceGroupItem> subDevices = node.getChildren();
            if (subDevices != null) {
                for (DeviceGroupItem dev : subDevices) {
                    boolean isNvr = (dev.device.getType() == 3 || dev.device.getType() == 4 || dev.device.getType() == 6 || dev.device.getType() == 9 || dev.device.getType() == 10);
                    if (isNvr) {
                        List<CameraItem> channels = dev.getChildren();
                        if (channels == null) { continue; }
                        // In single-select mode an earlier pick is cleared before each device, so
                        // the room computed next already counts that clearing.
                        if (singleSelect) { uncheckAll(); }
                        boolean nodeLimited = false;
                        // remain is the room left under the limit. Example: a limit of 64 with 60
                        // selected gives remain 4. A device with 10 visible channels then gets its
                        // first 4 selected, after which the toast shows and the loop stops.
                        int remain = channelLimit - getSelectedCount();
                        // At exactly zero the toast shows and the loop ends before any channel is
                        // touched. A negative remain, possible when the limit is lower than the
                        // current count, passes this test. In that case the first visible channel
                        // fails count < remain and ends the loop the same way.
                        if (remain == 0) {
                            ToastUtils.showToastRes(R.string.channel_upper_limit);
                            break;
                        }
                        int count = 0;
                        for (CameraItem child : channels) {
                            // Hidden channels are skipped and use up none of the remaining room.
                            if (!child.visible) { continue; }
                            if (count < remain) {
                                count += 1;
                                child.selected = true;
                            } else {
                                nodeLimited = true;
                                if (!singleSelect) { ToastUtils.showToastRes(R.string.channel_upper_limit); }
                                break;
                            }
                        }
                        // Leaves the device loop as well, so later devices in this group are not
                        // filled.
                        if (nodeLimited) { break; }
                    } else {
                        // Devices outside the isNvr set are checked as a whole by setting level 3,
                        // and only when their expanded flag is set. getSelectedCount then counts
                        // each of them as one.
                        if (dev.expanded) {
                            if (singleSelect) { uncheckAll(); }
                            if (getSelectedCount() >= channelLimit) {
                                ToastUtils.showToastRes(R.string.channel_upper_limit);
                                break;
                            }
                            dev.level = 3;
                        }
                    }
                }
            }
        }
        // Same refresh chain as toggleNvrChannel. It also runs when the limit cut the fill short,
        // so the partial selection is shown and counted.
        updateNvrStates();
        updateNvrGroupStates();
        syncNvrNodes();
        updateCameraGroupStates();
        notifyDataSetChanged();
        EventBus.getDefault().post(new ChannelEvent(ChannelEvent.EVENT_CHECKED_NUM, getSelectedCount()));
    }

    /**
     * Camera-tree twin of toggleNvrGroup. Here only types 9 and 10 have child slots to fill or
     * clear. Every other device, including the other types that bindCamera treats as NVRs, is
     * checked or cleared as one unit through its level.
     */
    private void toggleCameraGroup(final GroupItem node){
        if (node.level != 1) {
            List<DeviceHeaderItem> subDevices = node.getChildren();
            if (subDevices != null) {
                for (DeviceHeaderItem dev : subDevices) {
                    if (dev.expanded) { dev.level = 1; }
                    boolean isCloudNvr = (dev.device.getType() == 9 || dev.device.getType() == 10);
                    if (isCloudNvr) {
                        List<CameraSlotItem> cameraSlots = dev.getChildren();
                        if (cameraSlots != null) {
                            for (CameraSlotItem camSlot : cameraSlots) {
                                if (camSlot.visible) { camSlot.selected = false; }
                            }
                        }
                    }
                }
            }
        } else {
            List<DeviceHeaderItem> subDevices = node.getChildren();
            if (subDevices != null) {
                for (DeviceHeaderItem dev : subDevices) {
                    boolean isCloudNvr = (dev.device.getType() == 9 || dev.device.getType() == 10);
                    if (isCloudNvr) {
                        List<CameraSlotItem> cameraSlots = dev.getChildren();
                        if (cameraSlots == null) { continue; }
                        if (singleSelect) { uncheckAll(); }
                        boolean nodeLimited = false;
                        // Room under the limit is computed per device, after any single-select
                        // clearing. The worked example in toggleNvrGroup applies here unchanged.
                        int remain = channelLimit - getSelectedCount();
                        if (remain == 0) {
                            ToastUtils.showToastRes(R.string.channel_upper_limit);
                            break;
                        }
                        int count = 0;
                        for (CameraSlotItem camSlot : cameraSlots) {
                            if (!camSlot.visible) { continue; }
                            if (count < remain) {
                                count += 1;
                                camSlot.selected = true;
                            } else {
                                nodeLimited = true;
                                if (!singleSelect) { ToastUtils.showToastRes(R.string.channel_upper_limit); }
                                break;
                            }
                        }
                        // Ends the device loop once one device has hit the limit, leaving later
                        // devices in the group untouched.
                        if (nodeLimited) { break; }
                    } else {
                        if (dev.expanded) {
                            if (singleSelect) { uncheckAll(); }
                            if (getSelectedCount() >= channelLimit) {
                                ToastUtils.showToastRes(R.string.channel_upper_limit);
                                break;
                            }
                            dev.level = 3;
                        }
                    }
                }
            }
        }
        // Camera-tree refresh chain. syncCameraNodes hands the new levels to the NVR tree before
        // that tree's group levels are recomputed.
        updateCameraStates();
        updateCameraGroupStates();
        syncCameraNodes();
        updateNvrGroupStates();
        notifyDataSetChanged();
        EventBus.getDefault().post(new ChannelEvent(ChannelEvent.EVENT_CHECKED_NUM, getSelectedCount()));
    }

    /**
     * Binds a camera-tree group header. The checkbox shows the group level directly and is usable
     * only while the group's expanded flag is set. The edit icon and the swipe menu are turned off
     * in this list.
     */
    private void bindCameraGroup(BaseViewHolder holder, MultiItemEntity data){
        final GroupItem node = (GroupItem) data;
        setTagViewHolder(holder, node.group.getGroupId());
        holder.setText(R.id.tv_node_title, node.title);
        holder.setVisibility(R.id.iv_group_edit, false);
        MultiCheckBox multiCheckBox = (MultiCheckBox) holder.getView(R.id.iv_node_check);
        multiCheckBox.setVisibility(View.VISIBLE);
        multiCheckBox.setEnabled(node.expanded);
        multiCheckBox.setCheckable(node.expanded);
        multiCheckBox.setCheckStatus(node.level);
        multiCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCameraGroup(node);
            }
        });
        // The arrow angle is set on every bind so that a recycled view shows 90 degrees for an
        // expanded group and 0 for a collapsed one before any animation runs.
        float rotation = node.isExpanded() ? 90 : 0;
        ViewCompat.setRotation(holder.getView(R.id.iv_expand_arrow), rotation);
        // A header tap rotates the arrow over 200 ms with a decelerating curve, then expands or
        // collapses the group at the holder's current position.
        holder.setOnClickListener(R.id.fl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (node.isExpanded()) {
                    ViewPropertyAnimatorCompat animate = ViewCompat
                            .animate(holder.getView(R.id.iv_expand_arrow));
                    animate.rotation(0);
                    animate.setInterpolator(new DecelerateInterpolator());
                    animate.setDuration(200);
                    animate.start();
                    // The position is read at click time rather than captured at bind, because
                    // earlier expands or collapses may have shifted the row since it was bound.
                    collapse(holder.getAdapterPosition());
                } else {
                    ViewPropertyAnimatorCompat animate = ViewCompat
                            .animate(holder.getView(R.id.iv_expand_arrow));
                    animate.rotation(90);
                    animate.setInterpolator(new DecelerateInterpolator());
                    animate.setDuration(200);
                    animate.start();
                    expand(holder.getAdapterPosition());
                }
            }
        });
        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.getView(R.id.swipe_menu);
        swipeMenuLayout.setEnable(false);
    }

    /**
     * NVR-tree group header, bound as bindCameraGroup but with groupName as its title and
     * toggleNvrGroup behind its checkbox.
     */
    private void bindNvrGroup(BaseViewHolder holder, MultiItemEntity data){
        final GroupNameItem node = (GroupNameItem) data;
        setTagViewHolder(holder, node.group.getGroupId());
        holder.setText(R.id.tv_node_title, node.groupName);
        holder.setVisibility(R.id.iv_group_edit, false);
        MultiCheckBox multiCheckBox = (MultiCheckBox) holder.getView(R.id.iv_node_check);
        multiCheckBox.setVisibility(View.VISIBLE);
        multiCheckBox.setEnabled(node.expanded);
        multiCheckBox.setCheckable(node.expanded);
        multiCheckBox.setCheckStatus(node.level);
        multiCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleNvrGroup(node);
            }
        });
        float rotation = node.isExpanded() ? 90 : 0;
        ViewCompat.setRotation(holder.getView(R.id.iv_expand_arrow), rotation);
        holder.setOnClickListener(R.id.fl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (node.isExpanded()) {
                    ViewPropertyAnimatorCompat animate = ViewCompat
                            .animate(holder.getView(R.id.iv_expand_arrow));
                    animate.rotation(0);
                    animate.setInterpolator(new DecelerateInterpolator());
                    animate.setDuration(200);
                    animate.start();
                    collapse(holder.getAdapterPosition());
                } else {
                    ViewPropertyAnimatorCompat animate = ViewCompat
                            .animate(holder.getView(R.id.iv_expand_arrow));
                    animate.rotation(90);
                    animate.setInterpolator(new DecelerateInterpolator());
                    animate.setDuration(200);
                    animate.start();
                    expand(holder.getAdapterPosition());
                }
            }
        });
        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.getView(R.id.swipe_menu);
        swipeMenuLayout.setEnable(false);
    }

    /**
     * Device checkbox handler for the camera tree. Type 9 and 10 devices act through their slots,
     * all others through their own level. A checked or mixed device is cleared; an unchecked one
     * is filled up to the limit.
     */
    private void toggleCamera(final DeviceHeaderItem dev){
        boolean isCloudNvr = (dev.device.getType() == 9 || dev.device.getType() == 10);
        // Clearing: the slots of a type 9 or 10 device are unselected, and its level then follows
        // from updateCameraStates below. Other devices drop to level 1 only when their expanded
        // flag is set.
        if (dev.level != 1) {
            if (isCloudNvr) {
                List<CameraSlotItem> cameraSlots = dev.getChildren();
                if (cameraSlots != null) {
                    for (CameraSlotItem camSlot : cameraSlots) {
                        if (camSlot.visible) { camSlot.selected = false; }
                    }
                }
            } else {
                if (dev.expanded) { dev.level = 1; }
            }
        } else {
            if (isCloudNvr) {
                List<CameraSlotItem> cameraSlots = dev.getChildren();
                if (cameraSlots != null) {
                    if (singleSelect) { uncheckAll(); }
                    // Example: a limit of 64 with 62 selected leaves remain 2, so only the first
                    // two visible slots are selected before the toast shows and the loop breaks.
                    int remain = channelLimit - getSelectedCount();
                    if (remain == 0) {
                        ToastUtils.showToastRes(R.string.channel_upper_limit);
                        // Returning here skips the refresh chain and the event. The only change
                        // made by this call is then any clearing already done by uncheckAll above.
                        return;
                    }
                    int count = 0;
                    for (CameraSlotItem camSlot : cameraSlots) {
                        if (!camSlot.visible) { continue; }
                        if (count < remain) {
                            count += 1;
                            camSlot.selected = true;
                        } else {
                            if (!singleSelect) { ToastUtils.showToastRes(R.string.channel_upper_limit); }
                            break;
                        }
                    }
                }
            } else {
                // A device without slots counts as one selection. It is set to level 3 only when
                // its expanded flag is set and there is room under the limit.
                if (dev.expanded) {
                    if (singleSelect) { uncheckAll(); }
                    if (getSelectedCount() >= channelLimit) {
                        ToastUtils.showToastRes(R.string.channel_upper_limit);
                        return;
                    }
                    dev.level = 3;
                }
            }
        }
        updateCameraStates();
        updateCameraGroupStates();
        syncCameraNodes();
        updateNvrGroupStates();
        notifyDataSetChanged();
        EventBus.getDefault().post(new ChannelEvent(ChannelEvent.EVENT_CHECKED_NUM, getSelectedCount()));
    }

    /**
     * Binds a device row of the camera tree. The type code picks the icon, whether the row has an
     * expand arrow, and which address line is shown. Connection state changes only the icon's
     * opacity: 1.0 when connected, 0.3 when not.
     */
    private void bindCamera(BaseViewHolder holder, MultiItemEntity data){
        final DeviceHeaderItem dev = (DeviceHeaderItem) data;
        setTagViewHolder(holder, dev.device.getId());
        // The four tests overlap: type 4 is both NVR and MAC, 6 is both NVR and DDNS, and 9 and 10
        // are both NVR and cloud.
        boolean isNvr = (dev.device.getType() == 3 || dev.device.getType() == 4 || dev.device.getType() == 6 || dev.device.getType() == 9 || dev.device.getType() == 10);
        boolean isMac = (dev.device.getType() == 2 || dev.device.getType() == 4);
        boolean isDDNS = (dev.device.getType() == 5 || dev.device.getType() == 6);
        boolean isCloud = (dev.device.getType() == 7 || dev.device.getType() == 8 || dev.device.getType() == 9 || dev.device.getType() == 10);
        holder.setVisible(R.id.iv_expand_arrow, isNvr);
        holder.setAlpha(R.id.iv_node_type, dev.device.getIsConnect() ? 1.0f : 0.3f);
        // The icon is picked in order: types 7, 8, 9 and 10 each have their own icon, any other
        // isNvr type gets the NVR icon, and the rest get the camera icon.
        holder.setImageResource(R.id.iv_node_type, dev.device.getType() == 7
                ? R.drawable.ic_device_ipc_cloud : dev.device.getType() == 8
                ? R.drawable.ic_device_ipc_share : dev.device.getType() == 9
                ? R.drawable.ic_device_nvr_cloud : dev.device.getType() == 10
                ? R.drawable.ic_device_nvr_share : isNvr ? R.drawable.ic_device_nvr : R.drawable.ic_device_camera);
        // NVR titles carry the child count. A device with 8 children reads "name - 8", and a null
        // child list shows 0.
        holder.setText(R.id.tv_node_title, isNvr
                ? dev.device.getDevName() + " - " + (dev.getChildren() == null ? 0 : dev.getChildren().size())
                : dev.device.getDevName());
        holder.setVisibility(R.id.iv_space, isCloud);
        // An empty address hides the second line for every type. This includes cloud types, even
        // though their line shows the register code rather than the address. Cloud is tested
        // before DDNS and DDNS before MAC, so type 6 shows the DDNS line and type 4 the MAC line.
        if (TextUtils.isEmpty(dev.device.getAddr())) {
            holder.setVisibility(R.id.tv_node_content, false);
        } else if (isCloud) {
            holder.setVisibility(R.id.tv_node_content, true);
            holder.setText(R.id.tv_node_content, "Milesight Cloud: " + dev.device.getRegisterCode());
        } else if (isDDNS) {
            holder.setVisibility(R.id.tv_node_content, true);
            holder.setText(R.id.tv_node_content, "DDNS: " + DalverixApplication.getAppContext().getString(R.string.ddns_address_prefix) + dev.device.getAddr());
        } else {
            holder.setVisibility(R.id.tv_node_content, true);
            // Only types 2 and 4 go through formatMacAddress. Every other non-cloud, non-DDNS type
            // prints its address as an IP line.
            holder.setText(R.id.tv_node_content, isMac
                    ? "MAC: " + CommonUtils.formatMacAddress(dev.device.getAddr())
                    : "IP: " + dev.device.getAddr());
        }
        MultiCheckBox multiCheckBox = (MultiCheckBox) holder.getView(R.id.iv_node_check);
        // The checkbox follows the expanded flag. A row without that flag cannot be checked and
        // only displays its stored level.
        multiCheckBox.setEnabled(dev.expanded);
        multiCheckBox.setCheckable(dev.expanded);
        multiCheckBox.setCheckStatus(dev.level);
        multiCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCamera(dev);
            }
        });
        float rotation = dev.isExpanded() ? 90 : 0;
        ViewCompat.setRotation(holder.getView(R.id.iv_expand_arrow), rotation);
        // For a non-NVR device with the expanded flag set, the whole row acts as its checkbox. NVR
        // rows, and rows without that flag, expand or collapse instead.
        holder.setOnClickListener(R.id.rl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNvr && dev.expanded) {
                    toggleCamera(dev);
                    return;
                }
                if (dev.isExpanded()) {
                    ViewPropertyAnimatorCompat animate = ViewCompat
                            .animate(holder.getView(R.id.iv_expand_arrow));
                    animate.rotation(0);
                    animate.setInterpolator(new DecelerateInterpolator());
                    animate.setDuration(200);
                    animate.start();
                    collapse(holder.getAdapterPosition());
                } else {
                    ViewPropertyAnimatorCompat animate = ViewCompat
                            .animate(holder.getView(R.id.iv_expand_arrow));
                    animate.rotation(90);
                    animate.setInterpolator(new DecelerateInterpolator());
                    animate.setDuration(200);
                    animate.start();
                    expand(holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * NVR-tree version of toggleCamera. The difference is that every isNvr type, not only 9 and
     * 10, is handled through its channels; all other devices use their level as in toggleCamera.
     */
    private void toggleNvr(final DeviceGroupItem dev){
        boolean isNvr = (dev.device.getType() == 3 || dev.device.getType() == 4 || dev.device.getType() == 6 || dev.device.getType() == 9 || dev.device.getType() == 10);
        if (dev.level != 1) {
            if (isNvr) {
                List<CameraItem> children = dev.getChildren();
                if (children != null) {
                    for (CameraItem camera : children) {
                        if (camera.visible) { camera.selected = false; }
                    }
                }
            } else {
                if (dev.expanded) { dev.level = 1; }
            }
        } else {
            if (isNvr) {
                List<CameraItem> children = dev.getChildren();
                if (children != null) {
                    if (singleSelect) { uncheckAll(); }
                    // The room left under the limit decides how many visible channels are
                    // selected, in list order, with the same arithmetic as toggleCamera.
                    int remain = channelLimit - getSelectedCount();
                    if (remain == 0) {
                        ToastUtils.showToastRes(R.string.channel_upper_limit);
                        // As in toggleCamera, this return skips the refresh and the event.
                        return;
                    }
                    int count = 0;
                    for (CameraItem camera: children) {
                        if (!camera.visible) { continue; }
                        if (count < remain) {
                            count += 1;
                            camera.selected = true;
                        } else {
                            if (!singleSelect) { ToastUtils.showToastRes(R.string.channel_upper_limit); }
                            break;
                        }
                    }
                }
            } else {
                if (dev.expanded) {
                    if (singleSelect) { uncheckAll(); }
                    if (getSelectedCount() >= channelLimit) {
                        ToastUtils.showToastRes(R.string.channel_upper_limit);
                        return;
                    }
                    dev.level = 3;
                }
            }
        }
        // Refresh runs through the NVR tree first and then copies into the camera tree, whose
        // group levels are recomputed last.
        updateNvrStates();
        updateNvrGroupStates();
        syncNvrNodes();
        updateCameraGroupStates();
        notifyDataSetChanged();
        EventBus.getDefault().post(new ChannelEvent(ChannelEvent.EVENT_CHECKED_NUM, getSelectedCount()));
    }

    /**
     * Binds an NVR-tree device row. The display rules match bindCamera, but the row click also
     * checks holder.getAdapterPosition().
     */
    private void bindNvr(BaseViewHolder holder, MultiItemEntity data){
        final DeviceGroupItem dev = (DeviceGroupItem) data;
        setTagViewHolder(holder, dev.device.getId());
        boolean isNvr = (dev.device.getType() == 3 || dev.device.getType() == 4 || dev.device.getType() == 6 || dev.device.getType() == 9 || dev.device.getType() == 10);
        boolean isMac = (dev.device.getType() == 2 || dev.device.getType() == 4);
        boolean isDDNS = (dev.device.getType() == 5 || dev.device.getType() == 6);
        boolean isCloud = (dev.device.getType() == 7 || dev.device.getType() == 8 || dev.device.getType() == 9 || dev.device.getType() == 10);
        holder.setVisible(R.id.iv_expand_arrow, isNvr);
        holder.setAlpha(R.id.iv_node_type, dev.device.getIsConnect() ? 1.0f : 0.3f);
        holder.setImageResource(R.id.iv_node_type, dev.device.getType() == 7
                ? R.drawable.ic_device_ipc_cloud : dev.device.getType() == 8
                ? R.drawable.ic_device_ipc_share : dev.device.getType() == 9
                ? R.drawable.ic_device_nvr_cloud : dev.device.getType() == 10
                ? R.drawable.ic_device_nvr_share : isNvr ? R.drawable.ic_device_nvr : R.drawable.ic_device_camera);
        holder.setText(R.id.tv_node_title, isNvr
                ? dev.device.getDevName() + " - " + (dev.getChildren() == null ? 0 : dev.getChildren().size())
                : dev.device.getDevName());
        holder.setVisibility(R.id.iv_space, isCloud);
        if (TextUtils.isEmpty(dev.device.getAddr())) {
            holder.setVisibility(R.id.tv_node_content, false);
        } else if (isCloud) {
            holder.setVisibility(R.id.tv_node_content, true);
            holder.setText(R.id.tv_node_content, "Milesight Cloud: " + dev.device.getRegisterCode());
        } else if (isDDNS) {
            holder.setVisibility(R.id.tv_node_content, true);
            holder.setText(R.id.tv_node_content, "DDNS: " + DalverixApplication.getAppContext().getString(R.string.ddns_address_prefix) + dev.device.getAddr());
        } else {
            holder.setVisibility(R.id.tv_node_content, true);
            holder.setText(R.id.tv_node_content, isMac
                    ? "MAC: " + CommonUtils.formatMacAddress(dev.device.getAddr())
                    : "IP: " + dev.device.getAddr());
        }
        MultiCheckBox multiCheckBox = (MultiCheckBox) holder.getView(R.id.iv_node_check);
        multiCheckBox.setEnabled(dev.expanded);
        multiCheckBox.setCheckable(dev.expanded);
        multiCheckBox.setCheckStatus(dev.level);
        multiCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleNvr(dev);
            }
        });
        float rotation = dev.isExpanded() ? 90 : 0;
        ViewCompat.setRotation(holder.getView(R.id.iv_expand_arrow), rotation);
        holder.setOnClickListener(R.id.rl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative position means the holder is no longer tied to a row, for example
                // while it is being removed, so the click is dropped.
                int position = holder.getAdapterPosition();
                if (position < 0) { return; }
                if (!isNvr && dev.expanded) {
                    toggleNvr(dev);
                    return;
                }
                if (dev.isExpanded()) {
                    ViewPropertyAnimatorCompat animate = ViewCompat
                            .animate(holder.getView(R.id.iv_expand_arrow));
                    animate.rotation(0);
                    animate.setInterpolator(new DecelerateInterpolator());
                    animate.setDuration(200);
                    animate.start();
                    collapse(holder.getAdapterPosition());
                } else {
                    ViewPropertyAnimatorCompat animate = ViewCompat
                            .animate(holder.getView(R.id.iv_expand_arrow));
                    animate.rotation(90);
                    animate.setInterpolator(new DecelerateInterpolator());
                    animate.setDuration(200);
                    animate.start();
                    expand(holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Copies each camera-tree device's level and slot flags onto the NVR-tree device with the same
     * id. Devices present in only one tree are left alone. Each device triggers a full findNvrNode
     * search.
     */
    public void syncCameraNodes(){
        for (MultiItemEntity node : getData()) {
            if (node instanceof GroupItem) {
                List<DeviceHeaderItem> deviceNodes = ((GroupItem) node).getChildren();
                if (deviceNodes != null) {
                    for (DeviceHeaderItem cameraNode : deviceNodes) {
                        DeviceGroupItem nvrNode = findNvrNode(cameraNode.device.getId());
                        if (nvrNode != null) {
                            syncNvrFromCamera(cameraNode, nvrNode);
                        }
                    }
                }
            }
        }
    }

    /**
     * Derives each camera-tree group's level from its devices: all at 3 gives 3, all at 1 gives 1,
     * anything else gives 2. Example: levels 3, 3, 1 give 2. An empty child list matches the first
     * test, since 0 equals its size of 0, so an empty group reads as checked.
     */
    public void updateCameraGroupStates(){
        for (MultiItemEntity node : getData()) {
            if (node instanceof GroupItem) {
                GroupItem cameraGroup = (GroupItem) node;
                List<DeviceHeaderItem> deviceNodes = cameraGroup.getChildren();
                if (deviceNodes != null) {
                    int checkedCount = 0;
                    int uncheckedCount = 0;
                    for (DeviceHeaderItem dev : deviceNodes) {
                        // A device at level 2 adds to neither total, so a single mixed device
                        // keeps the group at 2.
                        if (dev.level == 3) { checkedCount += 1; }
                        if (dev.level == 1) { uncheckedCount += 1; }
                    }
                    if (checkedCount == deviceNodes.size()) {
                        cameraGroup.level = 3;
                    } else {
                        if (uncheckedCount == deviceNodes.size()) {
                            cameraGroup.level = 1;
                        } else {
                            cameraGroup.level = 2;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same rule as updateCameraGroupStates, applied to the NVR-tree groups and their devices.
     */
    public void updateNvrGroupStates(){
        for (MultiItemEntity node : getData()) {
            if (node instanceof GroupNameItem) {
                GroupNameItem nvrGroup = (GroupNameItem) node;
                List<DeviceGroupItem> deviceNodes = nvrGroup.getChildren();
                if (deviceNodes != null) {
                    int checkedCount = 0;
                    int uncheckedCount = 0;
                    for (DeviceGroupItem dev : deviceNodes) {
                        if (dev.level == 3) { checkedCount += 1; }
                        if (dev.level == 1) { uncheckedCount += 1; }
                    }
                    if (checkedCount == deviceNodes.size()) {
                        nvrGroup.level = 3;
                    } else {
                        if (uncheckedCount == deviceNodes.size()) {
                            nvrGroup.level = 1;
                        } else {
                            nvrGroup.level = 2;
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes levels only for type 9 and 10 devices in the camera tree, from how many slots are
     * selected, visible or not: all gives 3, some gives 2, none gives 1. An empty slot list gives
     * 3, since 0 equals its size. Other devices keep whatever level their toggles set.
     */
    public void updateCameraStates(){
        for (MultiItemEntity node : getData()) {
            if (node instanceof GroupItem) {
                List<DeviceHeaderItem> deviceNodes = ((GroupItem) node).getChildren();
                if (deviceNodes != null) {
                    for (DeviceHeaderItem dev : deviceNodes) {
                        boolean isCloudNvr = (dev.device.getType() == 9 || dev.device.getType() == 10);
                        if (isCloudNvr) {
                            List<CameraSlotItem> camSlots = dev.getChildren();
                            if (camSlots != null) {
                                int checkedCount = 0;
                                for (CameraSlotItem child : camSlots) {
                                    if (child.selected) { checkedCount += 1; }
                                }
                                if (checkedCount == camSlots.size()) {
                                    dev.level = 3;
                                } else if (checkedCount > 0) {
                                    dev.level = 2;
                                } else {
                                    dev.level = 1;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The opposite direction of syncCameraNodes: each NVR-tree device copies its level and channel
     * flags onto the camera-tree device with the same id, if one exists.
     */
    public void syncNvrNodes(){
        for (MultiItemEntity node : getData()) {
            if (node instanceof GroupNameItem) {
                List<DeviceGroupItem> deviceNodes = ((GroupNameItem) node).getChildren();
                if (deviceNodes != null) {
                    for (DeviceGroupItem nvrNode : deviceNodes) {
                        DeviceHeaderItem cameraNode = findCameraNode(nvrNode.device.getId());
                        if (cameraNode != null) {
                            syncCameraFromNvr(nvrNode, cameraNode);
                        }
                    }
                }
            }
        }
    }

    /**
     * Works in two passes with different scopes. The first recomputes type 9 and 10 devices
     * reached through NVR-tree groups. The second recomputes type 3, 4 and 6 devices that appear
     * directly in getData. Levels follow the selected-channel count as in updateCameraStates.
     */
    public void updateNvrStates(){
        for (MultiItemEntity node : getData()) {
            if (node instanceof GroupNameItem) {
                List<DeviceGroupItem> deviceNodes = ((GroupNameItem) node).getChildren();
                if (deviceNodes != null) {
                    for (DeviceGroupItem dev : deviceNodes) {
                        boolean isCloudNvr = (dev.device.getType() == 9 || dev.device.getType() == 10);
                        if (isCloudNvr) {
                            List<CameraItem> children = dev.getChildren();
                            if (children != null) {
                                int checkedCount = 0;
                                for (CameraItem camera : children) {
                                    if (camera.selected) { checkedCount += 1; }
                                }
                                if (checkedCount == children.size()) {
                                    dev.level = 3;
                                } else if (checkedCount > 0) {
                                    dev.level = 2;
                                } else {
                                    dev.level = 1;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The second pass matches list entries themselves by instanceof, rather than reaching
        // devices through group children.
        for (MultiItemEntity node : getData()) {
            if (node instanceof DeviceGroupItem) {
                DeviceGroupItem device = (DeviceGroupItem) node;
                boolean isCloud = (device.device.getType() == 7 || device.device.getType() == 8 || device.device.getType() == 9 || device.device.getType() == 10);
                if (isCloud) { continue; }
                boolean isNvr = (device.device.getType() == 3 || device.device.getType() == 4 || device.device.getType() == 6);
                if (isNvr) {
                    List<CameraItem> children = device.getChildren();
                    if (children != null) {
                        int checkedCount = 0;
                        for (CameraItem camera : children) {
                            if (camera.selected) { checkedCount += 1; }
                        }
                        if (checkedCount == children.size()) {
                            device.level = 3;
                        } else if (checkedCount > 0) {
                            device.level = 2;
                        } else {
                            device.level = 1;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void registerItemTypes() {
        registerItemType(0, R.layout.adapter_channel_parent_node);
        registerItemType(1, R.layout.adapter_channel_child_node);
        registerItemType(2, R.layout.adapter_group_node);
        registerItemType(3, R.layout.adapter_channel_parent_node);
        registerItemType(4, R.layout.adapter_channel_child_node);
        registerItemType(5, R.layout.adapter_group_node);
    }

    /**
     * Clears selections without recomputing levels, refreshing the list or posting the count; each
     * caller here reads getSelectedCount right after it. It makes three passes: NVR-tree groups,
     * camera-tree groups, and then NVR-tree devices that sit directly in getData.
     */
    public void uncheckAll() {
        // At most one selection is cleared per group
        loop: for (MultiItemEntity node : getData()) {
            if (node instanceof GroupNameItem) {
                List<DeviceGroupItem> deviceNodes = ((GroupNameItem) node).getChildren();
                if (deviceNodes != null) {
                    for (DeviceGroupItem dev : deviceNodes) {
                        boolean isNvr = (dev.device.getType() == 3 || dev.device.getType() == 4 || dev.device.getType() == 6 || dev.device.getType() == 9 || dev.device.getType() == 10);
                        if (isNvr) {
                            List<CameraItem> children = dev.getChildren();
                            if (children != null) {
                                boolean checked = false;
                                for (CameraItem camera : children) {
                                    // Only the first visible selected channel of a device is
                                    // cleared, and the labelled continue then moves on to the next
                                    // entry of getData.
                                    if (camera.visible && camera.selected) {
                                        camera.selected = false;
                                        checked = true;
                                        break;
                                    }
                                }
                                // A device with nothing to clear falls through to the next device
                                // in the same group.
                                if (checked) { continue loop; }
                            }
                        } else {
                            // A whole-device selection is treated as checked only at level 3 with
                            // the expanded flag set, the same test getSelectedCount uses.
                            if (dev.expanded && dev.level == 3) {
                                dev.level = 1;
                                continue loop;
                            }
                        }
                    }
                }
            }
        }
        // The label can be reused here because a Java label is in scope only inside the statement
        // it marks, and the first loop has already ended.
        loop: for (MultiItemEntity node : getData()) {
            if (node instanceof GroupItem) {
                List<DeviceHeaderItem> deviceNodes = ((GroupItem) node).getChildren();
                if (deviceNodes != null) {
                    for (DeviceHeaderItem dev : deviceNodes) {
                        boolean isCloudNvr = (dev.device.getType() == 9 || dev.device.getType() == 10);
                        if (isCloudNvr) {
                            List<CameraSlotItem> camSlots = dev.getChildren();
                            if (camSlots != null) {
                                boolean checked = false;
                                for (CameraSlotItem child : camSlots) {
                                    if (child.visible && child.selected) {
                                        child.selected = false;
                                        checked = true;
                                        break;
                                    }
                                }
                                if (checked) { continue loop; }
                            }
                        } else {
                            if (dev.expanded && dev.level == 3) {
                                dev.level = 1;
                                continue loop;
                            }
                        }
                    }
                }
            }
        }
        // This pass leaves the whole list on its first clear, instead of moving on entry by entry
        // as the two passes above do.
        for (MultiItemEntity node : getData()) {
            if (node instanceof DeviceGroupItem) {
                DeviceGroupItem device = (DeviceGroupItem) node;
                boolean isCloud = (device.device.getType() == 7 || device.device.getType() == 8 || device.device.getType() == 9 || device.device.getType() == 10);
                if (isCloud) { continue; }
                boolean isNvr = (device.device.getType() == 3 || device.device.getType() == 4 || device.device.getType() == 6);
                if (isNvr) {
                    List<CameraItem> children = device.getChildren();
                    if (children != null) {
                        boolean checked = false;
                        for (CameraItem camera : children) {
                            if (camera.visible && camera.selected) {
                                camera.selected = false;
                                checked = true;
                                break;
                            }
                        }
                        if (checked) { break; }
                    }
                } else {
                    if (device.expanded && device.level == 3) {
                        device.level = 1;
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity data) {
        if (holder.getItemViewType() == 2) {
            bindNvrGroup(holder, data);
        } else if (holder.getItemViewType() == 0) {
            bindNvr(holder, data);
        } else if (holder.getItemViewType() == 1) {
            bindNvrChannel(holder, data);
        } else if (holder.getItemViewType() == 3) {
            bindCamera(holder, data);
        } else if (holder.getItemViewType() == 4) {
            bindCameraChannel(holder, data);
        } else if (holder.getItemViewType() == 5) {
            bindCameraGroup(holder, data);
        }
    }

    /**
     * Returns the first selection as a LiveViewInfo, or null when nothing is found. NVR-tree
     * groups are searched first, then NVR-tree devices that sit directly in getData, each in list
     * order.
     */
    public LiveViewInfo findLiveView(){
        for (MultiItemEntity node : getData()) {
            if (node instanceof GroupNameItem) {
                List<DeviceGroupItem> subDevices = ((GroupNameItem) node).getChildren();
                if (subDevices != null) {
                    for (DeviceGroupItem dev : subDevices) {
                        // Devices at level 1 are passed over without looking at their channels.
                        if (dev.level == 1) { continue; }
                        // Types 7 and 8 become a device-wide entry with channel -1, and only when
                        // the expanded flag is set.
                        if (dev.device.getType() == 7 || dev.device.getType() == 8) {
                            if (dev.expanded) {
                                long deviceId = dev.device.getId();
                                // The int cast narrows the long id and keeps only its low 32 bits.
                                return new LiveViewInfo((int) deviceId, -1, dev.device.getDevName(), -1);
                            }
                        } else {
                            List<CameraItem> children = dev.getChildren();
                            if (children != null) {
                                for (CameraItem child : children) {
                                    if (child.visible && child.selected) {
                                        String title = dev.device.getDevName() + "-" + child.camera.getName();
                                        // Channel entries take device id and channel id from the
                                        // camera, with a title of device name, a dash and camera
                                        // name. The last argument is -1 here, whereas
                                        // getLiveViewInfos fills it with a running index.
                                        return new LiveViewInfo(child.camera.getDevId(), child.camera.getChanId(), title, -1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        for (MultiItemEntity node : getData()) {
            if (node instanceof DeviceGroupItem) {
                DeviceGroupItem device = (DeviceGroupItem) node;
                boolean isCloud = (device.device.getType() == 7 || device.device.getType() == 8 || device.device.getType() == 9 || device.device.getType() == 10);
                // This pass skips all four cloud types; whole-device entries come only from types
                // 1, 2 and 5.
                if (isCloud || device.level == 1) { continue; }
                if (device.device.getType() == 1 || device.device.getType() == 2 || device.device.getType() == 5) {
                    if (device.expanded) {
                        long deviceId = device.device.getId();
                        return new LiveViewInfo((int) deviceId, -1, device.device.getDevName(), -1);
                    }
                } else {
                    List<CameraItem> children = device.getChildren();
                    if (children != null) {
                        for (CameraItem camera : children) {
                            if (camera.visible && camera.selected) {
                                String title = device.device.getDevName() + "-" + camera.camera.getName();
                                return new LiveViewInfo(camera.camera.getDevId(), camera.camera.getChanId(), title, -1);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when neither pass found a selection.
        return null;
    }

    /**
     * Collects every selection in the same order as findLiveView, numbering them from 0 in the
     * last argument. Example: a checked type 7 device followed by an NVR with two selected
     * channels gives indices 0, 1 and 2. Unlike findLiveView, channels are taken on their selected
     * flag without the visible test, and type 7 and 8 devices are added without the expanded test.
     */
    public ArrayList<LiveViewInfo> getLiveViewInfos() {
        ArrayList<LiveViewInfo> liveviewInfos = new ArrayList<>();
        int index = 0;
        for (MultiItemEntity node : getData()) {
            if (node instanceof GroupNameItem) {
                List<DeviceGroupItem> subDevices = ((GroupNameItem) node).getChildren();
                if (subDevices != null) {
                    for (DeviceGroupItem dev : subDevices) {
                        // Level 1 devices are passed over here too, together with all their
                        // channels.
                        if (dev.level == 1) { continue; }
                        if (dev.device.getType() == 7 || dev.device.getType() == 8) {
                            long deviceId = dev.device.getId();
                            liveviewInfos.add(new LiveViewInfo((int) deviceId, -1, dev.device.getDevName(), index));
                            index += 1;
                        } else {
                            List<CameraItem> children = dev.getChildren();
                            if (children != null) {
                                for (CameraItem child : children) {
                                    if (child.selected) {
                                        String title = dev.device.getDevName() + "-" + child.camera.getName();
                                        liveviewInfos.add(new LiveViewInfo(child.camera.getDevId(), child.camera.getChanId(), title, index));
                                        index += 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The second pass continues the same index, so numbers stay unique across both passes.
        for (MultiItemEntity node : getData()) {
            if (node instanceof DeviceGroupItem) {
                DeviceGroupItem device = (DeviceGroupItem) node;
                boolean isCloud = (device.device.getType() == 7 || device.device.getType() == 8 || device.device.getType() == 9 || device.device.getType() == 10);
                if (isCloud || device.level == 1) { continue; }
                if (device.device.getType() == 1 || device.device.getType() == 2 || device.device.getType() == 5) {
                    long deviceId = device.device.getId();
                    liveviewInfos.add(new LiveViewInfo((int) deviceId, -1, device.device.getDevName(), index));
                    index += 1;
                } else {
                    List<CameraItem> children = device.getChildren();
                    if (children != null) {
                        for (CameraItem child : children) {
                            if (child.selected) {
                                String title = device.device.getDevName() + "-" + child.camera.getName();
                                liveviewInfos.add(new LiveViewInfo(child.camera.getDevId(), child.camera.getChanId(), title, index));
                                index += 1;
                            }
                        }
                    }
                }
            }
        }
        // The list is empty, not null, when nothing is selected.
        return liveviewInfos;
    }

    /**
     * Counts the selections that channelLimit is checked against. Within NVR-tree groups, type 9
     * and 10 devices add one per visible selected channel, and every other device adds one when it
     * is at level 3 with its expanded flag set. NVR-tree devices that appear directly in getData
     * add further counts. Among them, types 3, 4 and 6 add their visible selected channels, the
     * cloud types are skipped, and the rest add one each. Camera-tree rows are never read.
     */
    public int getSelectedCount() {
        int count = 0;
        for (MultiItemEntity node : getData()) {
            if (node instanceof GroupNameItem) {
                List<DeviceGroupItem> subDevices = ((GroupNameItem) node).getChildren();
                if (subDevices != null) {
                    for (DeviceGroupItem dev : subDevices) {
                        boolean isCloudNvr = (dev.device.getType() == 9 || dev.device.getType() == 10);
                        if (isCloudNvr) {
                            List<CameraItem> children = dev.getChildren();
                            if (children != null) {
                                for (CameraItem child : children) {
                                    if (child.visible && child.selected) { count += 1; }
                                }
                            }
                        } else {
                            if (dev.expanded && dev.level == 3) { count += 1; }
                        }
                    }
                }
            }
        }
        for (MultiItemEntity node : getData()) {
            if (node instanceof DeviceGroupItem) {
                DeviceGroupItem device = (DeviceGroupItem) node;
                boolean isCloud = (device.device.getType() == 7 || device.device.getType() == 8 || device.device.getType() == 9 || device.device.getType() == 10);
                if (isCloud) { continue; }
                boolean isNvr = (device.device.getType() == 3 || device.device.getType() == 4 || device.device.getType() == 6);
                if (isNvr) {
                    List<CameraItem> children = device.getChildren();
                    if (children != null) {
                        for (CameraItem camera : children) {
                            if (camera.visible && camera.selected) { count += 1; }
                        }
                    }
                } else {
                    if (device.expanded && device.level == 3) { count += 1; }
                }
            }
        }
        return count;
    }

    /**
     * Only sets the two fields and clears nothing, so existing selections stay in place. Later
     * toggles call uncheckAll before adding a pick.
     */
    public void setSingleSelectMode(int dimIndex, boolean isDimSingleSelect) {
        singleSelect = isDimSingleSelect;
        // Enabling single select sets the limit to 1. Disabling it restores the default limit
        // of 64.
        if (isDimSingleSelect) {
            channelLimit = 1;
        } else {
            channelLimit = 64;
        }
    }

}
