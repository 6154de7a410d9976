/*
 * Pairs one device with a checked flag for a checkable list row.
 */
package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.local.table.Device;

public class DeviceItem implements MultiItemEntity {

    private Device device;
    /**
     * A boxed Boolean, so setChecked accepts null and getChecked can return null; any caller that
     * unboxes it must allow for that.
     */
    private Boolean checked;

    public DeviceItem(Device device) {
        // Passes false, so rows built without a flag start unchecked.
        this(device, false);
    }

    public DeviceItem(Device device, Boolean checked) {
        this.device = device;
        this.checked = checked;
    }

    public Boolean getChecked() {
        return checked;
    }

    public Device getDevice() {
        return device;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
