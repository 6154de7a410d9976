/*
 * Shows a long snackbar on the activity's content view. Its action button, labelled from a string
 * resource, focuses the given view and opens the keyboard through KeyboardUtils.
 */
package com.dalverix.mvms.util;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.dalverix.mvms.R;

public final class SnackbarUtils {
    /**
     * show snackbar whose action focuses the view and shows the keyboard
     *
     * @param message message for snackbar
     */
    public static void showSnackbar(@NonNull final Activity activity, @NonNull final View view, String message) {
        Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);

        snackbar.setAction(activity.getString(R.string.device_repair_now), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard appears about 100 ms after the tap because showKeyboard delays it.
                KeyboardUtils.showKeyboard(activity, view);
            }
        });

        snackbar.show();
    }
}
