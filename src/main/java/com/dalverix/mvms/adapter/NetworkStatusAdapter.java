/*
 * Lists network names with an on/off status icon; each row is a map read by the keys "network" and
 * "status".
 */
package com.dalverix.mvms.adapter;

import androidx.annotation.LayoutRes;

import com.dl7.recycler.BaseQuickAdapter;
import com.dl7.recycler.BaseViewHolder;
import com.dalverix.mvms.R;

import java.util.Map;
import java.util.Objects;

public class NetworkStatusAdapter extends BaseQuickAdapter<Map<String, String>, BaseViewHolder> {

    public NetworkStatusAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, Map<String, String> item) {
        holder.setText(R.id.tv_name, item.get("network"));
        // Only the exact string "1" shows the on icon. Any other value, including a missing key,
        // shows off, and Objects.equals avoids a null dereference when the key is absent.
        if(Objects.equals(item.get("status"),"1")){
            holder.setImageResource(R.id.iv_status,R.drawable.ic_status_on);
        }else {
            holder.setImageResource(R.id.iv_status,R.drawable.ic_status_off);
        }
    }
}
