/*
 * Drives a tree list for picking playback sources: a header row holds the search time range, the
 * record-type switches and the primary/secondary stream switches, followed by device rows that can
 * expand into camera rows. Selecting a device or camera reserves one slot of a shared counter
 * capped by maxCount, and tryReserveChannel and decrementSelected post the new count on the
 * EventBus as a ChannelEvent. In limited mode the cap is one above the starting count, and a pick
 * that would pass it drops the previous pick held in selectedLiveView instead of being refused.
 * Parent rows keep a level of 1, 2 or 3 for none, some or all children selected, recomputed after
 * each child change. getSelectedStream and the camera entries of buildLiveViewList read the stream
 * switch, so they need the header to have been bound.
 */
package com.dalverix.mvms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.dl7.recycler.BaseViewHolder;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.item.CameraItem;
import com.dalverix.mvms.adapter.item.DeviceGroupItem;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.RefreshDevice;
import com.dalverix.mvms.local.event.ChannelEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.widget.MultiCheckBox;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * Also serves as the checked-change listener for the timing and alarm switches.
 */
public class PlaybackChannelAdapter extends BaseTreeAdapter<MultiItemEntity> implements CompoundButton.OnCheckedChangeListener {
    /**
     * Rebuilt by each showTimePicker call and holds the last picker shown.
     */
    private com.bigkoo.pickerview.TimePickerView timePicker;
    /**
     * Bound from the header row in bindHeader and null until that row is first bound.
     */
    private SwitchCompat allSwitch, timingSwitch, alarmSwitch, primaryStreamSwitch, secondaryStreamSwitch;
    private TextView startText, endText;
    /**
     * Created by initTimeRange, either by a caller or on the first header bind; onTimeSelected
     * changes them in place, so Calendar objects handed out by the getters follow later picks.
     */
    private Calendar startTime, endTime;
    // bit 0: timing records, remaining bits: alarm records
    private int recordMask = 65535;
    /**
     * Initial stream choice, 0 for primary and 1 for secondary, read from Settings when the
     * adapter is built and applied to the stream switches on each header bind.
     */
    private int streamType = Settings.getPlaybackStream();
    /**
     * Cap on reserved slots; setLimit replaces it with the starting count plus one in limited
     * mode.
     */
    private int maxCount = 4;
    /**
     * Slots in use, raised only by tryReserveChannel, lowered by decrementSelected and by
     * toggleDeviceChannels in limited mode, and set outright by setLimit and clearLiveView.
     */
    private int selectedCount = 0;
    /**
     * When true, a pick past the cap replaces the previous pick instead of being refused with a
     * toast.
     */
    private boolean limited = false;
    private Context context;

    /**
     * Most recent pick made in limited mode, with index -1; a camera pick carries its channel id
     * and a device pick carries -1 as channel. It is the entry released when the next pick would
     * pass the cap.
     */
    private LiveViewInfo selectedLiveView;

    /**
     * The context is kept for building the time picker dialog.
     */
    public PlaybackChannelAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        this.context = context;
    }

    @Override
    protected void registerItemTypes() {
        // Maps each of the three view types to its row layout; bindViewHolder dispatches on the
        // same constants.
        registerItemType(E_TYPE_HEADER, R.layout.layout_playback_channel_header);
        registerItemType(E_TYPE_PARENT, R.layout.adapter_channel_parent_node);
        registerItemType(E_TYPE_CHILD, R.layout.adapter_channel_child_node);
    }

    @Override
    protected void onReleaseResources() {

    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, MultiItemEntity item) {
        // Any view type other than header or parent is bound as a camera row.
        if (holder.getItemViewType() == E_TYPE_HEADER) {
            bindHeader(holder);
        } else if (holder.getItemViewType() == E_TYPE_PARENT) {
            bindDeviceItem(holder, item);
        } else {
            bindChannelItem(holder, item);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The all switch turns on only when both timing and alarm are on, then the mask is
        // rebuilt. allSwitch has a click listener, not a checked-change one, so this setChecked
        // does not feed back into the two switches.
        allSwitch.setChecked(timingSwitch.isChecked() && alarmSwitch.isChecked());
        syncMaskFromSwitches();
    }

    public LiveViewInfo getSelectedLiveView() {
        return selectedLiveView;
    }

    /**
     * Walks the flat data in order, skipping items that are not device rows and devices at level
     * 1. Device types 1, 2 and 5 add one entry for the device itself with channel -1 and stream 0;
     * any other type adds one entry per selected child, titled device name, dash, camera name.
     * Entries are numbered from 0 in list order, so a type 3 device with two of three cameras
     * selected followed by a selected type 1 device gives indexes 0, 1 and 2.
     */
    public ArrayList<LiveViewInfo> buildLiveViewList() {
        ArrayList<LiveViewInfo> list = new ArrayList<>();
        int viewIndex = 0;
        Iterator iterator = this.getData().iterator();
        while (true) {
            while (true) {
                MultiItemEntity item;
                do {
                    do {
                        if (!iterator.hasNext()) {
                            return list;
                        }

                        item = (MultiItemEntity) iterator.next();
                    } while (!(item instanceof DeviceGroupItem));
                } while (((DeviceGroupItem) item).level == 1);

                // Reached only for a DeviceGroupItem whose level is not 1, since the nested
                // do-while loops pass over everything else.
                if (((DeviceGroupItem) item).device.getType() != 1 && ((DeviceGroupItem) item).device.getType() != 2 && ((DeviceGroupItem) item).device.getType() != 5) {
                    List<CameraItem> siblings = ((DeviceGroupItem) item).getChildren();
                    if (siblings != null) {
                        Iterator cameraIterator = siblings.iterator();

                        while (cameraIterator.hasNext()) {
                            CameraItem cameraItem = (CameraItem) cameraIterator.next();
                            if (cameraItem.selected) {
                                String viewTitle = ((DeviceGroupItem) item).device.getDevName() + "-" + ((CameraItem) cameraItem).camera.getName();
                                list.add(new LiveViewInfo(((CameraItem) cameraItem).camera.getDevId(), ((CameraItem) cameraItem).camera.getChanId(), viewTitle, viewIndex, primaryStreamSwitch.isChecked() ? 0 : 1));
                                ++viewIndex;
                            }
                        }
                    }
                } else {
                    list.add(new LiveViewInfo((int) ((DeviceGroupItem) item).device.getId().longValue(), -1, ((DeviceGroupItem) item).device.getDevName(), viewIndex++, 0));
                }
            }
        }
    }

    /**
     * Camera rows never expand, so the arrow is hidden; status 3 draws the box checked and 1
     * unchecked. The checkbox is enabled and checkable only while cameraItem.visible is true, and
     * the row click checks visible itself before toggling.
     */
    private void bindChannelItem(final BaseViewHolder holder, MultiItemEntity item) {
        final CameraItem cameraItem = (CameraItem) item;
        holder.setInvisible(R.id.iv_expand_arrow);
        holder.setImageResource(R.id.iv_child_node, R.drawable.ic_device_camera);
        holder.setText(R.id.tv_node_title, cameraItem.camera.getName());
        String nodeSubTitle = "IP: " + cameraItem.camera.getIp();
        if (!TextUtils.isEmpty(cameraItem.camera.getModel())) {
            nodeSubTitle += "  Model: " + cameraItem.camera.getModel();
        }
        holder.setText(R.id.tv_node_content, nodeSubTitle);
        MultiCheckBox checkBox = (MultiCheckBox) holder.getView(R.id.iv_node_check);
        checkBox.setEnabled(cameraItem.visible);
        checkBox.setCheckable(cameraItem.visible);
        checkBox.setCheckStatus(cameraItem.selected ? 3 : 1);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChannel(holder, cameraItem);
            }
        });
        // 设置单击事件
        holder.setOnClickListener(R.id.rl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraItem.visible) {
                    toggleChannel(holder, cameraItem);
                }
            }
        });
    }

    /**
     * Status 1 means unselected, so a tap selects; any other status deselects and gives back a
     * slot. When tryReserveChannel reports the cap passed, normal mode shows a toast and changes
     * nothing, while limited mode releases the previous pick and takes over its slot without
     * changing the count. For example, after setLimit(3, true) the cap is 4: the first pick raises
     * the count to 4, and the second finds 5 > 4 and replaces the first. Ends by recomputing the
     * parent row's state.
     */
    private void toggleChannel(BaseViewHolder holder, CameraItem cameraItem) {
        MultiCheckBox checkBox = (MultiCheckBox) holder.getView(R.id.iv_node_check);
        // Looked up before the branch so the title and updateDeviceCheck can both use it; null
        // when no device row matches the camera's device id.
        DeviceGroupItem deviceNode = this.findDeviceNode((long) cameraItem.camera.getDevId());
        if (checkBox.getCheckStatus() == 1) {
            boolean exceeded = this.tryReserveChannel(1);
            if (exceeded && !this.limited) {
                ToastUtils.showToastRes(R.string.channel_upper_limit_four);
                return;
            }

            if (this.limited) {
                if (exceeded) {
                    this.releaseLiveView(this.selectedLiveView);
                }

                String viewTitle;
                if (deviceNode != null) {
                    viewTitle = deviceNode.device.getDevName() + "-" + cameraItem.camera.getName();
                } else {
                    viewTitle = cameraItem.camera.getName();
                }

                this.selectedLiveView = new LiveViewInfo(cameraItem.camera.getDevId(), cameraItem.camera.getChanId(), viewTitle, -1, primaryStreamSwitch.isChecked() ? 0 : 1);
            }

            checkBox.setCheckStatus(3);
            cameraItem.selected = true;
        } else {
            checkBox.setCheckStatus(1);
            cameraItem.selected = false;
            this.decrementSelected();
        }

        this.updateDeviceCheck(holder, cameraItem, deviceNode);
    }

    /**
     * Each bind stores this row's views in fields that the other methods read later.
     */
    private void bindHeader(BaseViewHolder holder) {
        final View rlStart = holder.getView(R.id.rl_start);
        startText = (TextView) holder.getView(R.id.tv_start_time);
        final View rlEnd = holder.getView(R.id.rl_end);

        // A first bind with no earlier initTimeRange call falls back to the default range of the
        // last three days ending now.
        if (startTime == null || endTime == null) {
            initTimeRange(-1, -1);
        }
        endText = (TextView) holder.getView(R.id.tv_end_time);
        endText.setText(formatTime(endTime.getTime()));
        startText.setText(formatTime(startTime.getTime()));
        rlStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(true, rlStart);
            }
        });
        rlEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(false, rlEnd);
            }
        });
        this.allSwitch = (SwitchCompat) holder.getView(R.id.sc_all);
        this.timingSwitch = (SwitchCompat) holder.getView(R.id.sc_timing);
        this.alarmSwitch = (SwitchCompat) holder.getView(R.id.sc_alarm);
        // Timing follows bit 0 and alarm any of bits 1 to 15, so a mask of 6 turns alarm on and
        // timing off; the all switch is on only for 65535.
        this.timingSwitch.setChecked((recordMask & 1) > 0);
        this.alarmSwitch.setChecked((recordMask & 0xFFFE) > 0);
        // Runs only on a user click. Setting timing and then alarm fires onCheckedChanged up to
        // twice; after the first call the all switch may briefly turn off, and the second call
        // sets it and the mask to the final state, for example 65535 when both end on.
        this.allSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean newState = PlaybackChannelAdapter.this.allSwitch.isChecked();
                PlaybackChannelAdapter.this.timingSwitch.setChecked(newState);
                PlaybackChannelAdapter.this.alarmSwitch.setChecked(newState);
            }
        });
        this.timingSwitch.setOnCheckedChangeListener(this);
        this.alarmSwitch.setOnCheckedChangeListener(this);
        this.allSwitch.setChecked(this.getRecordMask() == 65535);
        this.primaryStreamSwitch = (SwitchCompat) holder.getView(R.id.sc_primary_stream);
        this.secondaryStreamSwitch = (SwitchCompat) holder.getView(R.id.sc_secondary_stream);
        this.primaryStreamSwitch.setChecked(streamType == 0);
        this.secondaryStreamSwitch.setChecked(streamType == 1);
        // The two stream switches stay opposite, because each listener flips the other and saves
        // the choice. The echo stops because setChecked with the value a switch already has fires
        // no callback, so turning primary on saves 0 from both listeners.
        this.primaryStreamSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                PlaybackChannelAdapter.this.secondaryStreamSwitch.setChecked(!checked);
                Settings.setPlaybackStream(checked ? 0 : 1);
            }
        });
        this.secondaryStreamSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                PlaybackChannelAdapter.this.primaryStreamSwitch.setChecked(!checked);
                Settings.setPlaybackStream(checked ? 1 : 0);
            }
        });
    }

    /**
     * Registers the holder under the device id so updateDeviceCheck and refreshDevice can reach
     * this row later. Types 3, 4, 6, 9 and 10 are shown as expandable groups whose title carries
     * the child count and whose checkbox selects or clears all children; other types are picked as
     * a whole.
     */
    private void bindDeviceItem(final BaseViewHolder holder, MultiItemEntity item) {
        final DeviceGroupItem group = (DeviceGroupItem) item;
        this.setTagViewHolder(holder, group.device.getId());
        // A type can set more than one flag: 4 is both group and MAC, 6 group and DDNS, 9 and 10
        // group and cloud.
        boolean isIpc = group.device.getType() == 3 || group.device.getType() == 4 || group.device.getType() == 6 || group.device.getType() == 9 || group.device.getType() == 10;
        boolean isMac = group.device.getType() == 2 || group.device.getType() == 4;
        boolean isDDNS = group.device.getType() == 5 || group.device.getType() == 6;
        boolean isCloud = group.device.getType() == 7 || group.device.getType() == 8 || group.device.getType() == 9 || group.device.getType() == 10;
        holder.setVisible(R.id.iv_expand_arrow, isIpc);
        // Disconnected devices are drawn at 30% opacity.
        holder.setAlpha(R.id.iv_node_type, group.device.getIsConnect() ? 1.0F : 0.3F);
        holder.setImageResource(R.id.iv_node_type, group.device.getType() == 7 ? R.drawable.ic_device_ipc_cloud : (group.device.getType() == 8 ? R.drawable.ic_device_ipc_share : (group.device.getType() == 9 ? R.drawable.ic_device_nvr_cloud : (group.device.getType() == 10 ? R.drawable.ic_device_nvr_share : (isIpc ? R.drawable.ic_device_nvr : R.drawable.ic_device_camera)))));
        holder.setText(R.id.tv_node_title, isIpc ? group.device.getDevName() + " - " + (group.getChildren() == null ? 0 : group.getChildren().size()) : group.device.getDevName());
        // The subtitle is chosen in order: an empty address hides it, then cloud types show the
        // register code, DDNS types the prefixed address, and the rest a formatted MAC for types 2
        // and 4 or else the plain IP.
        if (TextUtils.isEmpty(group.device.getAddr())) {
            holder.setVisibility(R.id.tv_node_content, false);
        } else if (isCloud) {
            holder.setVisibility(R.id.tv_node_content, true);
            holder.setText(R.id.tv_node_content, "Milesight Cloud: " + group.device.getRegisterCode());
        } else if (isDDNS) {
            holder.setVisibility(R.id.tv_node_content, true);
            holder.setText(R.id.tv_node_content, "DDNS: " + DalverixApplication.getAppContext().getString(R.string.ddns_address_prefix) + group.device.getAddr());
        } else {
            holder.setVisibility(R.id.tv_node_content, true);
            holder.setText(R.id.tv_node_content, (isMac ? "MAC: " + CommonUtils.formatMacAddress(group.device.getAddr()) : "IP: " + group.device.getAddr()));
        }

        MultiCheckBox checkBox = (MultiCheckBox) holder.getView(R.id.iv_node_check);
        // The checkbox is gated by the expanded field, while the arrow rotation and the row click
        // below use isExpanded().
        checkBox.setEnabled(group.expanded);
        checkBox.setCheckable(group.expanded);
        // level doubles as the checkbox status: 1 none, 2 some, 3 all selected.
        checkBox.setCheckStatus(group.level);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isIpc) {
                    toggleDeviceChannels(holder, group);
                } else {
                    toggleDeviceCheck(holder, group);
                }
            }
        });
        ViewCompat.setRotation(holder.getView(R.id.iv_expand_arrow), group.isExpanded() ? 90.0F : 0);
        // For a non-group device with expanded set, a row tap toggles the pick; otherwise it turns
        // the arrow to 0 or 90 degrees over 200 ms and collapses or expands the children at the
        // holder's current position.
        holder.setOnClickListener(R.id.rl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isIpc && group.expanded) {
                    toggleDeviceCheck(holder, group);
                } else {
                    if (group.isExpanded()) {
                        ViewPropertyAnimatorCompat animator = ViewCompat.animate(holder.getView(R.id.iv_expand_arrow));
                        animator.rotation(0);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.setDuration(200L);
                        animator.start();
                        PlaybackChannelAdapter.this.collapse(holder.getAdapterPosition());
                    } else {
                        ViewPropertyAnimatorCompat animator = ViewCompat.animate(holder.getView(R.id.iv_expand_arrow));
                        animator.rotation(90);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.setDuration(200L);
                        animator.start();
                        PlaybackChannelAdapter.this.expand(holder.getAdapterPosition());
                    }
                }
            }
        });
    }

    /**
     * Same flow as toggleChannel for a device picked as a whole: the limited-mode entry uses the
     * device id with channel -1, and the new state goes into group.level instead of a child flag.
     */
    private void toggleDeviceCheck(BaseViewHolder holder, DeviceGroupItem group) {
        MultiCheckBox checkBox = (MultiCheckBox) holder.getView(R.id.iv_node_check);
        if (checkBox.getCheckStatus() == 1) {
            boolean exceeded = this.tryReserveChannel(1);
            if (exceeded && !this.limited) {
                ToastUtils.showToastRes(R.string.channel_upper_limit_four);
                return;
            }
            if (this.limited) {
                if (exceeded) {
                    this.releaseLiveView(this.selectedLiveView);
                }

                long deviceId = group.device.getId();
                this.selectedLiveView = new LiveViewInfo((int) deviceId, -1, group.device.getDevName(), -1, primaryStreamSwitch.isChecked() ? 0 : 1);
            }

            checkBox.setCheckStatus(3);
            group.level = 3;
        } else {
            checkBox.setCheckStatus(1);
            group.level = 1;
            this.decrementSelected();
        }
    }

    /**
     * An unselected group (status 1) selects all visible children, and a partly or fully selected
     * one (2 or 3) clears them. Does nothing when the group has no children.
     */
    private void toggleDeviceChannels(BaseViewHolder holder, DeviceGroupItem group) {
        List<CameraItem> siblings = group.getChildren();
        if (siblings != null && siblings.size() != 0) {
            MultiCheckBox checkBox = (MultiCheckBox) holder.getView(R.id.iv_node_check);
            boolean check = checkBox.getCheckStatus() == 1;
            // In limited mode a full counter first drops the previous pick and frees its slot, so
            // the first child below can be reserved.
            if (this.limited && check && this.selectedCount == this.maxCount) {
                this.releaseLiveView(this.selectedLiveView);
                --this.selectedCount;
            }

            int deviceIndex = holder.getAdapterPosition();
            int siblingCount = siblings.size();
            int status = 0;

            int i;
            for (i = 0; i < siblingCount; ++i) {
                // Children whose visible flag is false keep their state but still count in the
                // tally below.
                if (siblings.get(i).visible) {
                    if (siblings.get(i).selected != check) {
                        if (check) {
                            // Stops at the first child that would pass the cap, keeping those
                            // already selected. In limited mode, where the cap leaves one free
                            // slot, only the first visible child gets picked and becomes
                            // selectedLiveView.
                            status = tryReserveChannel(1) ? 1 : 0;
                            if (status != 0) {
                                break;
                            }
                            if (this.limited) {
                                String tempName = group.device.getDevName() + "-" + ((CameraItem) siblings.get(i)).camera.getName();
                                this.selectedLiveView = new LiveViewInfo(((CameraItem) siblings.get(i)).camera.getDevId(), ((CameraItem) siblings.get(i)).camera.getChanId(), tempName, -1, primaryStreamSwitch.isChecked() ? 0 : 1);
                            }
                        } else {
                            this.decrementSelected();
                        }

                        siblings.get(i).selected = check;
                        if (group.isExpanded()) {
                            // An expanded group's children follow the device row directly, so
                            // child i sits at the device position plus i plus 1; a child with no
                            // holder is drawn from its selected flag on its next bind.
                            BaseViewHolder childViewHolder = (BaseViewHolder) getRecyclerView().findViewHolderForAdapterPosition(deviceIndex + i + 1);
                            if (childViewHolder != null) {
                                ((MultiCheckBox) childViewHolder.getView(R.id.iv_node_check)).setCheckStatus(check ? 3 : 1);
                            }
                        }
                    }

                    check = siblings.get(i).selected;
                }
            }

            // Reuses i as the number of selected children to derive the group status, for example
            // 2 of 4 selected gives 2.
            i = 0;

            for (int j = 0; j < siblingCount; ++j) {
                if (siblings.get(j).selected) {
                    ++i;
                }
            }
            if (i == 0) {
                status = 1;
            } else if (i == siblingCount) {
                status = 3;
            } else {
                status = 2;
            }
            checkBox.setCheckStatus(status);
            group.level = status;
        }
    }

    /**
     * Recomputes a parent's level after one child changed: all selected gives 3, some 2, none 1.
     * camIndex is the changed camera's 1-based place among its siblings, matched by channel id.
     */
    private void updateDeviceCheck(BaseViewHolder holder, CameraItem cameraItem, DeviceGroupItem deviceNode) {
        if (deviceNode != null) {
            List<CameraItem> siblings = deviceNode.getChildren();
            int siblingCount = siblings.size();
            int selectedCount = 0;
            int camIndex = 0;
            int deviceIndex = 0;
            int status;
            for (status = 0; status < siblingCount; ++status) {
                if (siblings.get(status).selected) {
                    ++selectedCount;
                }

                if (siblings.get(status).camera.getChanId() == ((CameraItem) cameraItem).camera.getChanId()) {
                    camIndex = status + 1;
                }
            }
            if (selectedCount == siblings.size()) {
                status = 3;
            } else if (selectedCount > 0) {
                status = 2;
            } else {
                status = 1;
            }
            // Only a changed level touches the view. With a tagged holder the checkbox is set
            // directly; otherwise the parent row is refreshed at the child's position minus
            // camIndex, so a child at 7 with camIndex 2 points at the parent at 5.
            if (deviceNode.level != status) {
                deviceNode.level = status;
                BaseViewHolder parentHolder = this.getTagViewHolder(deviceNode.device.getId());
                if (parentHolder != null) {
                    ((MultiCheckBox) parentHolder.getView(R.id.iv_node_check)).setCheckStatus(status);
                } else {
                    deviceIndex = holder.getAdapterPosition();
                    this.notifyItemChanged(deviceIndex - camIndex);
                }
            }
        }
    }

    /**
     * Returns true when the request would pass maxCount and then changes nothing; otherwise it
     * adds count, posts the new total and returns false. With 4 of 4 used, a request for 1 gives 5
     * > 4 and returns true.
     */
    private boolean tryReserveChannel(int count) {
        if (this.selectedCount + count > this.maxCount) {
            return true;
        } else {
            this.selectedCount += count;
            EventBus.getDefault().post(new ChannelEvent(ChannelEvent.EVENT_CHECKED_NUM, this.selectedCount));
            return false;
        }
    }

    /**
     * Has no lower bound, and posts the new total the same way tryReserveChannel does.
     */
    private void decrementSelected() {
        --this.selectedCount;
        EventBus.getDefault().post(new ChannelEvent(ChannelEvent.EVENT_CHECKED_NUM, this.selectedCount));
    }

    /**
     * The all switch sets 65535 and returns early; otherwise bit 0 comes from timing and bits 1 to
     * 15 (65534) from alarm, so both on also gives 65535 and neither gives 0.
     */
    private void syncMaskFromSwitches() {
        this.recordMask = 0;
        if (this.allSwitch.isChecked()) {
            this.recordMask = 65535;
            return;
        }
        if (this.timingSwitch.isChecked()) {
            recordMask |= 1;
        }
        if (this.alarmSwitch.isChecked()) {
            recordMask |= 65534;
        }
    }

    /**
     * Builds a fresh dialog picker each time, preset to the current start or end and bounded from
     * 1 January 01:01:01 ten years back to 31 December 23:59:59 ten years ahead; Calendar months
     * start at 0, so 11 is December.
     */
    private void showTimePicker(final boolean isStart, View view) {
        final Calendar target = isStart ? this.startTime : this.endTime;
        Calendar maxDate = Calendar.getInstance();
        // Field 1 is Calendar.YEAR.
        int currentYear = maxDate.get(1);
        maxDate.set(currentYear + 10, 11, 31, 23, 59, 59);
        Calendar minDate = Calendar.getInstance();
        minDate.set(currentYear - 10, 0, 1, 1, 1, 1);
        com.bigkoo.pickerview.TimePickerView.Builder builder = new com.bigkoo.pickerview.TimePickerView.Builder(context, new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            public void onTimeSelect(Date date, View v) {
                PlaybackChannelAdapter.this.onTimeSelected(isStart, date);
            }
        });
        builder.setLayoutRes(R.layout.layout_pickview_time, new com.bigkoo.pickerview.listener.CustomListener() {
            public void customLayout(View v) {
            }
        });
        builder.isDialog(true);
        builder.setContentSize(18);
        builder.setOutSideCancelable(true);
        builder.setRangDate(minDate, maxDate);
        builder.setDate(target);
        builder.isCyclic(false);
        builder.setLabel("", "", "", "", "", "");
        builder.setCyclic(false, true, true, true, true, true);
        // Enables five of the picker's six columns and hides the last one.
        builder.setType(new boolean[]{true, true, true, true, true, false});
        builder.isCenterLabel(true);
        this.timePicker = builder.build();
        this.timePicker.show(view);
    }

    /**
     * Undoes a previous limited-mode pick without touching selectedCount, since the new pick takes
     * over its slot. A device pick (channel -1) resets the device level to 1, while a channel pick
     * clears the matching child and rebuilds the level from the children still selected. The whole
     * list is then redrawn. The entry is dereferenced at once, so it must not be null.
     */
    private void releaseLiveView(LiveViewInfo liveView) {
        DeviceGroupItem deviceNode = this.findDeviceNode((long) liveView.getDevId());
        if (deviceNode != null) {
            if (liveView.getChanId() == -1) {
                deviceNode.level = 1;
            } else {
                int selectedCount = 0;
                List<CameraItem> children = deviceNode.getChildren();
                // status first holds the child count as the loop bound and is then reused for the
                // level.
                int status = children.size();
                for (int i = 0; i < status; ++i) {
                    if (children.get(i).camera.getChanId() == liveView.getChanId()) {
                        children.get(i).selected = false;
                    } else if (children.get(i).selected) {
                        ++selectedCount;
                    }
                }
                if (selectedCount == children.size()) {
                    status = 3;
                } else if (selectedCount > 0) {
                    status = 2;
                } else {
                    status = 1;
                }

                if (deviceNode.level != status) {
                    deviceNode.level = status;
                }
            }

            this.notifyDataSetChanged();
        }

    }

    /**
     * Clears the tracked limited-mode pick. Unlike releaseLiveView, a non-batch call also resets
     * the counter to 0 and posts it, and only a batch call redraws the list. Ends by setting
     * selectedLiveView to null, also when no device row matches.
     */
    private void clearLiveView(LiveViewInfo liveView, boolean batch) {
        if (liveView == null) return;
        DeviceGroupItem deviceNode = this.findDeviceNodeById((long) liveView.getDevId());
        if (deviceNode != null) {
            if (liveView.getChanId() == -1) {
                deviceNode.level = 1;
                if (!batch) {
                    selectedCount = 0;
                    EventBus.getDefault().post(new ChannelEvent(ChannelEvent.EVENT_CHECKED_NUM, selectedCount));
                }
            } else {
                int checkedCount = 0;
                List<CameraItem> children = deviceNode.getChildren();
                int status = children.size();
                for (int i = 0; i < status; ++i) {
                    if (children.get(i).camera.getChanId() == liveView.getChanId()) {
                        children.get(i).selected = false;
                        if (!batch) {
                            this.selectedCount = 0;
                            EventBus.getDefault().post(new ChannelEvent(ChannelEvent.EVENT_CHECKED_NUM, this.selectedCount));
                        }
                    } else if (children.get(i).selected) {
                        ++checkedCount;
                    }
                }
                if (checkedCount == children.size()) {
                    status = 3;
                } else if (checkedCount > 0) {
                    status = 2;
                } else {
                    status = 1;
                }

                if (deviceNode.level != status) {
                    deviceNode.level = status;
                }
            }

            if (batch) {
                this.notifyDataSetChanged();
            }
        }
        selectedLiveView = null;
    }

    /**
     * Linear scan for the first device row whose id equals deviceId, or null. The boxed Long is
     * compared with equals, which is why callers cast an int device id to long before it is boxed.
     */
    private DeviceGroupItem findDeviceNodeById(Long deviceId) {
        Iterator iterator = this.getData().iterator();

        MultiItemEntity c;
        DeviceGroupItem node;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            c = (MultiItemEntity) iterator.next();
        } while (!(c instanceof DeviceGroupItem) || !((DeviceGroupItem) c).device.getId().equals(deviceId));

        node = (DeviceGroupItem) c;
        return node;
    }

    /**
     * Fields 13 and 14 are Calendar.SECOND and Calendar.MILLISECOND, so the picked time is cut to
     * the whole minute before both labels are refreshed. The labels are fields set in bindHeader,
     * and the picker only opens from the header rows.
     */
    private void onTimeSelected(boolean isStart, Date date) {
        Calendar now = Calendar.getInstance();
        now.set(13, 0);
        now.set(14, 0);
        if (isStart) {
            this.startTime.setTimeInMillis(date.getTime());
            this.startTime.set(13, 0);
            this.startTime.set(14, 0);
        } else {
            this.endTime.setTimeInMillis(date.getTime());
            this.endTime.set(13, 0);
            this.endTime.set(14, 0);
        }

        this.startText.setText(this.formatTime(this.startTime.getTime()));
        this.endText.setText(this.formatTime(this.endTime.getTime()));
    }

    /**
     * Uses a new formatter on each call, in the default locale and time zone, at minute precision.
     */
    private String formatTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    public boolean isRangeTooLong() {
        // 2592000000 ms is 30 days; a range of exactly 30 days is not too long.
        return this.endTime.getTimeInMillis() - this.startTime.getTimeInMillis() > 2592000000L;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public int getRecordMask() {
        return recordMask;
    }

    public boolean isStartAfterEnd() {
        // Equal start and end also count as start after end.
        return this.startTime.getTimeInMillis() >= this.endTime.getTimeInMillis();
    }

    public int getSelectedStream() {
        // Reads the switch, so the header must have been bound.
        return this.primaryStreamSwitch.isChecked() ? 0 : 1;
    }

    /**
     * Same lookup as findDeviceNodeById, also open to other classes.
     */
    public DeviceGroupItem findDeviceNode(Long deviceId) {
        Iterator iterator = this.getData().iterator();

        MultiItemEntity c;
        DeviceGroupItem node;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            c = (MultiItemEntity) iterator.next();
        } while (!(c instanceof DeviceGroupItem) || !((DeviceGroupItem) c).device.getId().equals(deviceId));

        node = (DeviceGroupItem) c;
        return node;
    }

    public void setLimit(int cur, boolean isLimited) {
        // The counter is set directly and not posted. In normal mode the cap keeps its previous
        // value (4 unless changed); in limited mode it becomes cur plus one, so cur 3 leaves a
        // single free slot up to 4.
        this.selectedCount = cur;
        this.limited = isLimited;
        if (isLimited) {
            this.maxCount = this.selectedCount + 1;
        }
    }

    public void setRecordMask(int recordMask) {
        // Takes effect on the header switches at their next bind.
        this.recordMask = recordMask;
    }

    public void setStreamType(int streamType) {
        // Takes effect on the stream switches at the next header bind.
        this.streamType = streamType;
    }

    public void initTimeRange(long startTime, long endTime) {
        // Default range: end is now with seconds zeroed and start 259200000 ms (three days)
        // earlier. The given times replace it only when both are above 0, so bindHeader's -1, -1
        // keeps the default.
        this.endTime = new GregorianCalendar();
        this.startTime = new GregorianCalendar();
        this.endTime.set(13, 0);
        this.startTime.setTimeInMillis(this.endTime.getTimeInMillis() - 259200000L);
        if (startTime > 0L && endTime > 0L) {
            this.startTime.setTimeInMillis(startTime);
            this.endTime.setTimeInMillis(endTime);
        }
    }

    public void releaseDevice(Device device) {
        // In limited mode only the tracked pick is cleared, whatever device is passed. Otherwise
        // the device row is found with Device.equals and its picks are given back to the counter;
        // rows are not redrawn here.
        if (this.limited) {
            this.clearLiveView(this.selectedLiveView, false);
        } else {
            DeviceGroupItem deviceNode = null;
            Iterator iterator = this.getData().iterator();

            MultiItemEntity c;
            while (iterator.hasNext()) {
                c = (MultiItemEntity) iterator.next();
                if (c instanceof DeviceGroupItem && ((DeviceGroupItem) c).device.equals(device)) {
                    deviceNode = (DeviceGroupItem) c;
                    break;
                }
            }

            if (deviceNode != null) {
                // For types 3, 4, 6, 9 and 10, each selected camera gives back its own slot. Any
                // other type gives back one slot for the device itself.
                boolean isIpc = device.getType() == 3 || device.getType() == 4 || device.getType() == 6 || device.getType() == 9 || device.getType() == 10;
                if (isIpc) {
                    iterator = deviceNode.getChildren().iterator();

                    while (iterator.hasNext()) {
                        CameraItem cameraItem = (CameraItem) iterator.next();
                        if (cameraItem.selected) {
                            cameraItem.selected = false;
                            this.decrementSelected();
                        }
                    }

                    deviceNode.level = 1;
                } else {
                    deviceNode.level = 1;
                    this.decrementSelected();
                }
            }

        }
    }

    /**
     * Reconciles a device's camera rows with a fresh camera list by index: existing rows get the
     * new camera objects in place and keep their selected and visible flags, surplus rows are
     * removed from the end and missing ones appended. With 3 rows and 5 cameras, sizeDiff is 2,
     * rows 0 to 2 are updated and cameras 3 and 4 added. The device row's opacity then follows its
     * connection state, also for an empty camera list, unless a non-empty list names a device with
     * no row.
     */
    public void refreshDevice(RefreshDevice refreshDevice) {
        DeviceGroupItem deviceNode = null;
        if (refreshDevice.ipCameras != null && refreshDevice.ipCameras.size() > 0) {
            Iterator iterator = this.getData().iterator();

            while (iterator.hasNext()) {
                MultiItemEntity item = (MultiItemEntity) iterator.next();
                if (item instanceof DeviceGroupItem && ((DeviceGroupItem) item).device.equals(refreshDevice.device)) {
                    deviceNode = (DeviceGroupItem) item;
                    break;
                }
            }

            if (deviceNode == null) {
                return;
            }

            List<CameraItem> subItems = deviceNode.getChildren();
            int sizeDiff = refreshDevice.ipCameras.size() - subItems.size();
            int count;
            int index;
            if (sizeDiff == 0) {
                count = subItems.size();

                for (index = 0; index < count; ++index) {
                    subItems.get(index).camera = refreshDevice.ipCameras.get(index);
                }
            } else {
                int idx;
                int i;
                if (sizeDiff < 0) {
                    count = refreshDevice.ipCameras.size();

                    for (index = 0; index < count; ++index) {
                        subItems.get(index).camera = refreshDevice.ipCameras.get(index);
                    }

                    // Walks from the highest index down, and each selected trailing item gives
                    // back its slot before it is removed from deviceNode.
                    for (index = subItems.size() - 1; index >= count; --index) {
                        if (subItems.get(index).selected) {
                            this.decrementSelected();
                        }
                        deviceNode.getChildren().remove(index);
                    }
                } else {
                    count = subItems.size();

                    for (index = 0; index < count; ++index) {
                        subItems.get(index).camera = refreshDevice.ipCameras.get(index);
                    }

                    for (index = 0; index < sizeDiff; ++index) {
                        i = index + count;
                        idx = i;
                        deviceNode.addSubItem(new CameraItem(refreshDevice.ipCameras.get(idx)));
                    }
                }
            }
        }

        BaseViewHolder viewHolder = this.getTagViewHolder(refreshDevice.device.getId());
        // A device row with no tagged holder is left alone.
        if (viewHolder == null) {
            return;
        }

        viewHolder.setAlpha(R.id.iv_node_type, refreshDevice.device.getIsConnect() ? 1.0F : 0.3F);
    }

    /**
     * View-type constants shared by registerItemTypes and bindViewHolder.
     */
    private static final int E_TYPE_PARENT = 0, E_TYPE_CHILD = 1, E_TYPE_HEADER = 2;
}
