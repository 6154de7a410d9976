/*
 * Opens an add-favorite dialog for the current live-view page, unless
 * activity.checkCanAddFavorite() refuses. When RomUtils.isFlyme() is true, the dialog uses a
 * custom layout whose EditText is stored in activity.favoriteNameEdit, and FavoriteConfirmListener
 * reads the name from there. Otherwise the dialog's built-in input field is used, and
 * FavoriteInputListener gets the typed text directly. Both paths prefill a name from
 * FavoriteMagDao.getFavoriteValidName and pass the RecyclerView on, so the new favorite can be
 * scrolled into view.
 */
package com.dalverix.mvms.ui.live.main;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.util.KeyboardUtils;
import com.dalverix.mvms.util.RomUtils;

class AddFavoriteClickListener implements View.OnClickListener {
    final LiveViewActivity activity;
    final RecyclerView recyclerView;

    AddFavoriteClickListener(LiveViewActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        if (!activity.checkCanAddFavorite()) return;
        if (RomUtils.isFlyme()) {
            // autoDismiss(false) keeps the dialog open after Yes, so a duplicate name only shows a
            // toast and the user can edit it. Each button dismisses the dialog itself.
            MaterialDialog.Builder dataConfirm = new MaterialDialog.Builder(activity)
                    .autoDismiss(false)
                    .title(R.string.live_add_favorite)
                    .customView(R.layout.dialog_favorite_editview, true)
                    .negativeText(R.string.cancel)
                    .positiveText(R.string.yes)
                    .onPositive(new FavoriteConfirmListener(AddFavoriteClickListener.this))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    });
            // The custom view can only be read from the shown dialog, so the EditText is looked up
            // and filled after show().
            View view = dataConfirm.show().getCustomView();
            // The field must be set here before Yes can be pressed, because
            // FavoriteConfirmListener reads the name only through activity.favoriteNameEdit.
            activity.favoriteNameEdit = (EditText) view.findViewById(R.id.et_fav_view_name);
            activity.favoriteNameEdit.setText(FavoriteMagDao.getFavoriteValidName(activity));
            KeyboardUtils.moveCursorToEnd(activity, activity.favoriteNameEdit);
        } else {
            // The input() call passes no hint and prefills the suggested name. On Yes, the current
            // text goes to FavoriteInputListener.onInput.
            MaterialDialog.Builder dataConfirm = new MaterialDialog.Builder(activity)
                    .autoDismiss(false)
                    .title(R.string.live_add_favorite)
                    .negativeText(R.string.cancel)
                    .positiveText(R.string.yes)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .input(null, FavoriteMagDao.getFavoriteValidName(activity),
                            new FavoriteInputListener(AddFavoriteClickListener.this));
            dataConfirm.show();
        }
    }
}
