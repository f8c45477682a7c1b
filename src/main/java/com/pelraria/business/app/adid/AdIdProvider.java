/*
 * A single eagerly created instance fetches the OAID from XMCommonParams on demand and keeps it
 * for later calls.
 */
package com.pelraria.business.app.adid;

import android.content.Context;

import com.xm.xmcommon.XMCommonParams;

/**
 * Advertising id of the device (the OAID), cached after the first read.
 */
public class AdIdProvider {

    private static final AdIdProvider instance = new AdIdProvider();
    private String cachedAdId;

    public static AdIdProvider getInstance() {
        return instance;
    }

    public String getCachedAdId() {
        return cachedAdId == null ? "" : cachedAdId;
    }

    public String getAdId(Context context) {
        // An empty result is not treated as final, so each later getAdId asks again until a
        // non-empty id arrives.
        if (cachedAdId == null || cachedAdId.isEmpty()) {
            cachedAdId = XMCommonParams.getOaid();
        }
        return getCachedAdId();
    }
}
