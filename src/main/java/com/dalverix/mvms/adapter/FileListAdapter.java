/*
 * Shows saved media files in a tree grouped under date headers. Type 2 rows are headers built from
 * an item's timeId, and type 3 rows are file tiles. Tiles load their picture through Glide and
 * show a selection mark when their layout position is in the list given to setSelectedPositions.
 */
package com.dalverix.mvms.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.dl7.recycler.BaseViewHolder;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.entity.ItemWrapper;
import com.dalverix.mvms.local.bean.LoadImage;
import com.dalverix.mvms.util.StorageUtils;

import java.util.List;

public class FileListAdapter extends BaseTreeAdapter<ItemWrapper<LoadImage>> {

    private Context context;

    private List<Integer> selectedPositions;

    public FileListAdapter(Context context, List<ItemWrapper<LoadImage>> nodes) {
        super(nodes);
        this.context = context;
    }

    /**
     * Keeps the list reference and does not notify, so the caller must refresh the rows for the
     * marks to change. Positions are layout positions, so header rows count too.
     */
    public void setSelectedPositions(List<Integer> positions) {
        selectedPositions=positions;
    }

    @Override
    protected void registerItemTypes() {
        registerItemType(2, R.layout.layout_file_view_header);
        registerItemType(3, R.layout.layout_file_view_item);
    }

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void convert(BaseViewHolder holder, ItemWrapper<LoadImage> item) {
        switch (holder.getItemViewType()) {
            case 3:
                bindFileDir(holder,item.getData().getFileDir());
                // videos show a thumbnail, images are loaded directly
                if(item.getData().getFileType()==1){
                    com.bumptech.glide.Glide.with(context).load(StorageUtils.getVideoThumbPath(context,item.getData().getFileDir()))
                            .into((ImageView) holder.getView(R.id.iv_file_item));
                    // Only video tiles (file type 1) show the play overlay.
                    holder.setVisibility(R.id.iv_file_play,true);
                }else {
                    com.bumptech.glide.Glide.with(context).load(item.getData().getFileDir())
                            .into((ImageView) holder.getView(R.id.iv_file_item));
                    holder.setVisibility(R.id.iv_file_play,false);
                }
                // A null selection list means no tile is marked.
                if(selectedPositions!=null&&selectedPositions.contains(holder.getLayoutPosition())){
                    holder.setVisible(R.id.iv_file_select,true);
                }else {
                    holder.setVisible(R.id.iv_file_select,false);
                }
                break;
            case 2:
                String date = item.getData().getTimeId();
                // timeId must have at least eight characters or substring throws. Characters 0-3,
                // 4-5 and 6-7 are joined with hyphens, so "12345678" becomes "1234-56-78".
                String fullDate = date.substring(0, 4) + '-' + date.substring(4, 6) + '-' + date.substring(6, 8);
                holder.setText(R.id.tv_file_header, fullDate);
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an item's id changes whenever rows before it are
        // added or removed.
        return position;
    }
}
