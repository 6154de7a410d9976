package com.dalverix.mvms.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.dalverix.mvms.DalverixApplication;

import java.io.File;
import java.util.List;

/**
 * App-wide facts: this build's brand and flavor, its version, its data directory and the device id.
 * This build is the primary brand's app with the cloud (primary) and pro features.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    public static boolean isPrimaryBrand() {
        return true;
    }

    public static boolean isPartnerBrand() {
        return false;
    }

    public static boolean isPrimaryFlavor() {
        return true;
    }

    public static boolean isProFlavor() {
        return true;
    }

    public static boolean isPartnerFlavor() {
        return false;
    }

    public static boolean isOemFlavor() {
        return false;
    }

    public static boolean isProVersion() {
        return isPrimaryBrand() && isProFlavor();
    }

    public static boolean isNewFeaturesHidden() {
        return false;
    }

    public static boolean isCrashReportEnabled() {
        return isPrimaryBrand();
    }

    public static boolean needLongSplashDelay() {
        return false;
    }

    public static boolean shouldSkipFirstEnter() {
        return false;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Compares dot-separated versions part by part, numerically where both parts are numbers. */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** The app-specific directory on external storage, or the internal files directory without one. */
    public static String getAppDataDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static void createDataDir(Context context) {
        File dir = new File(getAppDataDir(context));
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
        }
    }

    /** The Android id of this device, which the cloud and devices know it by for alarm push. */
    public static String getDeviceId() {
        return Settings.Secure.getString(DalverixApplication.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /** True while the app's process is the foreground process. */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** Logs a user action; a null action logs the app start with version and device. */
    public static void logInfo(Context context, String action) {
        if (action == null) {
            Log.i(TAG, "start " + getAppVersionName(context) + " on " + Build.MANUFACTURER + " " + Build.MODEL
                    + ", Android " + Build.VERSION.RELEASE);
        } else {
            Log.i(TAG, "action: " + action);
        }
    }
}
