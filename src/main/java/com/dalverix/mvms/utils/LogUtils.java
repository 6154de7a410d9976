/*
 * Writes messages to logcat at info level under the tag MsLog.
 */
package com.dalverix.mvms.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "MsLog";

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
