/*
 * Holds the user's province and city names and ids in a singleton, read from preferences when it
 * is built and refreshed from the user-sphere endpoint when the listener reports onActive. A
 * stored timestamp limits requests to one per hour, and the loading flag blocks a second request
 * while one is pending. Readers get the values through getters that turn an empty value into the
 * text "null".
 */
package com.pelraria.business.common.cache;

import android.text.TextUtils;

import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.base.listener.SimpleListener;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.business.http.HttpClient;
import com.pelraria.business.http.RequestCallback;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

public class RegionCache {

    private static RegionCache instance;

    private String province;
    private String provinceId;
    private String city;
    private String cityId;

    private final String provinceKey = "history_list_province";
    private final String provinceIdKey = "history_list_province_id";
    private final String cityKey = "history_list_city";
    private final String cityIdKey = "history_list_city_id";
    private final String lastGetTimeKey = "history_list_last_get_time";

    /**
     * One hour in ms (3,600,000); a missing timestamp reads as 0, so the first onActive always
     * fetches.
     */
    private final long refreshIntervalMs = 1 * 60 * 60 * 1000;
    private boolean loading;

    private RegionCache() {
        province = PreferenceUtil.getString(provinceKey, "");
        provinceId = PreferenceUtil.getString(provinceIdKey, "");
        city = PreferenceUtil.getString(cityKey, "");
        cityId = PreferenceUtil.getString(cityIdKey, "");
    }

    public static RegionCache getInstance() {
        if (instance == null) {
            synchronized (RegionCache.class) {
                if (instance == null) {
                    instance = new RegionCache();
                }
            }
        }
        return instance;
    }

    public SimpleListener listener = new SimpleListener() {
        @Override
        public void onActive() {
            refresh();
        }

        @Override
        public void onInactive() {

        }
    };

    /**
     * Private, so the only way in is the listener's onActive.
     */
    private void refresh() {
        if (loading) {
            return;
        }

        long lastGetTime = PreferenceUtil.getLong(lastGetTimeKey, 0L);
        if (System.currentTimeMillis() - lastGetTime < refreshIntervalMs) {
            return;
        }

        loading = true;

        HttpClient.request(ServerUrls.userSphereUrl, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Success here is code "0"; optString yields an empty string for a missing
                    // key, which the getters then report as "null".
                    if ("0".equals(json.optString("code"))) {
                        JSONObject data = json.optJSONObject("data");
                        province = data.optString("hispidc");
                        provinceId = data.optString("hispid");
                        city = data.optString("hiscidc");
                        cityId = data.optString("hiscid");

                        PreferenceUtil.putString(provinceKey, province);
                        PreferenceUtil.putString(provinceIdKey, provinceId);
                        PreferenceUtil.putString(cityKey, city);
                        PreferenceUtil.putString(cityIdKey, cityId);

                        PreferenceUtil.putLong(lastGetTimeKey, System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, including one raised when the data
                    // object is absent, is logged here, so loading is still cleared and the
                    // timestamp stays unwritten.
                    ThrowableExtension.printStackTrace(e);
                }
                loading = false;
            }

            @Override
            public void onFailure(String errMsg) {
                // No timestamp is written, so the next onActive sends a new request at once.
                loading = false;
            }
        });
    }

    public String getProvince() {
        return nullIfEmpty(province);
    }

    public String getProvinceId() {
        return nullIfEmpty(provinceId);
    }

    public String getCity() {
        return nullIfEmpty(city);
    }

    public String getCityId() {
        return nullIfEmpty(cityId);
    }

    /**
     * Returns the four-letter string "null", not a Java null, for null or empty input; for
     * example, an empty cached city makes getCity() return "null", and any other value is returned
     * unchanged.
     */
    public String nullIfEmpty(String origin) {
        return TextUtils.isEmpty(origin) ? "null" : origin;
    }
}
