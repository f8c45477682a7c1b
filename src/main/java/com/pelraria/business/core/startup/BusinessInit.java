package com.pelraria.business.core.startup;

import com.pelraria.business.app.base.AppStateTracker;
import com.pelraria.business.app.device.UserAgent;
import com.pelraria.business.common.cache.AdCache;
import com.pelraria.business.common.cache.RegionCache;

/**
 * Business setup run off the main thread: caches the WebView user agent and has the region and
 * ad-area caches refresh now and on every return to the foreground (each keeps its hourly limit).
 */
public class BusinessInit {

    public static void init() {
        UserAgent.saveUserAgent();
        AppStateTracker.addListener(RegionCache.getInstance().listener);
        AppStateTracker.addListener(AdCache.getInstance().listener);
        RegionCache.getInstance().listener.onActive();
        AdCache.getInstance().refresh();
    }
}
