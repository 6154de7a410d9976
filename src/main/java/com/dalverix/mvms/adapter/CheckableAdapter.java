/*
 * Keeps two independent kinds of check state. Choice rows (HeaderItem titles and CheckableItem
 * options) keep their checked flag in each CheckableItem, and a row click toggles it through pick.
 * Edit mode instead keeps a position-keyed checkedItems map, updated by toggleItem or selectAll.
 * After each change it posts an EditEvent on EventBus saying whether none, some or all rows are
 * checked.
 */
package com.dalverix.mvms.adapter;

import android.util.SparseBooleanArray;
import android.view.View;

import com.dl7.recycler.BaseViewHolder;
import com.dl7.recycler.BaseMultiItemQuickAdapter;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.item.CheckableItem;
import com.dalverix.mvms.adapter.item.HeaderItem;
import com.dalverix.mvms.callback.Dismissable;
import com.dalverix.mvms.local.event.EditEvent;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class CheckableAdapter<T extends MultiItemEntity> extends BaseMultiItemQuickAdapter<T, BaseViewHolder> {
    protected boolean editMode = false;
    protected boolean skipFirstItem = false;
    /**
     * Keyed by adapter position, not by item, so adding or removing rows changes which items count
     * as checked. A position never put reads as false.
     */
    protected SparseBooleanArray checkedItems = new SparseBooleanArray();
    private boolean singleChoice = false;
    private Dismissable dismissListener;

    public CheckableAdapter() {
    }

    /** A check list of HeaderItem titles and CheckableItem choices. */
    public CheckableAdapter(List<T> data) {
        super(data);
    }

    public List<T> getItems() {
        return getData();
    }

    /** With single choice a pick clears the other choices and closes the list's popup. */
    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    public void setDismissListener(Dismissable dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    protected void registerItemTypes() {
        // Type 0 uses a one-line text row and type 1 a checkable row. singleChoice is read when
        // this runs, so the choice layout follows its value at that time.
        registerItemType(0, android.R.layout.simple_list_item_1);
        registerItemType(1, singleChoice ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice);
    }

    @Override
    protected void convert(BaseViewHolder holder, T item) {
        // Rows are told apart by class here, not by item type, and any item that is not a
        // HeaderItem is cast to CheckableItem.
        if (item instanceof HeaderItem) {
            holder.setText(android.R.id.text1, ((HeaderItem) item).title);
            return;
        }
        final CheckableItem choice = (CheckableItem) item;
        holder.setText(android.R.id.text1, choice.getName());
        holder.setChecked(android.R.id.text1, choice.isChecked());
        // Each bind sets a new listener, replacing the one left from the row's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(choice);
            }
        });
    }

    private void pick(CheckableItem choice) {
        if (singleChoice) {
            // Compares by reference, so only the picked object stays checked; HeaderItems are left
            // untouched.
            for (T item : getData()) {
                if (item instanceof CheckableItem) {
                    ((CheckableItem) item).setChecked(item == choice);
                }
            }
            if (dismissListener != null) {
                dismissListener.dismissPopups();
            }
        } else {
            choice.setChecked(!choice.isChecked());
        }
        // Redraws the whole list, since one single-choice pick can change every row's check mark.
        notifyDataSetChanged();
    }

    // posts 401 when nothing is checked, 403 when all are checked, 402 otherwise
    protected void onItemChecked(int pos, boolean isChecked) {
        Logger.d(pos + " - " + isChecked + " = " + getItemCount());
        // A position of -1 (RecyclerView's NO_POSITION) changes nothing and posts nothing.
        if (pos == -1 ) {
            return;
        }
        checkedItems.put(pos, isChecked);
        EditEvent event;
        int num = 0;
        int total = 0;
        // With skipFirstItem, position 0 is left out of both the count and the total. If getItemCount() is 5,
        // only positions 1 to 4 count and total is 4. When total is 0 the num == 0 test wins and
        // 401 is posted.
        if (skipFirstItem) {
            for (int i = 1; i < getItemCount(); i++) {
                if (checkedItems.get(i, false)) {
                    num++;
                }
            }
            total = getItemCount() - 1;
        } else {
            for (int i = 0; i < getItemCount(); i++) {
                if (checkedItems.get(i, false)) {
                    num++;
                }
            }
            total = getItemCount();
        }
        if (num == 0) {
            event = new EditEvent(401);
        } else if (num == total) {
            event = new EditEvent(403);
        } else {
            event = new EditEvent(402);
        }
        EventBus.getDefault().post(event);
    }

    /**
     * Marks every position, including 0 even with skipFirstItem, and posts 403 or 401 directly
     * without counting. An empty list returns without posting anything.
     */
    public void selectAll(boolean select) {
        if (getItemCount() == 0) {
            return;
        }

        EditEvent event;
        for (int i = 0; i < getItemCount(); i++) {
            checkedItems.put(i, select);
        }
        if (select) {
            event = new EditEvent(403);
        } else {
            event = new EditEvent(401);
        }
        EventBus.getDefault().post(event);
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean edit) {
        editMode = edit;
        // Leaving edit mode drops all checks without posting an event.
        if (!editMode) {
            checkedItems.clear();
        }
        notifyDataSetChanged();
    }

    public void setSkipFirstItem(boolean skipFirstItem) {
        this.skipFirstItem = skipFirstItem;
    }

    /**
     * Flips one position using the map (an unset position counts as false) and updates
     * iv_node_check in the given holder. It then counts and posts through onItemChecked.
     */
    public void toggleItem(int position, BaseViewHolder helper) {
        boolean mCurrentChecked = checkedItems.get(position);
        helper.setChecked(R.id.iv_node_check, !mCurrentChecked);

        onItemChecked(position, !mCurrentChecked);
    }
}
