package com.pelraria.business.core.startup;

import com.pelraria.business.app.device.UserAgent;
import com.pelraria.business.common.cache.AdCache;
import com.pelraria.business.common.cache.RegionCache;

/**
 * Business setup run off the main thread: caches the WebView user agent and refreshes the region
 * and ad-area caches (each refresh keeps its own hourly limit).
 */
public class BusinessInit {

    public static void init() {
        UserAgent.saveUserAgent();
        RegionCache.getInstance().listener.onActive();
        AdCache.getInstance().refresh();
    }
}
