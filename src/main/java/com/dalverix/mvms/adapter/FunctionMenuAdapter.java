package com.dalverix.mvms.adapter;

import androidx.annotation.LayoutRes;

import com.dl7.recycler.BaseQuickAdapter;
import com.dl7.recycler.BaseViewHolder;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;

/**
 * Function menu. The icon is chosen by matching the label text against localized strings, so items
 * must come from the same string resources.
 */
public class FunctionMenuAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    public FunctionMenuAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void S(BaseViewHolder holder, String item) {
        // Labels that match none of these strings leave the icon unchanged.
        if(item.equals(DalverixApplication.getAppContext().getString(R.string.channel_play))){
            holder.W(R.id.iv_view_mode,R.drawable.ic_func_play);
        }else if(item.equals(DalverixApplication.getAppContext().getString(R.string.edit))){
            holder.W(R.id.iv_view_mode,R.drawable.ic_func_edit);
        }else if(item.equals(DalverixApplication.getAppContext().getString(R.string.share))){
            holder.W(R.id.iv_view_mode,R.drawable.ic_func_share);
        }else if(item.equals(DalverixApplication.getAppContext().getString(R.string.speed_test))){
            holder.W(R.id.iv_view_mode,R.drawable.ic_func_speed);
        }else if(item.equals(DalverixApplication.getAppContext().getString(R.string.delete))){
            holder.W(R.id.iv_view_mode,R.drawable.ic_func_delete);
        }else if (item.equals(DalverixApplication.getAppContext().getString(R.string.bind_to_cloud))){
            holder.W(R.id.iv_view_mode,R.drawable.ic_func_bind);
        }else if (item.equals(DalverixApplication.getAppContext().getString(R.string.remove_from_group))){
            holder.W(R.id.iv_view_mode,R.drawable.ic_device_manager_remove);
        }else if (item.equals(DalverixApplication.getAppContext().getString(R.string.details))){
           holder.W(R.id.iv_view_mode,R.drawable.ic_device_manager_group);
        }else if (item.equals(DalverixApplication.getAppContext().getString(R.string.wan_settings))){
            // WAN settings and network settings share the same icon.
            holder.W(R.id.iv_view_mode,R.drawable.ic_router_settings);
        }else if (item.equals(DalverixApplication.getAppContext().getString(R.string.network_settings))){
            holder.W(R.id.iv_view_mode,R.drawable.ic_router_settings);
        }
        holder.b0(R.id.tv_name,item);
        holder.N(R.id.fl_item_view);
    }
}
