package com.dalverix.mvms.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities; registered once on the Application.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static int startedCount = 0;

    /** True while at least one activity of the app is started (visible). */
    public static boolean isActive() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
