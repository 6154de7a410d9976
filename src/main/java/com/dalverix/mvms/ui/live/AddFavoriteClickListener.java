/*
 * Handles the add-favorite click on the live view screen: if the activity allows adding, it opens
 * a dialog asking for a favorite name, prefilled from FavoriteMagDao, and hands the confirmed name
 * to a save callback. InputUtils picks one of two dialog variants. One inflates
 * dialog_favorite_editview, whose EditText is stored on the activity for SaveFavoriteCallback to
 * read. The other passes the prefilled name and a SaveFavoriteInputCallback to the builder, which
 * then receives the typed text.
 */
package com.dalverix.mvms.ui.live;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.utils.InputUtils;
import com.dalverix.mvms.utils.KeyboardUtils;

class AddFavoriteClickListener implements View.OnClickListener {
    /**
     * Both fields are read by the save callbacks: the activity for its favorite state and the
     * RecyclerView they also use.
     */
    final LiveViewActivity activity;
    final RecyclerView recyclerView;

    AddFavoriteClickListener(LiveViewActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        // No dialog opens when the activity reports that a favorite cannot be added.
        if (!activity.canAddFavorite()) {
            return;
        }
        if (InputUtils.useCustomInputDialog()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.a(false);
            builder.z(R.string.live_add_favorite);
            builder.i(R.layout.dialog_favorite_editview, true);
            builder.o(R.string.cancel);
            builder.v(R.string.yes);
            builder.u(new SaveFavoriteCallback(this));
            // This callback only dismisses the dialog, and nothing is saved.
            builder.s(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });
            MaterialDialog dialog = builder.y();
            View dialogView = dialog.h();
            // SaveFavoriteCallback reads the name from activity.mFavoriteNameEdit rather than from
            // the dialog, so this field must be set before the yes button can be pressed.
            activity.mFavoriteNameEdit = (EditText) dialogView.findViewById(R.id.et_fav_view_name);
            // The suggested name from getFavoriteValidName can be accepted as is, and the keyboard
            // is then shown so it can be edited.
            activity.mFavoriteNameEdit.setText(FavoriteMagDao.getFavoriteValidName(activity));
            KeyboardUtils.showSoftInput(activity, activity.mFavoriteNameEdit);
        } else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.a(false);
            builder.z(R.string.live_add_favorite);
            builder.o(R.string.cancel);
            builder.v(R.string.yes);
            builder.s(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });
            // In this variant no EditText is stored on the activity;
            // SaveFavoriteInputCallback.onInput receives the typed name instead.
            builder.l(null, FavoriteMagDao.getFavoriteValidName(activity), new SaveFavoriteInputCallback(this));
            builder.y();
        }

    }
}
