/*
 * Shows each router-connected device's name, its IP address and an access switch that is checked
 * when isSelect() returns 1.
 */
package com.dalverix.mvms.adapter;

import androidx.annotation.LayoutRes;

import com.dl7.recycler.BaseQuickAdapter;
import com.dl7.recycler.BaseViewHolder;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.table.RouterDeviceInfo;

public class RouterDeviceAdapter extends BaseQuickAdapter<RouterDeviceInfo, BaseViewHolder> {

    public RouterDeviceAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, RouterDeviceInfo item) {
        holder.setText(R.id.tv_name, item.getDevicename());
        holder.setText(R.id.tv_ip, item.getIpaddress());
        holder.setChecked(R.id.sc_access,item.isSelect()==1);
        // Taps on the row and on the switch only reach the adapter's child click listener. This
        // adapter does not write the switch state back to the item.
        holder.addOnClickListener(R.id.ll_node);
        holder.addOnClickListener(R.id.sc_access);
    }
}
