// Stand-in for dl7 recycler's BaseMultiItemQuickAdapter (com.dl7.recycler), written from the app's calls.
package com.dl7.recycler;

import android.util.SparseIntArray;

import com.dl7.recycler.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    private static final int TYPE_NOT_FOUND = -404;

    private final SparseIntArray layouts = new SparseIntArray();
    private boolean typesRegistered;

    public BaseMultiItemQuickAdapter() {
        this(null);
    }

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    /** Registers each item type with its layout through registerItemType. */
    protected abstract void registerItemTypes();

    protected void registerItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = getItem(position);
        return item != null ? item.getItemType() : TYPE_NOT_FOUND;
    }

    @Override
    protected int getLayoutId(int viewType) {
        if (!typesRegistered) {
            typesRegistered = true;
            registerItemTypes();
        }
        return layouts.get(viewType, TYPE_NOT_FOUND);
    }
}
