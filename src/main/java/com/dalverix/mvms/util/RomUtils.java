/*
 * Identifies the device's vendor ROM once per process and answers name checks against it. The
 * first isRom call runs getprop for five vendor version properties in a fixed order and takes the
 * first non-empty one. If none is set it checks Build.DISPLAY for the FLYME marker and then falls
 * back to the upper-cased manufacturer. Later calls compare against the cached name.
 */
package com.dalverix.mvms.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtils {

    private static String romName = null;
    private static String romProp;

    private static final String MIUI = "MIUI";
    private static final String FLYME = "FLYME";
    private static final String EMUI = "EMUI";
    private static final String OP_PO = "OPPO";
    private static final String VIVO  = "VIVO";
    private static final String SMARTISAN = "SMARTISAN";


    public static boolean isRom(String name) {
        // The comparison is exact and case-sensitive, and every stored name is upper case, so a
        // lower-case argument never matches.
        if (null != romName) {
            return romName.equals(name);
        }

        String prop = getSystemProperty("ro.miui.ui.version.name");
        if (!TextUtils.isEmpty(prop)) {
            romName = MIUI;
            romProp = prop;
        } else if (!TextUtils.isEmpty(prop = getSystemProperty("ro.build.version.emui"))) {
            romName = EMUI;
            romProp = prop;
        } else if (!TextUtils.isEmpty(prop = getSystemProperty("ro.build.version.opporom"))) {
            romName = OP_PO;
            romProp = prop;
        } else if (!TextUtils.isEmpty(prop = getSystemProperty("ro.vivo.os.version"))) {
            romName = VIVO;
            romProp = prop;
        } else if (!TextUtils.isEmpty(prop = getSystemProperty("ro.smartisan.version"))) {
            romName = SMARTISAN;
            romProp = prop;
        } else {
            prop = Build.DISPLAY;
            // Matched case-insensitively by upper-casing the display string.
            if (prop.toUpperCase().contains(FLYME)) {
                romName = FLYME;
                romProp = prop;
            } else {
                // Any other ROM is named by its manufacturer, with romProp set to unknown.
                romName = Build.MANUFACTURER.toUpperCase();
                romProp = "unknown";
            }
        }

        return romName.equals(name);
    }

    /**
     * Runs the getprop command and returns its first output line; an IOException is logged and
     * gives null. The reader is closed and the process destroyed on both paths.
     */
    public static String getSystemProperty(String key) {
        String result = null;

        Process p = null;
        BufferedReader in = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + key);
            in = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            result = in.readLine();
        } catch (IOException e) {
            Log.e("Rom", "Unable to read prop " + key, e);
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != p) {
                p.destroy();
            }
        }
        return result;
    }

    public static boolean isFlyme() {
        return isRom(FLYME);
    }
}
