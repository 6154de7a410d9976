/*
 * Shows the actual values a device reports for one stream parameter and highlights the row that
 * holds the selected one. paramType chooses the text: 1 is a codec name from CodecUtils, 2 a
 * packed resolution and 6 on/off. Type 7 shows on/off for the codes 1001 and 1000 and the plain
 * number otherwise. Any other type shows the plain number.
 */
package com.dalverix.mvms.adapter;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.dl7.recycler.BaseQuickAdapter;
import com.dl7.recycler.BaseViewHolder;
import com.dalverix.mvms.R;
import com.dalverix.mvms.util.CodecUtils;

public class StreamValueAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    private int paramType;
    private int selectedIndex;

    public StreamValueAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer integer) {
        String content = "";
        if (paramType == 1) {
            content = CodecUtils.getCodecName(integer);
        } else if (paramType == 2) {
            // width is packed into the high 16 bits, height into the low 16 bits
            content = (integer >> 16) + "*" + (integer & 0x0000FFFF);
        } else if (paramType == 6) {
            content = mContext.getResources().getText(integer == 1 ? R.string.operate_on : R.string.operate_off).toString();
        } else if (paramType == 7) {
            if (integer == 1000) {
                content = mContext.getResources().getText(R.string.operate_off).toString();
            } else if (integer == 1001) {
                content = mContext.getResources().getText(R.string.operate_on).toString();
            } else {
                content = integer.toString();
            }
        } else {
            content = integer.toString();
        }
        boolean checked = holder.getAdapterPosition() == selectedIndex;
        holder.setText(R.id.tv_stream_param, content);
        holder.setSelected(R.id.tv_stream_param, checked);
        holder.setSelected(R.id.fl_stream_param, checked);
    }

    public void setParamType(int paramType) {
        // Does not rebind, so rows already drawn keep their old text until notified.
        this.paramType = paramType;
    }

    public void selectValue(int value) {
        // The int is boxed, so indexOf compares by value; a value not in the list selects the
        // first row.
        this.selectedIndex = mData.indexOf(value);
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        // Only scrolls; updateSelection is the call that triggers a rebind to move the highlight.
        RecyclerView recyclerView = getRecyclerView();
        if (null != recyclerView) {
            recyclerView.smoothScrollToPosition(this.selectedIndex);
        }
    }

    public void updateSelection(int index){
        if(this.selectedIndex!=index){
            this.selectedIndex=index;
            notifyDataSetChanged();
        }
    }
}
