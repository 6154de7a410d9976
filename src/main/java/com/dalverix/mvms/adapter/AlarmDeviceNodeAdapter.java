/*
 * Binds a list of alarm device rows of two kinds that share one layout. Type 0 is a GridHeaderItem
 * group that expands or collapses on click and shows a checkbox whose status comes from the
 * header's level. Every other type is a DeviceItem showing its name, an address line, a type icon
 * and its connection state. The check view of both kinds is registered with addOnClickListener, so
 * checking is handled by whatever child click listener the adapter is given. A device's numeric
 * type decides its address label and icon.
 */
package com.dalverix.mvms.adapter;

import android.view.View;

import com.dl7.recycler.BaseMultiItemQuickAdapter;
import com.dl7.recycler.BaseViewHolder;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.item.DeviceItem;
import com.dalverix.mvms.adapter.item.GridHeaderItem;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.widget.MultiCheckBox;

/**
 * @Description: Alarm Device node group adapter
 */
public class AlarmDeviceNodeAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    
    @Override
    protected void registerItemTypes() {
        // Both keys map to the same layout; bindGroup and bindDevice show or hide views to tell
        // the two kinds apart.
        registerItemType(0, R.layout.adapter_alarm_device_node);
        registerItemType(1, R.layout.adapter_alarm_device_node);
    }

    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity item) {
        // Type 0 matches the first key registered in registerItemTypes and is cast to GridHeaderItem; any other
        // type is cast to DeviceItem, and either cast throws on another item class.
        if (holder.getItemViewType() == 0) {
            bindGroup(holder, item);
        } else {
            bindDevice(holder, item);
        }
    }

    /**
     * bind the device group node
     * @param holder view holder
     * @param item alarm item, @see GridHeaderItem
     */
    private void bindGroup(final BaseViewHolder holder, final MultiItemEntity item) {

        final GridHeaderItem headerItem = (GridHeaderItem) item;

        // Group rows show the arrow and hide the type icon, and bindDevice does the reverse, which
        // is needed because a recycled view may have held the other kind.
        holder.setVisibility(R.id.alarm_iv_expand_arrow, true);
        holder.setImageResource(R.id.alarm_iv_expand_arrow, headerItem.isExpanded() ? R.drawable.ic_node_expand : R.drawable.ic_node_collapse);
        holder.setVisibility(R.id.alarm_iv_node_type, false);

        holder.setOnClickListener(R.id.alarm_fl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isExpanded() picks collapse or expand for this position.
                if (headerItem.isExpanded()) {
                    collapse(holder.getAdapterPosition());
                } else {
                    expand(holder.getAdapterPosition());
                }

                // isExpanded() is read again after collapse or expand, so the arrow follows whatever state they leave.
                holder.setImageResource(R.id.alarm_iv_expand_arrow, headerItem.isExpanded() ? R.drawable.ic_node_expand : R.drawable.ic_node_collapse);
            }
        });

        holder.addOnClickListener(R.id.alarm_iv_node_check);
        MultiCheckBox checkBox = holder.getView(R.id.alarm_iv_node_check);

        // Levels 3 and 1 pass through as the same status number; every other level maps to status
        // 2.
        if(headerItem.getLevel() ==3){
            checkBox.setCheckStatus(3);
        }else if(headerItem.getLevel() ==1){
            checkBox.setCheckStatus(1);
        }else{
            checkBox.setCheckStatus(2);
        }



    }

    /**
     * bind the device node
     * @param holder view holder
     * @param item alarm item, @see DeviceItem
     */
    private void bindDevice(final BaseViewHolder holder, final MultiItemEntity item) {

        final DeviceItem deviceItem = (DeviceItem) item;

        // The type codes fall into overlapping sets: 4 is both isNvr and isMac, 6 is both isNvr
        // and isByDns, and 9 and 10 are both isNvr and isCloud.
        boolean isNvr = deviceItem.getDevice().getType() == 3 ||
                deviceItem.getDevice().getType() == 4
                || deviceItem.getDevice().getType() == 6
                || deviceItem.getDevice().getType() == 9
                || deviceItem.getDevice().getType() == 10;
        boolean isMac = deviceItem.getDevice().getType() == 2
                || deviceItem.getDevice().getType() == 4;
        boolean isByDns = deviceItem.getDevice().getType() == 5 ||
                deviceItem.getDevice().getType() == 6;
        boolean isCloud = deviceItem.getDevice().getType() == 7 ||
                deviceItem.getDevice().getType() == 8 ||
                deviceItem.getDevice().getType() == 9 ||
                deviceItem.getDevice().getType() == 10;

        // isCloud is tested first, so types 9 and 10 show the register code rather than the
        // address; isByDns comes next; every other code, unknown ones included, falls to the MAC
        // or IP line. Example: type 2 gives "MAC: " plus the formatted address, and type 1 gives
        // "IP: " plus the raw address.
        if (isCloud) {
            holder.setVisibility(R.id.alarm_tv_node_content, true);
            holder.setText(R.id.alarm_tv_node_content, "Milesight Cloud: " + deviceItem.getDevice().getRegisterCode());
        } else if (isByDns) {
            holder.setVisibility(R.id.alarm_tv_node_content, true);
            holder.setText(R.id.alarm_tv_node_content, "DDNS: " + DalverixApplication.getAppContext().
                    getString(R.string.ddns_address_prefix) + deviceItem.getDevice().getAddr());
        } else {
            holder.setVisibility(R.id.alarm_tv_node_content, true);
            holder.setText(R.id.alarm_tv_node_content, (isMac ? "MAC: " + CommonUtils.formatMacAddress(deviceItem.getDevice().getAddr()) : "IP: " + deviceItem.getDevice().getAddr()));
        }

        // Device rows hide the arrow and device text and show the type icon, undoing whatever a
        // recycled group view left behind.
        holder.setInvisible(R.id.alarm_iv_expand_arrow);
        holder.setVisibility(R.id.alarm_tv_node_device, false);
        holder.setVisibility(R.id.alarm_iv_node_type, true);
        // Disconnected devices draw their icon at 30% opacity.
        holder.setAlpha(R.id.alarm_iv_node_type, deviceItem.getDevice().getIsConnect() ? 1f : 0.3f);
        // Codes 7 to 10 are matched first and get their own icons; the rest fall back on isNvr, so
        // types 3, 4 and 6 show the NVR icon and all others show the camera icon.
        holder.setImageResource(R.id.alarm_iv_node_type, deviceItem.getDevice().getType() == 7 ?
                R.drawable.ic_device_ipc_cloud :
                deviceItem.getDevice().getType() == 8 ?
                        R.drawable.ic_device_ipc_share :
                        deviceItem.getDevice().getType() == 9 ?
                                R.drawable.ic_device_nvr_cloud :
                                deviceItem.getDevice().getType() == 10 ?
                                        R.drawable.ic_device_nvr_share :
                                        isNvr ? R.drawable.ic_device_nvr : R.drawable.ic_device_camera);
        holder.setText(R.id.alarm_tv_node_title, deviceItem.getDevice().getDevName());
        holder.addOnClickListener(R.id.alarm_iv_node_check);

        MultiCheckBox checkBox = holder.getView(R.id.alarm_iv_node_check);
        // The checked state is read from the DeviceItem on each bind.
        checkBox.setChecked(deviceItem.getChecked());

        // This listener only writes a log line; it does not change the DeviceItem's checked flag.
        checkBox.setAutoCheckListener(new MultiCheckBox.AutoCheckListener() {
            @Override
            public void onCheckedChanged(View view, boolean isAutoCheck) {

                com.orhanobut.logger.Logger.d("this is children");

            }
        });

    }



}
