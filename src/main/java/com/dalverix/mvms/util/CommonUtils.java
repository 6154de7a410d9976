package com.dalverix.mvms.util;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class CommonUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /** True if this call comes within 500 ms of the previous one. */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /** The height of the navigation bar from the system dimension, 0 if there is none. */
    public static int getNavigationBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    /** "1a2b3c4d5e6f" and "1a-2b-3c-4d-5e-6f" both become "1A:2B:3C:4D:5E:6F". */
    public static String formatMacAddress(String mac) {
        if (mac == null) {
            return "";
        }
        String digits = stripMacSeparators(mac).toUpperCase();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(digits, i, Math.min(i + 2, digits.length()));
        }
        return sb.toString();
    }

    /** Drops the ':' and '-' separators of a MAC address. */
    public static String stripMacSeparators(String mac) {
        return mac == null ? "" : mac.replace(":", "").replace("-", "");
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isIpAddress(String text) {
        return text != null && IPV4.matcher(text).matches();
    }

    /** Letters and digits only, at least one. */
    public static boolean isAlphanumeric(String text) {
        return text != null && text.matches("[A-Za-z0-9]+");
    }

    /** Not blank, and neither begins nor ends with a space. */
    public static boolean isValidText(String text) {
        return text != null && !text.trim().isEmpty() && !text.startsWith(" ") && !text.endsWith(" ");
    }

    /** Holds an upper-case letter, a lower-case letter and a digit. */
    public static boolean isStrongPassword(String text) {
        return text != null && text.matches(".*[A-Z].*") && text.matches(".*[a-z].*") && text.matches(".*\\d.*");
    }

    /**
     * Compares dotted numbers part by part, so "192.168.1.10" sorts after "192.168.1.9"; a part
     * that is not a number counts as 0.
     */
    public static int compareVersion(String v1, String v2) {
        String[] a = v1 == null ? new String[0] : v1.split("\\.");
        String[] b = v2 == null ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The whole asset file as UTF-8 text, or "" if it cannot be read. */
    public static String readAssetFile(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
