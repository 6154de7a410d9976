/*
 * Fills the alarm push list from DeviceGroup and DeviceItem rows that share one layout. convert
 * picks the group or device binding by view type, and each binding sets the visibility of every
 * optional view, so a recycled row keeps nothing from the other kind. Tapping a group row expands
 * or collapses it. A device row shows an icon, a name, an address line and the alarm switch, and
 * the switch reports to the listener passed in. findDeviceItem and updateDevice let a caller show
 * a device's new state in place.
 */
package com.dalverix.mvms.adapter;

import android.view.View;
import android.widget.CompoundButton;

import com.dl7.recycler.BaseMultiItemQuickAdapter;
import com.dl7.recycler.BaseViewHolder;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.item.DeviceGroup;
import com.dalverix.mvms.adapter.item.DeviceItem;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.util.CommonUtils;

import java.util.List;

/**
 * The alarm push list: titled groups (type 0) that expand to their devices (type 1). Each device
 * row has a switch showing whether the device's alarm push is on; the switch carries the device
 * id as its tag and reports to the listener given here.
 */
public class AlarmDeviceAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Receives every change of a device row's switch and tells devices apart by the switch's tag,
     * which bindDevice sets to the device id.
     */
    private final CompoundButton.OnCheckedChangeListener switchListener;

    public AlarmDeviceAdapter(CompoundButton.OnCheckedChangeListener switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    protected void registerItemTypes() {
        // Both types inflate the same layout, which is why bindGroup and bindDevice each set every
        // optional view.
        registerItemType(0, R.layout.adapter_alarm_device_node);
        registerItemType(1, R.layout.adapter_alarm_device_node);
    }

    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity item) {
        // Type 0 rows are cast to DeviceGroup and all others to DeviceItem, so a row of any other
        // class fails here with a ClassCastException.
        if (holder.getItemViewType() == 0) {
            bindGroup(holder, (DeviceGroup) item);
        } else {
            bindDevice(holder, (DeviceItem) item);
        }
    }

    private void bindGroup(final BaseViewHolder holder, final DeviceGroup group) {
        holder.setText(R.id.alarm_tv_node_title, group.title);
        holder.setVisibility(R.id.alarm_iv_expand_arrow, true);
        holder.setImageResource(R.id.alarm_iv_expand_arrow, group.isExpanded() ? R.drawable.ic_node_expand : R.drawable.ic_node_collapse);
        holder.setVisibility(R.id.alarm_iv_node_type, false);
        holder.setVisibility(R.id.alarm_tv_node_content, false);
        holder.setVisibility(R.id.alarm_tv_node_device, false);
        holder.setVisibility(R.id.alarm_iv_node_check, false);
        holder.setVisibility(R.id.sc_alarm_control, false);
        // The position is read from the holder at click time rather than captured at bind time,
        // because expanding or collapsing a group shifts the rows after it.
        holder.setOnClickListener(R.id.alarm_fl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group.isExpanded()) {
                    collapse(holder.getAdapterPosition());
                } else {
                    expand(holder.getAdapterPosition());
                }
            }
        });
    }

    private void bindDevice(BaseViewHolder holder, DeviceItem item) {
        Device device = item.getDevice();
        int type = device.getType();
        // The sets overlap: 4 is both NVR and MAC, 6 is both NVR and DDNS, and 9 and 10 are both
        // NVR and cloud.
        boolean isNvr = type == 3 || type == 4 || type == 6 || type == 9 || type == 10;
        boolean isMac = type == 2 || type == 4;
        boolean isDdns = type == 5 || type == 6;
        boolean isCloud = type >= 7 && type <= 10;
        holder.setInvisible(R.id.alarm_iv_expand_arrow);
        holder.setVisibility(R.id.alarm_iv_node_type, true);
        holder.setAlpha(R.id.alarm_iv_node_type, device.getIsConnect() ? 1f : 0.3f);
        // Types 7 to 10 have icons of their own, and any other type falls back to the NVR flag, so
        // type 3 gets the NVR icon and type 2 the camera icon.
        holder.setImageResource(R.id.alarm_iv_node_type, type == 7 ? R.drawable.ic_device_ipc_cloud
                : type == 8 ? R.drawable.ic_device_ipc_share
                : type == 9 ? R.drawable.ic_device_nvr_cloud
                : type == 10 ? R.drawable.ic_device_nvr_share
                : isNvr ? R.drawable.ic_device_nvr : R.drawable.ic_device_camera);
        holder.setText(R.id.alarm_tv_node_title, device.getDevName());
        holder.setVisibility(R.id.alarm_tv_node_content, true);
        // The checks run cloud, then DDNS, then MAC, so an overlapping type takes the first match:
        // type 9 shows its register code, type 6 a DDNS address, type 4 a formatted MAC, and type
        // 3 a plain IP.
        holder.setText(R.id.alarm_tv_node_content, isCloud ? "Cloud: " + device.getRegisterCode()
                : isDdns ? "DDNS: " + mContext.getString(R.string.ddns_address_prefix) + device.getAddr()
                : isMac ? "MAC: " + CommonUtils.formatMacAddress(device.getAddr()) : "IP: " + device.getAddr());
        holder.setVisibility(R.id.alarm_tv_node_device, false);
        holder.setVisibility(R.id.alarm_iv_node_check, false);
        holder.setVisibility(R.id.sc_alarm_control, true);
        // Recycled rows reuse the switch view, so its listener, state and tag are set again on
        // every bind.
        CompoundButton alarmSwitch = holder.getView(R.id.sc_alarm_control);
        // The listener is attached after the state is shown, so binding reports no change.
        alarmSwitch.setOnCheckedChangeListener(null);
        alarmSwitch.setChecked(device.getAlarmOn());
        alarmSwitch.setTag(device.getId());
        alarmSwitch.setOnCheckedChangeListener(switchListener);
    }

    /** The row of the device with this id, or null when it is not listed. */
    public DeviceItem findDeviceItem(Long id) {
        for (MultiItemEntity item : getData()) {
            if (item instanceof DeviceItem && ((DeviceItem) item).getDevice().getId().equals(id)) {
                return (DeviceItem) item;
            }
        }
        // Second pass, over each group's own child list, so a device is found even when its row is
        // not among the listed items; groups without children are skipped.
        for (MultiItemEntity item : getData()) {
            if (item instanceof DeviceGroup && ((DeviceGroup) item).getChildren() != null) {
                for (DeviceItem child : ((DeviceGroup) item).getChildren()) {
                    if (child.getDevice().getId().equals(id)) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /** Shows the device's current state in its row, the alarm switch included. */
    public void updateDevice(Device device) {
        // A device that has no row is ignored and changes nothing.
        DeviceItem old = findDeviceItem(device.getId());
        if (old == null) {
            return;
        }
        // The replacement takes the new Device but keeps the old row's checked state.
        DeviceItem updated = new DeviceItem(device, old.getChecked());
        for (MultiItemEntity item : getData()) {
            if (item instanceof DeviceGroup && ((DeviceGroup) item).getChildren() != null) {
                List<DeviceItem> children = ((DeviceGroup) item).getChildren();
                int index = children.indexOf(old);
                if (index >= 0) {
                    children.set(index, updated);
                }
            }
        }
        // Only a row that is in the list is replaced and redrawn; the header count is added
        // because notifyItemChanged counts the header rows before the data.
        int position = getData().indexOf(old);
        if (position >= 0) {
            getData().set(position, updated);
            notifyItemChanged(position + getHeaderLayoutCount());
        }
    }

    /** Binds every row again for the new screen size. */
    public void handleConfigurationChanged() {
        notifyDataSetChanged();
    }
}
