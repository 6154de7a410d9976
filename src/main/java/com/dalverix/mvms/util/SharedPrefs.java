/*
 * Wraps named private SharedPreferences files behind a per-name cache, so each name maps to one
 * wrapper for the life of the process. Reads return caller-chosen or fixed defaults, and each
 * write uses its own editor and apply.
 */
package com.dalverix.mvms.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.dalverix.mvms.DalverixApplication;

import androidx.collection.SimpleArrayMap;

public final class SharedPrefs {
    private static SimpleArrayMap<String, SharedPrefs> cache = new SimpleArrayMap<>();
    private SharedPreferences prefs;

    private SharedPrefs(String name) {
        // DalverixApplication's app context must be available before the first getInstance call.
        prefs = DalverixApplication.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPrefs getDefault() {
        return getInstance("dalverix");
    }

    public static SharedPrefs getInstance(String name) {
        // Null, empty and whitespace-only names all resolve to spUtils and share one instance.
        if (isBlank(name)) {
            name = "spUtils";
        }
        // First use of a name creates the wrapper, which needs the application context; later
        // calls return the cached one.
        SharedPrefs spUtils = cache.get(name);
        if (null == spUtils) {
            spUtils = new SharedPrefs(name);
            cache.put(name, spUtils);
        }
        return spUtils;
    }

    private static boolean isBlank(String str) {
        if (str == null) return true;
        for (int i = 0, len = str.length(); i < len; ++i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    public boolean getBoolean(@NonNull final String key, final boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(@NonNull final String key, final int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * A missing key reads as -1.
     */
    public long getLong(@NonNull final String key) {
        return getLongWithDefault(key, -1L);
    }

    public long getLongWithDefault(final @NonNull String key, final long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * A missing key reads as an empty string.
     */
    public String getString(@NonNull final String key) {
        return getStringWithDefault(key, "");
    }

    public String getStringWithDefault(@NonNull final String key, @NonNull final String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putInt(@NonNull final String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background without
        // reporting failure; the other put methods behave the same way.
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(@NonNull final String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putString(@NonNull final String key, @NonNull String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(@NonNull final String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
