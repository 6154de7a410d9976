// Stand-in for Xiaomi push's MiPushClient (com.xiaomi.mipush.sdk), written from the app's calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Registration gives one id per install and app id; no server is contacted. */
public class MiPushClient {

    private static final String PREFS = "com.xiaomi.mipush.sdk";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!appId.equals(prefs.getString("app_id", null))) {
            prefs.edit().putString("app_id", appId)
                    .putString("reg_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /** The registration id, or null before registerPush. */
    public static String getRegId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("reg_id", null);
    }
}
