/*
 * Shows the choices for one stream parameter as option indexes taken from presetValues. paramType
 * chooses each index's text: 6 is on/off, 2 a resolution name, 3 a number with 0 shown as "Auto",
 * and 4 a bitrate name. Any other type shows "NULL". The highlighted row is the one whose adapter
 * position equals selectedValue. This works because every list starts at 0 and counts up, so
 * position and value match.
 */
package com.dalverix.mvms.adapter;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.dl7.recycler.BaseQuickAdapter;
import com.dl7.recycler.BaseViewHolder;
import com.dalverix.mvms.R;

import java.util.ArrayList;
import java.util.Arrays;

public class StreamParamAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    /**
     * Shared pool from which each parameter type's list is cut.
     */
    private static final ArrayList<Integer> presetValues = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4,
            5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25));

    private int paramType;
    private int selectedValue;

    public StreamParamAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer integer) {
        String content = "NULL";
        if (paramType == 6) {
            content = mContext.getResources().getText(integer == 1 ? R.string.operate_on : R.string.operate_off).toString();
        } else if (paramType == 2) {
            content = resolutionName(integer);
        } else if (paramType == 3) {
            if (integer == 0) {
                content = "Auto";
            } else {
                content = integer.toString();
            }
        } else if (paramType == 4) {
            content = bitrateName(integer);
        }
        boolean checked = holder.getAdapterPosition() == selectedValue;
        holder.setText(R.id.tv_stream_param, content);
        holder.setSelected(R.id.tv_stream_param, checked);
        holder.setSelected(R.id.fl_stream_param, checked);
    }

    public int getParamType() {
        return paramType;
    }

    public void setParamType(int paramType, int value) {
        // A call with the current type does nothing, even if the value differs; setSelectedValue
        // changes the highlight within a type.
        if (this.paramType != paramType) {
            this.paramType = paramType;
            this.selectedValue = value;
            if (paramType == 6) {
                // Option counts: type 6 has 2, type 2 has 3, type 4 has 8 and type 3 has all 26.
                // Any other type keeps the old data.
                setNewData(presetValues.subList(0, 2));
            } else if (paramType == 2) {
                setNewData(presetValues.subList(0, 3));
            } else if (paramType == 4) {
                setNewData(presetValues.subList(0, 8));
            } else if (paramType == 3) {
                setNewData(presetValues);
            }
            RecyclerView recyclerView = getRecyclerView();
            if (null != recyclerView) {
                recyclerView.smoothScrollToPosition(selectedValue);
            }
        }
    }

    public void setSelectedValue(int value) {
        if (this.selectedValue != value) {
            this.selectedValue = value;
            notifyDataSetChanged();
        }
    }

    /**
     * Each index doubles the previous rate, starting from 16, so index 3 gives "128". Index 7 and
     * any unlisted index give "2048".
     */
    public String bitrateName(int index) {
        if (index == 0) {
            return "16";
        } else if (index == 1) {
            return "32";
        } else if (index == 2) {
            return "64";
        } else if (index == 3) {
            return "128";
        } else if (index == 4) {
            return "256";
        } else if (index == 5) {
            return "512";
        } else if (index == 6) {
            return "1024";
        }
        return "2048";
    }

    public String resolutionName(int index) {
        if (index == 0) {
            return "704*576";
        } else if (index == 1) {
            return "352*288";
        }
        // Index 2 and any other value fall through to this name.
        return "320*176";
    }
}
