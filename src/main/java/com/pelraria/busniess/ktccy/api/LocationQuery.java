/*
 * Fetches location records for one account over a time window and reports them to a
 * LocationListener. Both public queries funnel into requestLocations, which converts the
 * millisecond bounds to seconds, posts them, and maps every outcome to either onLocation or
 * onFailure. detach clears the listener, and each callback reads the field only when the response
 * arrives, so results that come in after detach are dropped.
 */
package com.pelraria.busniess.ktccy.api;

import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.device.UserSession;
import com.pelraria.business.http.HttpClient;
import com.pelraria.business.http.RequestCallback;
import com.pelraria.business.util.ParamUtils;
import com.pelraria.busniess.ktccy.bean.LocationInfoRes;
import com.pelraria.busniess.ktccy.callback.LocationCallbacks;
import com.pelraria.busniess.login.helper.LoginExpiryHandler;
import com.pelraria.lib.common.utils.JsonUtils;

import java.util.Map;

public class LocationQuery {

    private LocationCallbacks.LocationListener listener;

    public LocationQuery(LocationCallbacks.LocationListener listener) {
        this.listener = listener;
    }

    private void requestLocations(String accid, long startMill, long endMill) {
        Map<String, String> innerParams = UserSession.getCommonParams();
        // Integer division truncates: 1,700,000,000,999 ms becomes 1,700,000,000 s.
        long startTs = startMill / 1000;
        long endTs = endMill / 1000;
        innerParams.put("findAccid", accid);
        innerParams.put("startTs", startTs + "");
        innerParams.put("endTs", endTs + "");

        HttpClient.post(ServerUrls.getUserPositionUrl, innerParams, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                String data = ParamUtils.encrypt(result);
                // Runs on every successful body before parsing, whatever code the body carries.
                LoginExpiryHandler.handleLoginExpired(data);
                LocationInfoRes response = JsonUtils.fromJson(data, LocationInfoRes.class);
                if (response != null && "0".equals(response.getCode())) {
                    if (listener != null) {
                        listener.onLocation(response);
                    }
                } else {
                    if (listener != null) {
                        // Server rejections and transport failures both report 400; a body that
                        // fails to parse passes an empty message.
                        listener.onFailure(400, response == null ? "" : response.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                if (listener != null) {
                    listener.onFailure(400, error);
                }
            }
        });
    }

    public void detach() {
        listener = null;
    }


    public void queryMyLocations(long startTimeMills, long endTimeMills) {
        // Uses the session's own account id as the lookup target.
        String accId = UserSession.getAccountId();
        requestLocations(accId, startTimeMills, endTimeMills);
    }


    public void queryLocations(String targetAccid, long startTimeMills, long endTimeMills) {
        requestLocations(targetAccid, startTimeMills, endTimeMills);
    }

}
