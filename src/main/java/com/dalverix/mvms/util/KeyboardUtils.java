/*
 * Shows and hides the soft keyboard and moves an EditText cursor to the end of its text.
 */
package com.dalverix.mvms.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    /**
     * @function 隐藏键盘
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus; hiding uses the decor view's window token, and then
        // the focused view loses focus.
        if (imm != null && activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            activity.getCurrentFocus().clearFocus();
        }
    }

    /**
     * show keyboard for edittext with focus
     *
     * @param context
     * @param view    edittext
     */
    public static void showKeyboard(Context context, View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Focus is requested again and the keyboard shown 100 ms later through the view's message
        // queue; the cursor move below runs at once, before that.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                imm.showSoftInput(view, 0);
            }
        }, 100);

        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * @function 将光标移到末尾
     */
    public static void moveCursorToEnd(Context context, View view) {

        // Views that are not EditText are left as they are.
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setSelection(editText.getText().length());
        }
    }
}
