// Stand-in for Huawei HMS Core's RemoteMessage (com.huawei.hms.push), written from the app's calls.
package com.huawei.hms.push;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/** A message built from the extras of a delivered intent; its data is their string values as JSON. */
public class RemoteMessage {

    private final String data;

    public RemoteMessage(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                try {
                    json.put(key, value);
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        data = json.toString();
    }

    public String getData() {
        return data;
    }
}
