// Stand-in for Bugly's CrashReport (com.tencent.bugly.crashreport), written from the app's calls.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/** Logs uncaught exceptions under the app id before passing them on; no report is uploaded. */
public class CrashReport {

    public static void initCrashReport(Context context, final String appId, boolean isDebug) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e("CrashReport", "crash in " + t.getName() + " for " + appId, e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
        if (isDebug) {
            Log.d("CrashReport", "initialised for " + appId);
        }
    }
}
