/*
 * Keeps province, city and position values in a singleton, loaded from preferences when it is
 * built and refreshed from the area-code endpoint using the device latitude and longitude. The
 * listener's onActive, or a direct refresh call, sends a request only when none is in flight and
 * an hour has passed since the stored update time. A successful reply updates the fields and
 * writes them back to preferences, so the next construction starts from the last received values.
 */
package com.pelraria.business.common.cache;

import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.base.listener.SimpleListener;
import com.pelraria.business.app.device.UserSession;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.business.http.HttpClient;
import com.pelraria.business.http.RequestCallback;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Map;

import org.json.JSONObject;

/**
 * 控制广告参数
 */
public class AdCache {

    private static AdCache instance;

    //key
    private final String lastGetTimeKey = "srcqid_last_get_time";
    private final String provinceKey = "adv_province";
    private final String cityKey = "adv_city";
    private final String positionKey = "adv_position";

    //value
    private String province = "";
    private String city = "";
    private String position = "";

    /**
     * One hour, 3,600,000 ms, compared against the time elapsed since the stored timestamp.
     */
    private final long refreshIntervalMs =  1 * 60 * 60 * 1000;
    /**
     * Set before a request is sent and cleared in both callbacks, so a refresh during a pending
     * request returns at once.
     */
    private boolean loading;

    private AdCache() {
        province = PreferenceUtil.getString(provinceKey, "");
        city = PreferenceUtil.getString(cityKey, "");
        position = PreferenceUtil.getString(positionKey, "");
    }

    public static AdCache getInstance() {
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    instance = new AdCache();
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

    public void refresh() {
        if (loading) {
            return;
        }

        long lastGetTime = PreferenceUtil.getLong(lastGetTimeKey, 0L);
        // A missing timestamp reads as 0, so the first call always proceeds; with a stored time
        // 1,800,000 ms ago the difference is below 3,600,000 and the call returns.
        if (System.currentTimeMillis() - lastGetTime < refreshIntervalMs) {
            return;
        }

        loading = true;
        Map<String, String> params = UserSession.getCommonParams();
        params.put("lat", UserSession.getLatitude());
        params.put("lng", UserSession.getLongitude());

        HttpClient.requestWithParams(ServerUrls.areaCodeUrl, params, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if ("1".equals(json.optString("code"))) {
                        JSONObject data = json.optJSONObject("data");

                        //只有data返回非空，才能更新ad-province等参数
                        if (data != null) {
                            // If any of the three keys is absent, the current values are kept and
                            // re-saved below, but the timestamp is still written, so no new
                            // request goes out for an hour.
                            if (data.has("province") && data.has("city") && data.has("position")) {
                                province = data.optString("province");
                                city = data.optString("city");
                                position = data.optString("position");
                            }

                            PreferenceUtil.putString(provinceKey, province);
                            PreferenceUtil.putString(cityKey, city);
                            PreferenceUtil.putString(positionKey, position);

                            PreferenceUtil.putLong(lastGetTimeKey, System.currentTimeMillis());
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // Placed after the try/catch so a malformed reply still clears the flag and later
                // refreshes can run.
                loading = false;
            }

            @Override
            public void onFailure(String errMsg) {
                // No timestamp is written here, so the next onActive sends a new request at once.
                loading = false;
            }
        });
    }
}
