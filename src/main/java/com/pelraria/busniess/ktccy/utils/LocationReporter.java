/*
 * Sends device location fixes to the server, either one at a time or as a batch, through a single
 * lazily created instance. Both upload methods build a form-parameter map that starts with the
 * login token and post it with HttpClient. The response is passed through ParamUtils.encrypt and
 * its JSON "code" is read, and only the value "0" counts as success. Results go to an optional
 * UploadCallback, which receives the raw response text in every case.
 */
package com.pelraria.busniess.ktccy.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.device.UserSession;
import com.pelraria.business.util.ParamUtils;
import com.pelraria.business.http.HttpClient;
import com.pelraria.business.http.RequestCallback;
import com.pelraria.business.db.bean.LocationBean;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationReporter {

    /**
     * Created on the first call to getInstance; the private constructor keeps other code from
     * making more.
     */
    private static LocationReporter instance;

    private LocationReporter() {
    }

    /**
     * Checks instance twice. The first check skips the lock once the instance exists. The second,
     * under the class lock, stops two threads that both saw null from each building one.
     */
    public static LocationReporter getInstance() {
        if (instance == null) {
            synchronized (LocationReporter.class) {
                if (instance == null) {
                    instance = new LocationReporter();
                }
            }
        }
        return instance;
    }


    /**
     * A null location returns without sending a request or calling the callback. Each numeric
     * field is sent as its String.valueOf text, so a longitude of 113.5 goes as "113.5".
     */
    public void uploadLocation(LocationBean location, UploadCallback callback) {
        if (location == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();

        params.put("lt", UserSession.getLoginToken());
        params.put("lng", String.valueOf(location.getLongitude()));
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("accuracy", String.valueOf(location.getAccuracy()));
        params.put("speed", String.valueOf(location.getSpeed()));
        params.put("bearing", String.valueOf(location.getBearing()));
        params.put("alt", String.valueOf(location.getAltitude()));
        params.put("bdId", String.valueOf(location.getBuildingId()));
        params.put("locType", String.valueOf(location.getLocationType()));

        HttpClient.post(ServerUrls.uploadPositionUrl, params, new RequestCallback() {
            @Override
            public void onSuccess(String resp) {
                // The text returned by ParamUtils.encrypt is what gets parsed. If it is blank, the
                // result is a failure with code -1 and the raw response.
                String plain = ParamUtils.encrypt(resp);
                if (ParseUtils.isBlank(plain)) {
                    if (callback !=null){
                        callback.onResult(false, -1, resp);
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(plain);
                    String code = json.optString("code");
                    // Any code other than "0" falls through to the failure call below. So does a
                    // missing code, for which optString gives "", and so does JSON that cannot be
                    // parsed.
                    if ("0".equals(code)){
                        if (callback !=null){
                            callback.onResult(true, 0, resp);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (callback !=null){
                    callback.onResult(false, -1, resp);
                }
            }

            // A transport failure gives the same (false, -1, resp) result as a rejected upload.
            @Override
            public void onFailure(String resp) {
                if (callback !=null){
                    callback.onResult(false, -1, resp);
                }
            }
        });
    }

    /**
     * A null or empty list returns without a request or callback. Otherwise all locations are sent
     * as one JSON array string under locArrStr, and the response is judged the same way as in
     * uploadLocation.
     */
    public void uploadLocations(List<LocationBean> locations, UploadCallback callback) {
        if (ParseUtils.isCollectionEmpty(locations)) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();

        params.put("lt", UserSession.getLoginToken());
        StringBuilder arrBuilder = new StringBuilder("[");
        for (int i = 0; i < locations.size(); i++) {
            LocationBean location = locations.get(i);
            arrBuilder.append(location.toJson());
            // A comma goes between elements but not after the last one, so three beans give
            // "[a,b,c]", where each letter is that bean's toJson text.
            if (i != locations.size() - 1) {
                arrBuilder.append(",");
            }
        }
        arrBuilder.append("]");

        params.put("locArrStr", arrBuilder.toString());

        HttpClient.post(ServerUrls.batchUploadPositionUrl, params, new RequestCallback() {
            @Override
            public void onSuccess(String resp) {
                String plain = ParamUtils.encrypt(resp);
                if (ParseUtils.isBlank(plain)) {
                    if (callback !=null){
                        callback.onResult(false, -1, resp);
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(plain);
                    String code = json.optString("code");
                    if ("0".equals(code)){
                        if (callback !=null){
                            callback.onResult(true, 0, resp);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (callback !=null){
                    callback.onResult(false, -1, resp);
                }
            }

            @Override
            public void onFailure(String resp) {
                if (callback !=null){
                    callback.onResult(false, -1, resp);
                }
            }
        });
    }

    /**
     * code is 0 on success and -1 on every failure; message is the raw server response or the
     * failure text.
     */
    public interface UploadCallback {
        void onResult(boolean isSuccess, int code, String message);
    }

}
