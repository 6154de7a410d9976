// Stand-in for Huawei HMS Core's HmsInstanceId (com.huawei.hms.aaid), written from the app's calls.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

/** Hands out one push token per install and app id; no server is contacted. */
public class HmsInstanceId {

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** Throws ApiException when appId is empty. */
    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException(907135000, "app id is empty");
        }
        SharedPreferences prefs = context.getSharedPreferences("com.huawei.hms.aaid", Context.MODE_PRIVATE);
        String key = appId + "/" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, token).apply();
        }
        return token;
    }
}
