/*
 * Keeps the first opened H5 URL in memory and stores page key-value data in preferences under an
 * h5_cache_ prefix.
 */
package com.pelraria.busniess.nativeh5.util;

import android.text.TextUtils;

import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

public class H5CacheUtils {

    private static String cachedUrl;

    public static String getCachedUrl() {
        return cachedUrl;
    }

    /**
     * An empty url clears the cache; otherwise a url is stored only if none is held, so the first
     * one wins, e.g. after a then b, a remains.
     */
    public static void setCachedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = null;
        } else if(!TextUtils.isEmpty(cachedUrl)) {
            return;
        }
        cachedUrl = url;
    }

    public static void saveCache(String key, String value) {
        PreferenceUtil.putString("h5_cache_" + key, value);
    }

    /**
     * Returns {"key":...,"value":...} with an empty value when nothing is stored, or an empty
     * string if building the JSON fails.
     */
    public static String loadCacheJson(String key) {
        try {
        String value = PreferenceUtil.getString("h5_cache_" + key, "");
        JSONObject json = new JSONObject();
        json.put("key", key);
        json.put("value", value);
        return json.toString();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }

    public static void removeCache(String key) {
        PreferenceUtil.remove("h5_cache_" + key);
    }
}
