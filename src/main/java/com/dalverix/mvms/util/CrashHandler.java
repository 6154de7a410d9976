/*
 * Process-wide singleton that records nothing until init has run once; init keeps whatever default
 * handler was set before and installs itself in its place. On a crash, uncaughtException writes
 * the log synchronously and only then forwards the same thread and exception to the kept handler,
 * so the platform's usual crash handling still follows.
 */
package com.dalverix.mvms.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to crash/crash-&lt;time&gt;.log under the app's files directory,
 * then hands it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept when available, so this long-lived singleton does not
        // hold on to a shorter-lived context such as an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The previous handler is read before replacing it; otherwise it could no longer be
        // reached to forward crashes.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Saving comes first because the forwarded handler may end the process.
        saveCrashInfo(thread, ex);
        // Null when no handler existed before init; the crash then stops here after being logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        // Needs init to have run, since the files directory comes from the stored context.
        File dir = new File(context.getFilesDir(), "crash");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e("CrashHandler", "cannot create " + dir, ex);
            return;
        }
        // Locale.US keeps the timestamp digits ASCII whatever the device locale, giving a stable
        // file name.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")))) {
            writer.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT + " thread=" + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            Log.e("CrashHandler", "cannot save crash info", e);
        }
    }
}
