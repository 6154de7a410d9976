/*
 * Draws an icon-and-label menu in which each item is a localized label string. On every bind the
 * icon is picked by comparing the label with string resources looked up from the application
 * context. A label therefore gets an icon only if it is exactly one of those resource texts in the
 * current language. Taps anywhere on a row go to the adapter's child click listener.
 */
package com.dalverix.mvms.adapter;

import androidx.annotation.LayoutRes;

import com.dl7.recycler.BaseQuickAdapter;
import com.dl7.recycler.BaseViewHolder;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;

public class FunctionMenuAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    public FunctionMenuAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        // item must be non-null because equals is called on it. The checks run in order and the
        // first match wins; a label that matches none leaves the image view as it was.
        if(item.equals(DalverixApplication.getAppContext().getString(R.string.channel_play))){
            holder.setImageResource(R.id.iv_view_mode,R.drawable.ic_func_play);
        }else if(item.equals(DalverixApplication.getAppContext().getString(R.string.edit))){
            holder.setImageResource(R.id.iv_view_mode,R.drawable.ic_func_edit);
        }else if(item.equals(DalverixApplication.getAppContext().getString(R.string.share))){
            holder.setImageResource(R.id.iv_view_mode,R.drawable.ic_func_share);
        }else if(item.equals(DalverixApplication.getAppContext().getString(R.string.speed_test))){
            holder.setImageResource(R.id.iv_view_mode,R.drawable.ic_func_speed);
        }else if(item.equals(DalverixApplication.getAppContext().getString(R.string.delete))){
            holder.setImageResource(R.id.iv_view_mode,R.drawable.ic_func_delete);
        }else if (item.equals(DalverixApplication.getAppContext().getString(R.string.bind_to_cloud))){
            holder.setImageResource(R.id.iv_view_mode,R.drawable.ic_func_bind);
        }else if (item.equals(DalverixApplication.getAppContext().getString(R.string.remove_from_group))){
            holder.setImageResource(R.id.iv_view_mode,R.drawable.ic_device_manager_remove);
        }else if (item.equals(DalverixApplication.getAppContext().getString(R.string.details))){
           holder.setImageResource(R.id.iv_view_mode,R.drawable.ic_device_manager_group);
        }else if (item.equals(DalverixApplication.getAppContext().getString(R.string.wan_settings))){
            // WAN settings and network settings both use the router settings icon.
            holder.setImageResource(R.id.iv_view_mode,R.drawable.ic_router_settings);
        }else if (item.equals(DalverixApplication.getAppContext().getString(R.string.network_settings))){
            holder.setImageResource(R.id.iv_view_mode,R.drawable.ic_router_settings);
        }
        holder.setText(R.id.tv_name,item);
        holder.addOnClickListener(R.id.fl_item_view);
    }
}
