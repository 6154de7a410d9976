/*
 * Shows media files in a tree adapter as gallery cards (type 3) with header rows between them.
 * Cards load the file path through Glide and show a play icon for file type 1. Header rows are
 * sized from the GalleryRecycleView passed to setGalleryView. It must be set before any header is
 * bound, or convert throws a NullPointerException on it.
 */
package com.dalverix.mvms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dl7.recycler.BaseViewHolder;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.entity.ItemWrapper;
import com.dalverix.mvms.local.bean.LoadImage;
import com.dalverix.mvms.widget.GalleryRecycleView;

import java.util.List;

public class GalleryAdapter extends BaseTreeAdapter<ItemWrapper<LoadImage>> {

    private Context context;

    private GalleryRecycleView galleryView;

    public GalleryAdapter(Context context, @Nullable List<ItemWrapper<LoadImage>> nodes) {
        super(nodes);
        this.context = context;
    }

    @Override
    protected void registerItemTypes() {
        registerItemType(3, R.layout.layout_gallery_card);
        registerItemType(2, R.layout.layout_gallery_header);
    }

    @Override
    protected void convert(BaseViewHolder holder, ItemWrapper<LoadImage> item) {
        // Every view type other than 3 is bound as a header.
        if (holder.getItemViewType() == 3) {
            com.bumptech.glide.Glide.with(context).load(item.getData().getFileDir())
                    .into((ImageView) holder.getView(R.id.iv_gallery_item));
            if(item.getData().getFileType()==1){
                holder.getView(R.id.iv_gallery_play).setVisibility(View.VISIBLE);
            }else {
                holder.getView(R.id.iv_gallery_play).setVisibility(View.GONE);
            }
        } else {
            // the header spans half the root width and the full gallery height
            FrameLayout header = (FrameLayout) holder.getView(R.id.fl_header);
            ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            // For example, a root view 1080 pixels wide gives a 540-pixel-wide header.
            layoutParams.width = galleryView.getRootView().getWidth() / 2;
            layoutParams.height = galleryView.getHeight();
            header.setLayoutParams(layoutParams);

            // Debug log only; it does not affect the header.
            com.orhanobut.logger.Logger.d("color:" + (header.getDrawingCacheBackgroundColor() + 1));

            header.setBackgroundColor(Color.BLACK);
            // requestLayout makes the new width and height take effect on a recycled view.
            header.requestLayout();
        }
    }

    @Override
    protected void onRefresh() {

    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when rows are inserted or removed before them.
        return position;
    }

    public void setGalleryView(GalleryRecycleView galleryView) {
        this.galleryView = galleryView;
    }
}
