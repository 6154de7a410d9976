/*
 * Lists saved favorites, each row with a swipe-to-reveal delete menu, a play toggle and a
 * view-mode icon, and keeps one "playing" row in step with FavoriteMagDao. setPlayingItem,
 * clearPlayingIndex and deleteItem each change the adapter's playingIndex and the DAO's playing
 * record together, so changing only one would let them disagree. A delete tap goes through a
 * confirmation dialog before deleteItem removes the row from both storage and the list. Play and
 * save taps are only registered as child clicks here, so the adapter's child click listener
 * handles them.
 */
package com.dalverix.mvms.adapter;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.recycler.BaseQuickAdapter;
import com.dl7.recycler.BaseViewHolder;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.table.FavoriteInfo;
import com.dalverix.mvms.widget.SwipeMenuLayout;

import java.util.List;

public class FavoriteAdapter extends BaseQuickAdapter<FavoriteInfo, BaseViewHolder> {

    /**
     * Set by the swipe listener: whether a row's menu is open, and the adapter position of the row
     * that last opened or closed it. closeSwipeMenu reads both.
     */
    private boolean swiped = false;
    private int swipedPosition = -1;
    /**
     * Adapter position of the playing row, or -1 when no row is playing.
     */
    private int playingIndex = -1;

    public FavoriteAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    public void deleteItem(final int position) {
        FavoriteInfo info = getItem(position);
        // Removing the playing row first clears the playing mark. That also leaves playingIndex at
        // -1, so the shift below cannot apply to it.
        if (playingIndex == position) {
            clearPlayingIndex(position);
        }
        FavoriteMagDao.deleteFavorite(info, position);
        remove(position);
        // After removal every later row moves up by one, so a later playing row is shifted too: if
        // row 5 is playing and row 2 is deleted, row 4 is now playing. The full rebind then
        // refreshes every row whose position changed.
        if (playingIndex > position) {
            playingIndex--;
        }
        notifyDataSetChanged();
    }

    public void closeSwipeMenu() {
        if (swiped) {
            swiped = false;
            // The row may be scrolled out of view. Then no view is found and nothing closes, but
            // swiped has already been reset.
            SwipeMenuLayout swipeMenu = (SwipeMenuLayout) getViewByPosition(swipedPosition, R.id.swipe_menu);
            if (null != swipeMenu) {
                swipeMenu.close();
            }
        }
    }

    public void setPlayingItem(final int position) {
        // Unmark the previous row: flip its play icon directly when it is on screen, otherwise ask
        // for that row to be rebound. The new row's icon is not selected here.
        if (playingIndex != -1) {
            View view = getViewByPosition(playingIndex, R.id.iv_play);
            if (null != view) {
                view.setSelected(false);
            } else {
                notifyItemChanged(playingIndex);
            }
            FavoriteMagDao.cleanPlayingIndex(playingIndex);
        }
        playingIndex = position;
        FavoriteMagDao.setPlayingIndex(position);
        // Debug log of the whole favorite list after the change.
        com.orhanobut.logger.Logger.d(FavoriteMagDao.getFavoriteList().toString());
    }

    public void clearPlayingIndex(final int position) {
        FavoriteMagDao.cleanPlayingIndex(position);
        playingIndex = -1;
    }

    /**
     * Writes the new mode onto the item and persists it with the given live-view infos. Only this
     * row is then redrawn.
     */
    public void updateViewMode(final int position, final int viewMode, List<LiveViewInfo> infos) {
        FavoriteInfo info = mData.get(position);
        info.setViewMode(viewMode);
        FavoriteMagDao.updateFavorite(info, infos);
        notifyItemChanged(position);
    }

    @Override
    protected void convert(final BaseViewHolder holder, FavoriteInfo item) {
        int viewModelImage;
        int viewMode = item.getViewMode();
        // Modes 1, 3, 4, 9 and 16 each have their own icon. Any other value, such as 0 or 2, falls
        // back to the ic_view_mode_4s icon.
        if (viewMode == 1) {
            viewModelImage = R.drawable.ic_view_mode_1;
        } else if (viewMode == 3) {
            viewModelImage = R.drawable.ic_view_mode_single;
        } else if (viewMode == 4) {
            viewModelImage = R.drawable.ic_view_mode_4;
        } else if (viewMode == 9) {
            viewModelImage = R.drawable.ic_view_mode_9;
        } else if (viewMode == 16) {
            viewModelImage = R.drawable.ic_view_mode_16;
        } else {
            viewModelImage = R.drawable.ic_view_mode_4s;
        }
        holder.setImageResource(R.id.iv_view_mode, viewModelImage);
        holder.setText(R.id.tv_name, item.getName());
        holder.setSelected(R.id.iv_play, item.isPlaying());
        holder.addOnClickListener(R.id.iv_save);
        holder.addOnClickListener(R.id.iv_play);

        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.getView(R.id.swipe_menu);
        swipeMenuLayout.setEnable(true);
        swipeMenuLayout.setSwipeListener(new SwipeMenuLayout.SwipeListener() {
            @Override
            public void onOpenChanged(boolean open) {
                // The position is read when the menu opens or closes, not at bind time, so it
                // stays correct after earlier rows were removed.
                swipedPosition = holder.getAdapterPosition();
                swiped = open;
            }
        });
        holder.setOnClickListener(R.id.fl_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the same reason the position is taken at tap time and handed to the dialog.
                confirmDelete(holder.getAdapterPosition());
            }
        });
        holder.setOnLongClickListener(R.id.fl_item_view, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Forwards a long press to the adapter's long-click listener with the row's layout
                // position. With no listener the press returns false and is not consumed.
                if (null != getOnItemLongClickListener()) {
                    return getOnItemLongClickListener().onItemLongClick(FavoriteAdapter.this, holder.itemView, holder.getLayoutPosition());
                }
                return false;
            }
        });
    }

    /**
     * Shows a yes/no warning, and only the positive button deletes, using the position captured
     * when delete was tapped. Answering no or dismissing the dialog keeps the row.
     */
    private void confirmDelete(final int position) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        builder.title(R.string.warning);
        builder.content(R.string.delete_warning);
        builder.positiveText(R.string.yes);
        builder.negativeText(R.string.no);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                deleteItem(position);
            }
        });
        builder.show();
    }
}
