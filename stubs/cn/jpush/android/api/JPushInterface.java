// Stand-in for JPush's JPushInterface (cn.jpush.android.api), written from the app's calls.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** init gives one registration id per install; no server is contacted. */
public class JPushInterface {

    private static final String PREFS = "cn.jpush.android";
    private static boolean debugMode;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString("registration_id", null) == null) {
            prefs.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        if (debugMode) {
            android.util.Log.d("JPush", "init, registration id " + getRegistrationID(context));
        }
    }

    /** The registration id, or "" before init. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("registration_id", "");
    }
}
