package com.dalverix.mvms.util;

import android.content.Context;
import android.widget.Toast;

/**
 * @file: com.dalverix.mvms.util
 * @function: just show the toast for a time
 */
public class ToastUtils {

    private static Context context;
    private static Toast toast;
    private static String lastMessage;
    static private long lastShowTime;
    static private long currentTime;

    /**
     * Must be called before any showToast call, because the stored context builds the only Toast.
     */
    public static void init (Context context){
        ToastUtils.context = context;
    }

    public static void showToastRes(int resId){
        ToastUtils.showToast(context.getString(resId));
    }

    public static void showToast(String message){
        if (message == null)
            return;

        // One Toast is reused, so a new message replaces the text of the toast on screen.
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setText(message);
            toast.show();
            lastShowTime = System.currentTimeMillis();
        } else {
            currentTime = System.currentTimeMillis();
            // A repeat of the last message is shown again only when more than the short toast
            // duration (2000 ms) has passed since the previous call.
            if (message.equals(lastMessage)) {
                if (currentTime - lastShowTime > 2000) {
                    toast.show();
                }
            } else {
                lastMessage = message;
                toast.setText(message);
                toast.show();
            }
            lastShowTime = currentTime;
        }

    }

}
