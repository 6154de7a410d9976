/*
 * Saves a favorite when the custom-layout dialog is confirmed. It reads the name from the EditText
 * that AddFavoriteClickListener stored on the activity and rejects a name that already exists.
 * Otherwise it stores the live view's channels and layout under that name and passes the result to
 * the favorite adapter.
 */
package com.dalverix.mvms.ui.live;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.local.table.FavoriteInfo;
import com.dalverix.mvms.utils.ToastUtils;

class SaveFavoriteCallback implements MaterialDialog.SingleButtonCallback {
    final AddFavoriteClickListener listener;

    SaveFavoriteCallback(AddFavoriteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        // A duplicate name shows a toast and returns before dismiss() is called, so nothing is
        // saved.
        if (FavoriteMagDao.isNameExist(listener.activity.mFavoriteNameEdit.getText().toString())) {
            ToastUtils.show(R.string.name_is_exist);
            return;
        }
        // The layout is taken for the activity's current mSplitMode, so the favorite records the
        // split shown at save time.
        FavoriteInfo frontInfo = FavoriteMagDao.addFavorite(listener.activity.mFavoriteNameEdit.getText().toString(),
                listener.activity.mLiveViewContainer.getFavoriteChannels(),
                listener.activity.mLiveViewContainer.getFavoriteLayout(listener.activity.mSplitMode));
        listener.activity.mFavoriteAdapter.F(frontInfo);
        listener.recyclerView.k1(listener.activity.mFavoriteAdapter.c() - 1);
        // The dialog is dismissed and success shown only after the favorite has been added.
        dialog.dismiss();
        ToastUtils.show(R.string.save_success);
    }
}
