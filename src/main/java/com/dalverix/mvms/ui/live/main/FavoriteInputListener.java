/*
 * Follows the same flow as FavoriteConfirmListener, but for the built-in input dialog, with the
 * name taken from the callback's input. A duplicate name only shows a toast and returns, leaving
 * the dialog open because it was built with autoDismiss(false).
 */
package com.dalverix.mvms.ui.live.main;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.local.table.FavoriteInfo;
import com.dalverix.mvms.util.ToastUtils;

class FavoriteInputListener implements MaterialDialog.InputCallback {
    final AddFavoriteClickListener listener;

    FavoriteInputListener(AddFavoriteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInput(MaterialDialog materialDialog, CharSequence input) {
        if (FavoriteMagDao.isNameExist(input.toString())) {
            ToastUtils.showToastRes(R.string.name_is_exist);
            return;
        }
        // Mode and page infos are read from the pager for currentPage when Yes is pressed, so the
        // favorite holds the page shown at that moment.
        FavoriteInfo favoriteInfo = FavoriteMagDao.addFavorite(input.toString(),
                listener.activity.pagerAdapter.getMode(),
                listener.activity.pagerAdapter.getPageInfos(listener.activity.currentPage));
        listener.activity.favoriteAdapter.addData(favoriteInfo);
        listener.recyclerView.scrollToPosition(listener.activity.favoriteAdapter.getItemCount() - 1);
        materialDialog.dismiss();
    }
}
