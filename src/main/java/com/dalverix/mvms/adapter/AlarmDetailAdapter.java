/*
 * Binds a two-type list of alarm detail rows: view type 0 shows a TextItem header's text, and
 * every other type shows a NamedItem with a checkbox. Selection state lives on each NamedItem, and
 * both the row click and the checkbox click toggle it. Selecting a new item is refused once
 * countSelected(), which walks all of getData(), reports four or more. Each toggle calls
 * notifyItemChanged, so convert rebinds the row and the checkbox picks up the new state.
 */
package com.dalverix.mvms.adapter;

import android.view.View;

import com.dl7.recycler.BaseMultiItemQuickAdapter;
import com.dl7.recycler.BaseViewHolder;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.item.NamedItem;
import com.dalverix.mvms.adapter.item.TextItem;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.widget.MultiCheckBox;

/** 
 * alarm detail adapter
 */
public class AlarmDetailAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    
    @Override
    protected void registerItemTypes() {
        // Key 0 is the type convert routes to bindHead; key 1, and any other type, goes to
        // bindDetail.
        registerItemType(0, R.layout.adapter_alarm_message_details_head_node);
        registerItemType(1, R.layout.adapter_alarm_message_details_node);
    }

    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity item) {
        if (holder.getItemViewType() == 0) {

            bindHead(holder, item);

        } else {

            bindDetail(holder, item);

        }
    }

    /**
     * bind the list header
     * @param holder view holder
     * @param item header
     */
    private void bindHead(BaseViewHolder holder, MultiItemEntity item) {

        // The cast throws ClassCastException if a type-0 item is not a TextItem.
        TextItem level_1_node = (TextItem) item;

        holder.setText(R.id.tv_alarm_message_head, level_1_node.getText());

    }

    /**
     * bind the detail name
     * @param holder view holder
     * @param item detail item
     */
    private void bindDetail(final BaseViewHolder holder, MultiItemEntity item) {

        // The final local lets both click listeners below reach this row's item when they fire
        // later.
        final NamedItem namedItem = (NamedItem) item;
        holder.setText(R.id.alarm_tv_node_content, namedItem.getName());
        holder.setOnClickListener(R.id.alarm_fl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting is always allowed, but selecting is refused with a toast when four
                // rows are already selected. Example: with four selected, a click on a fifth shows
                // the toast and leaves it unselected.
                if (namedItem.isSelected()) {

                    namedItem.setSelected(false);
                    // Rebinds this row so the checkbox reflects the new flag.
                    notifyItemChanged(holder.getAdapterPosition());

                } else if (countSelected() >= 4) {

                    ToastUtils.showToastRes(R.string.selection_limit_reached);

                } else {

                    namedItem.setSelected(true);
                    notifyItemChanged(holder.getAdapterPosition());

                }

            }
        });

        MultiCheckBox checkBox = holder.getView(R.id.alarm_iv_node_check);
        // Set on every bind because the checkbox view may be reused from another row.
        checkBox.setChecked(namedItem.isSelected());
        // Same limit as the row click, but notifyItemChanged(holder.getAdapterPosition()) runs in every branch here, including when
        // the limit refuses the change.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (namedItem.isSelected()) {
                    namedItem.setSelected(false);
                } else if (countSelected() >= 4) {
                    ToastUtils.showToastRes(R.string.selection_limit_reached);
                } else {
                    namedItem.setSelected(true);
                }
                notifyItemChanged(holder.getAdapterPosition());
            }
        });

    }

    /**
     *get the selected item count
     * @return selected item count
     */
    public int countSelected(){

        // Scans every entry in getData() and counts only NamedItems, so header rows never add to
        // the total; this runs on each selection attempt.
        int count = 0;

        for (MultiItemEntity item : getData()) {
            if(item instanceof NamedItem){
                if(((NamedItem) item).isSelected()){
                    count++;
                }
            }
        }

        return count;
    }
}
