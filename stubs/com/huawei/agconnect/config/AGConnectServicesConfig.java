// Stand-in for Huawei AppGallery Connect's AGConnectServicesConfig (com.huawei.agconnect.config), written from the
// app's calls.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the push service's agconnect-services.json from the app's assets. */
public class AGConnectServicesConfig {

    private JSONObject config = new JSONObject();

    /** Loads the file; a missing or unreadable file leaves the configuration empty. */
    public static AGConnectServicesConfig fromContext(Context context) {
        AGConnectServicesConfig config = new AGConnectServicesConfig();
        config.load(context);
        return config;
    }

    private void load(Context context) {
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            config = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            config = new JSONObject();
        }
    }

    /** The value at a slash-separated path such as "client/app_id", or "" if there is none. */
    public String getString(String path) {
        JSONObject node = config;
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1; i++) {
            node = node.optJSONObject(keys[i]);
            if (node == null) {
                return "";
            }
        }
        return node.optString(keys[keys.length - 1], "");
    }
}
