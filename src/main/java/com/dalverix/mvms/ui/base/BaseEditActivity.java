/*
 * Adds a multi-select edit mode to a screen built on a RecyclerView and a CheckableAdapter.
 * setupRecycler must run before enterEditMode, exitEditMode or selectAll, because they use the
 * stored recyclerView and adapter. A long press on an item enters edit mode and toggles that item.
 * While in edit mode the list carries bottom padding equal to edit_layout_height.
 */
package com.dalverix.mvms.ui.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dl7.recycler.BaseQuickAdapter;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.CheckableAdapter;

public abstract class BaseEditActivity extends BaseActivity {
    protected RecyclerView recyclerView;
    protected CheckableAdapter adapter;
    private int editLayoutHeight;

    public abstract void onEditModeChanged(boolean inEditMode);

    /**
     * Returns true only when the mode actually changed. It collapses all items and notifies
     * onEditModeChanged(true). Like exit, it sets the left, top and right padding to zero,
     * replacing any padding from the layout.
     */
    public boolean enterEditMode() {
        if (!adapter.isEditMode()) {
            adapter.setEditMode(true);
            adapter.collapseAll(true);
            onEditModeChanged(true);
            recyclerView.setPadding(0, 0, 0, editLayoutHeight);
            return true;
        }
        return false;
    }

    /**
     * Returns false when not in edit mode. Otherwise it clears edit mode and all padding.
     */
    public boolean exitEditMode() {
        if (adapter.isEditMode()) {
            adapter.setEditMode(false);
            recyclerView.setPadding(0, 0, 0, 0);
            return true;
        }
        return false;
    }

    public void setupRecycler(RecyclerView recyclerView, CheckableAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        editLayoutHeight = getResources().getDimensionPixelSize(R.dimen.edit_layout_height);
        this.adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                enterEditMode();
                com.orhanobut.logger.Logger.e("setOnItemLongClickListener");
                com.dl7.recycler.BaseViewHolder holder = (com.dl7.recycler.BaseViewHolder) BaseEditActivity.this.recyclerView.getChildViewHolder(view);
                if (holder != null) {
                    BaseEditActivity.this.adapter.toggleItem(position, holder);
                }
                return true;
            }
        });
    }

    public void selectAll(boolean select) {
        adapter.selectAll(select);
    }
}
