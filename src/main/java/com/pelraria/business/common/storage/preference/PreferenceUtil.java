/*
 * Every getter and setter reopens the file through prefs(), so AppContext must hold a context
 * before the first call. Setters go through edit(), which logs the key and value when debug is on,
 * and then commit with apply().
 */
package com.pelraria.business.common.storage.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelraria.business.AppContext;

/**
 * The app's one key/value store: static getters and setters over one SharedPreferences file,
 * opened with AppContext's context. Writes are applied asynchronously.
 */
public class PreferenceUtil {

    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * The file is "app_preferences" in private mode. The system caches the instance per name, so
     * repeated calls return the same object.
     */
    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor edit(String key, Object value) {
        if (debug) {
            Log.d("PreferenceUtil", key + " = " + value);
        }
        return prefs().edit();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply() queues the disk write, but getString sees the new value at once.
        edit(key, value).putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        edit(key, value).putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        edit(key, value).putLong(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void remove(String key) {
        // Here null only feeds the debug log line; the key itself is removed.
        edit(key, null).remove(key).apply();
    }
}
