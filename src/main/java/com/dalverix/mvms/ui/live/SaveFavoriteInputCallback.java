/*
 * Performs the same save as SaveFavoriteCallback for the dialog variant whose typed text arrives
 * in onInput, so it does not use the activity's mFavoriteNameEdit.
 */
package com.dalverix.mvms.ui.live;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.local.table.FavoriteInfo;
import com.dalverix.mvms.utils.ToastUtils;

class SaveFavoriteInputCallback implements MaterialDialog.InputCallback {
    final AddFavoriteClickListener listener;

    SaveFavoriteInputCallback(AddFavoriteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInput(MaterialDialog dialog, CharSequence input) {
        // A duplicate name shows a toast and returns before dismiss() is called, so nothing is
        // saved.
        if (FavoriteMagDao.isNameExist(input.toString())) {
            ToastUtils.show(R.string.name_is_exist);
            return;
        }
        // The name is passed exactly as typed, with no trimming here.
        FavoriteInfo frontInfo = FavoriteMagDao.addFavorite(input.toString(),
                listener.activity.mLiveViewContainer.getFavoriteChannels(),
                listener.activity.mLiveViewContainer.getFavoriteLayout(listener.activity.mSplitMode));
        listener.activity.mFavoriteAdapter.F(frontInfo);
        listener.recyclerView.k1(listener.activity.mFavoriteAdapter.c() - 1);
        // Dismissal and the success toast come only after the favorite has been added.
        dialog.dismiss();
        ToastUtils.show(R.string.save_success);
    }
}
