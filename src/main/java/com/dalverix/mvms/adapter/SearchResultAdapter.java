package com.dalverix.mvms.adapter;

import android.widget.ImageView;

import androidx.annotation.LayoutRes;

import com.bumptech.glide.Glide;
import com.dl7.recycler.BaseQuickAdapter;
import com.dl7.recycler.BaseViewHolder;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.bean.MSSmartSearchItemInfoModel;

import java.util.ArrayList;

/**
 * Smart search results: the snapshot, the event and object found, and when. A tap on a row is
 * reported as a click on R.id.fl_item_view.
 */
public class SearchResultAdapter extends BaseQuickAdapter<MSSmartSearchItemInfoModel, BaseViewHolder> {

    public SearchResultAdapter(@LayoutRes int layoutResId, ArrayList<MSSmartSearchItemInfoModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MSSmartSearchItemInfoModel item) {
        Glide.with(mContext).load(item).placeholder(R.drawable.ic_search_result_placeholder)
                .into((ImageView) holder.getView(R.id.iv_node_type));
        holder.setText(R.id.tv_node_title, item.selectedEvent);
        holder.setText(R.id.tv_node_content, item.objTypeStr);
        holder.setText(R.id.tv_time, item.startTime);
        holder.addOnClickListener(R.id.fl_item_view);
    }
}
