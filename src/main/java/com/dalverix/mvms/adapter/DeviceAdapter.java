/*
 * Binds Device records to list rows: the name, an icon chosen by type code and dimmed when not
 * connected, an alarm switch registered for child clicks, and a subtitle with a cloud code, DDNS
 * address, MAC or IP. convert fills rows as they bind and keeps each holder under its device id.
 * refreshItem looks that holder up to repaint one row in place without rebinding the list. It
 * repeats convert's mapping, so the two must change together.
 */
package com.dalverix.mvms.adapter;

import androidx.annotation.LayoutRes;

import com.dl7.recycler.BaseQuickAdapter;
import com.dl7.recycler.BaseViewHolder;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.util.CommonUtils;

public class DeviceAdapter extends BaseQuickAdapter<Device, BaseViewHolder> {

    public DeviceAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }


    @Override
    protected void convert(BaseViewHolder helper, Device item) {
        // Kept under the device id so refreshItem can find this row later.
        setTagViewHolder(helper, item.getId());
        helper.setText(R.id.devicemanager_device_name, item.getDevName());
        helper.setAlpha(R.id.alarm_device_image, item.getIsConnect() ? 1.0f : 0.3f);
        helper.setChecked(R.id.sc_alarm_control, item.getAlarmOn());
        helper.addOnClickListener(R.id.sc_alarm_control);
        // Types overlap: 4 is both isNVR and isMacDevice, 6 both isNVR and isDdnsDevice, and 9 and
        // 10 both isNVR and isCloudDevice.
        boolean isNVR = (item.getType() == 6 || item.getType() == 4 ||
                item.getType() == 3 || item.getType() == 9 ||
                item.getType() == 10);
        boolean isMacDevice = (item.getType() == 2 || item.getType() == 4);
        boolean isDdnsDevice = (item.getType() == 5 || item.getType() == 6);
        boolean isCloudDevice = item.getType() == 7 ||
                item.getType() == 8 ||
                item.getType() == 9 ||
                item.getType() == 10;

        // Types 7 to 10 get their own icons first. Of the rest, isNVR types 3, 4 and 6 get
        // ic_device_nvr, and all others, such as 2 or 5, get ic_device_camera.
        helper.setImageResource(R.id.alarm_device_image, item.getType() == 7 ? R.drawable.ic_device_ipc_cloud :
                item.getType() == 8 ? R.drawable.ic_device_ipc_share :
                        item.getType() == 9 ? R.drawable.ic_device_nvr_cloud :
                                item.getType() == 10 ? R.drawable.ic_device_nvr_share :
                                isNVR ? R.drawable.ic_device_nvr : R.drawable.ic_device_camera);
        // Subtitle precedence is cloud, then DDNS, then address. For example, type 8 shows the
        // register code, and type 6 shows the DDNS line with the string-resource prefix before the
        // address. Type 4 shows a formatted MAC, and type 3 shows the raw address after IP:.
        if (isCloudDevice) {
            helper.setVisibility(R.id.devicemanager_content, true);
            helper.setText(R.id.devicemanager_content, "Acme Cloud: " + item.getRegisterCode());
        } else if (isDdnsDevice) {
            helper.setVisibility(R.id.devicemanager_content, true);
            helper.setText(R.id.devicemanager_content, "DDNS: " + DalverixApplication.getAppContext().getString(R.string.ddns_address_prefix) + item.getAddr());
        } else {
            helper.setVisibility(R.id.devicemanager_content, true);
            helper.setText(R.id.devicemanager_content, (isMacDevice ? "MAC: " + CommonUtils.formatMacAddress(item.getAddr()) : "IP: " + item.getAddr()));
        }
    }

    public void refreshItem (Device item) {
        BaseViewHolder helper = getTagViewHolder(item.getId());
        // Null when no holder was kept for this id, as for a device whose row was never bound; the
        // call then does nothing.
        if (helper == null) {
            return;
        }
        helper.setText(R.id.devicemanager_device_name, item.getDevName());
        helper.setAlpha(R.id.alarm_device_image, item.getIsConnect() ? 1.0f : 0.3f);
        helper.setChecked(R.id.sc_alarm_control, item.getAlarmOn());
        helper.addOnClickListener(R.id.sc_alarm_control);
        boolean isNVR = (item.getType() == 6 || item.getType() == 4 ||
                item.getType() == 3 || item.getType() == 9 ||
                item.getType() == 10);
        boolean isMacDevice = (item.getType() == 2 || item.getType() == 4);
        boolean isDdnsDevice = (item.getType() == 5 || item.getType() == 6);
        boolean isCloudDevice = (item.getType() == 7 || item.getType() == 8 ||
                item.getType() == 9 || item.getType() == 10);
        helper.setImageResource(R.id.alarm_device_image, item.getType() == 7 ? R.drawable.ic_device_ipc_cloud :
                item.getType() == 8 ? R.drawable.ic_device_ipc_share :
                        item.getType() == 9 ? R.drawable.ic_device_nvr_cloud :
                                item.getType() == 10 ? R.drawable.ic_device_nvr_share :
                                        isNVR ? R.drawable.ic_device_nvr : R.drawable.ic_device_camera);
        if (isCloudDevice) {
            helper.setVisibility(R.id.devicemanager_content, true);
            helper.setText(R.id.devicemanager_content, "Acme Cloud: " + item.getRegisterCode());
        } else if (isDdnsDevice) {
            helper.setVisibility(R.id.devicemanager_content, true);
            helper.setText(R.id.devicemanager_content, "DDNS: " + DalverixApplication.getAppContext().getString(R.string.ddns_address_prefix) + item.getAddr());
        } else {
            helper.setVisibility(R.id.devicemanager_content, true);
            helper.setText(R.id.devicemanager_content, (isMacDevice ? "MAC: " + CommonUtils.formatMacAddress(item.getAddr()) : "IP: " + item.getAddr()));
        }
    }
}
