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

/**
 * Binds favorite entries. It tracks the one row whose swipe menu was last opened or closed and the
 * one row that is playing; -1 in either index means none.
 */
public class FavoriteAdapter extends BaseQuickAdapter<FavoriteInfo, BaseViewHolder> {

    private boolean swiped = false;
    private int swipedPosition = -1;
    private int playingIndex = -1;

    public FavoriteAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    /**
     * Playing state is cleared before the row is deleted, so playingIndex is not left pointing at
     * a deleted row. The entry is read before the row is removed at this position.
     */
    public void deleteItem(final int position) {
        FavoriteInfo info = j0(position);
        if (playingIndex == position) {
            clearPlayingIndex(position);
        }
        FavoriteMagDao.deleteFavorite(info, position);
        K0(position);
        h();
    }

    /**
     * Only the last swiped row is tracked, so only that row is closed. If its view is not
     * currently bound, nothing is closed, but swiped is still reset.
     */
    public void closeSwipeMenu() {
        if (swiped) {
            swiped = false;
            SwipeMenuLayout swipeMenu = (SwipeMenuLayout) u0(swipedPosition, R.id.swipe_menu);
            if (null != swipeMenu) {
                swipeMenu.close();
            }
        }
    }

    /**
     * If the previously playing row's view exists, its icon is deselected directly; otherwise that
     * position is redrawn. The DAO flag moves to the new position in both cases.
     */
    public void setPlayingItem(final int position) {
        if (playingIndex != -1) {
            View view = u0(playingIndex, R.id.iv_play);
            if (null != view) {
                view.setSelected(false);
            } else {
                i(playingIndex);
            }
            FavoriteMagDao.cleanPlayingIndex(playingIndex);
        }
        playingIndex = position;
        FavoriteMagDao.setPlayingIndex(position);
        com.orhanobut.logger.b.c(FavoriteMagDao.getFavoriteList().toString());
    }

    /**
     * This only changes the DAO flag and the field; it does not touch any view.
     */
    public void clearPlayingIndex(final int position) {
        FavoriteMagDao.cleanPlayingIndex(position);
        playingIndex = -1;
    }

    /**
     * The item is changed in place and saved together with the given live-view list before its row
     * is redrawn.
     */
    public void updateViewMode(final int position, final int viewMode, List<LiveViewInfo> infos) {
        FavoriteInfo info = C.get(position);
        info.setViewMode(viewMode);
        FavoriteMagDao.updateFavorite(info, infos);
        i(position);
    }

    /**
     * Only view modes 1, 3, 4, 9 and 16 have their own icons; 3 uses the single icon. Any other
     * value falls back to the 4s icon.
     */
    @Override
    protected void S(final BaseViewHolder holder, FavoriteInfo item) {
        int viewModelImage;
        int viewMode = item.getViewMode();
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
        holder.W(R.id.iv_view_mode, viewModelImage);
        holder.b0(R.id.tv_name, item.getName());
        holder.a0(R.id.iv_play, item.isPlaying());
        holder.N(R.id.iv_save);
        holder.N(R.id.iv_play);

        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.S(R.id.swipe_menu);
        swipeMenuLayout.setEnable(true);
        // The position is read when the listener fires, not when it is bound, so a recycled holder
        // reports its current row.
        swipeMenuLayout.setSwipeListener(new SwipeMenuLayout.SwipeListener() {
            @Override
            public void onOpenChanged(boolean open) {
                swipedPosition = holder.j();
                swiped = open;
            }
        });
        holder.Y(R.id.fl_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(holder.j());
            }
        });
        holder.Z(R.id.fl_item_view, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != r0()) {
                    return r0().a(FavoriteAdapter.this, holder.a, holder.m());
                }
                return false;
            }
        });
    }

    /**
     * The delete callback uses the position captured when the dialog is built.
     */
    private void confirmDelete(final int position) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(z);
        builder.y(R.string.warning);
        builder.e(R.string.delete_warning);
        builder.u(R.string.yes);
        builder.n(R.string.no);
        builder.t(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                deleteItem(position);
            }
        });
        builder.x();
    }
}
