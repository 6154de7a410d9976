package com.dalverix.mvms.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dl7.recycler.BaseMultiItemQuickAdapter;
import com.dl7.recycler.BaseViewHolder;
import com.dl7.recycler.entity.MultiItemEntity;

import java.util.List;

/**
 * A list of typed rows (headers, parents, children). Subclasses register the row layouts and bind
 * the rows; onRefresh runs after new data is set and onReleaseResources once the list lets go of
 * the adapter.
 */
public abstract class BaseTreeAdapter<T extends MultiItemEntity> extends BaseMultiItemQuickAdapter<T, BaseViewHolder> {

    public BaseTreeAdapter(List<T> data) {
        super(data);
    }

    public List<T> getItems() {
        return getData();
    }

    @Override
    protected void convert(BaseViewHolder holder, T item) {
        bindViewHolder(holder, item);
    }

    /** Binds one row, for subclasses that do not override convert. */
    protected void bindViewHolder(BaseViewHolder holder, T item) {
    }

    /** Keeps the holder of a file row under the file's path, for getTagViewHolder. */
    protected void bindFileDir(BaseViewHolder holder, String fileDir) {
        setTagViewHolder(holder, fileDir);
    }

    @Override
    public void setNewData(List<T> data) {
        super.setNewData(data);
        onRefresh();
    }

    protected void onRefresh() {
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        onReleaseResources();
    }

    protected void onReleaseResources() {
    }
}
