/*
 * Handles Yes in the custom-layout favorite dialog. A name that FavoriteMagDao already holds is
 * rejected with a toast and the dialog stays open. Otherwise the current page is stored under that
 * name with the pager's mode, appended to the favorite list and scrolled to, and the dialog is
 * dismissed.
 */
package com.dalverix.mvms.ui.live.main;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.local.table.FavoriteInfo;
import com.dalverix.mvms.util.ToastUtils;

class FavoriteConfirmListener implements MaterialDialog.SingleButtonCallback {
    final AddFavoriteClickListener listener;

    FavoriteConfirmListener(AddFavoriteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        if (FavoriteMagDao.isNameExist(listener.activity.favoriteNameEdit.getText().toString())) {
            ToastUtils.showToastRes(R.string.name_is_exist);
            return;
        }
        FavoriteInfo favoriteInfo = FavoriteMagDao.addFavorite(listener.activity.favoriteNameEdit.getText().toString(),
                listener.activity.pagerAdapter.getMode(),
                listener.activity.pagerAdapter.getPageInfos(listener.activity.currentPage));
        listener.activity.favoriteAdapter.addData(favoriteInfo);
        // The new favorite is appended last. For example, if the list holds 5 items after addData,
        // it scrolls to position 4.
        listener.recyclerView.scrollToPosition(listener.activity.favoriteAdapter.getItemCount() - 1);
        dialog.dismiss();
    }
}
