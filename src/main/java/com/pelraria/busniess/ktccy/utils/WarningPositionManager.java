/*
 * Creates, edits and deletes warning positions for a target account on the server, and runs
 * keyword place searches through the AMap input-tips service. Upload and removal post form
 * parameters with the login token and pass the response through ParamUtils.encrypt. They then let
 * LoginExpiryHandler and VipStatusManager inspect the result before reporting to an optional
 * WarningCallback. Search results arrive asynchronously in onGetInputtips, which this object
 * receives as the registered listener, and are published on poiResults. Each instance has its own
 * poiResults, so an observer must watch the same instance that ran the search.
 */
package com.pelraria.busniess.ktccy.utils;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.device.UserSession;
import com.pelraria.business.util.ParamUtils;
import com.pelraria.business.http.HttpClient;
import com.pelraria.business.http.RequestCallback;
import com.pelraria.busniess.ktccy.bean.WaringPositionBean;
import com.pelraria.busniess.login.helper.LoginExpiryHandler;
import com.pelraria.busniess.login.helper.VipStatusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WarningPositionManager implements Inputtips.InputtipsListener {

    /**
     * Holds the latest tip list. It is never set to null, because blank keywords and a null result
     * both publish an empty list.
     */
    public MutableLiveData<List<Tip>> poiResults = new MutableLiveData<>();

    /**
     * A null bean returns with no request or callback.
     */
    public void uploadWarningPosition(Context context, WaringPositionBean bean, WarningCallback callback){
        if (bean == null){
            return;
        }
        HashMap<String, String> params = new HashMap<>();

        params.put("lt", UserSession.getLoginToken());
        params.put("to_accId", bean.getTo_accId());
        params.put("lng", bean.getLng());
        params.put("lat", bean.getLat());
        params.put("title", bean.getTitle());
        params.put("content", bean.getContent());
        params.put("remark", bean.getRemark());
        params.put("radius", bean.getRadius());
        String url;
        // A blank pId means a new position, which is posted to addPositionUrl. Otherwise the pId
        // is added to the parameters and editPositionUrl is used.
        if (ParseUtils.isBlank(bean.getPId())){
            url = ServerUrls.addPositionUrl;
        }else {
            params.put("pId", bean.getPId());
            url = ServerUrls.editPositionUrl;
        }

        // Request summary; built but not otherwise used
        StringBuilder sbParams = new StringBuilder();
        sbParams.append("url:" + url);
        for (Map.Entry<String, String> entry: params.entrySet()){
            String key = entry.getKey();
            String value = entry.getValue();
            if (ParseUtils.isBlank(value)){
                value = "";
            }
            sbParams.append("\n" + key + "=" + value);
        }

        HttpClient.post(url, params, new RequestCallback() {
            @Override
            public void onSuccess(String resp) {
                String plain = ParamUtils.encrypt(resp);
                if (ParseUtils.isBlank(plain)) {
                    if (callback !=null){
                        callback.onResult(false, -1, resp);
                    }
                    return;
                }

                LoginExpiryHandler.handleLoginExpired(plain);

                // Both helpers see every non-blank response before its code is read. The context
                // is used only to pass on to VipStatusManager.
                VipStatusManager.handleLockCode(context, plain);

                try {
                    JSONObject json = new JSONObject(plain);
                    String code = json.optString("code");
                    // On success the callback gets the parsed text, not the raw response. Code
                    // "110" reports false with code 110 and the server's message field. Any other
                    // code, or a JSON error, falls through to (false, -1, plain).
                    if ("0".equals(code)){
                        if (callback !=null){
                            callback.onResult(true, 0, plain);
                        }
                        return;
                    }else if ("110".equals(code)){
                        if (callback !=null){
                            callback.onResult(false, 110, json.optString("message"));
                        }
                        return;
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (callback !=null){
                    callback.onResult(false, -1, plain);
                }
            }

            @Override
            public void onFailure(String resp) {
                // A transport failure passes the raw failure text with code -1.
                if (callback !=null){
                    callback.onResult(false, -1, resp);
                }
            }
        });
    }

    /**
     * Blank keywords publish an empty list at once and send no query. Otherwise the query goes out
     * with a null city and city limiting turned on, and the results come back later through
     * onGetInputtips.
     */
    public void searchPois(Context context, String keywords){
        if (ParseUtils.isBlank(keywords)){
            poiResults.setValue(new ArrayList<>());
            return;
        }

        InputtipsQuery query = new InputtipsQuery(keywords, null);

        query.setCityLimit(true);

        Inputtips poiSearch = new Inputtips(context, query);

        // Registering this object is what routes the asynchronous result to onGetInputtips and so
        // to poiResults.
        poiSearch.setInputtipsListener(this);

        poiSearch.requestInputtipsAsyn();
    }

    /**
     * userId and positionId go into the map as given. The response is handled the same way as in
     * uploadWarningPosition, including the 110 case.
     */
    public void removeWarningPosition(Context context, String userId, String positionId, WarningCallback callback){
        HashMap<String, String> params = new HashMap<>();

        params.put("lt", UserSession.getLoginToken());
        params.put("to_accId", userId);
        params.put("pId", positionId);

        HttpClient.post(ServerUrls.delPositionUrl, params, new RequestCallback() {
            @Override
            public void onSuccess(String resp) {
                String plain = ParamUtils.encrypt(resp);
                if (ParseUtils.isBlank(plain)) {
                    if (callback !=null){
                        callback.onResult(false, -1, resp);
                    }
                    return;
                }

                LoginExpiryHandler.handleLoginExpired(plain);

                VipStatusManager.handleLockCode(context, plain);

                try {
                    JSONObject json = new JSONObject(plain);
                    String code = json.optString("code");
                    if ("0".equals(code)){
                        if (callback !=null){
                            callback.onResult(true, 0, plain);
                        }
                        return;
                    }else if ("110".equals(code)){
                        if (callback !=null){
                            callback.onResult(false, 110, json.optString("message"));
                        }
                        return;
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (callback !=null){
                    callback.onResult(false, -1, plain);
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

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        if (list == null){
            poiResults.setValue(new ArrayList<>());
        }else {
            poiResults.setValue(list);
        }
    }

    /**
     * code is 0 on success, 110 with the server's message when the server returns that code, and
     * -1 otherwise.
     */
    public interface WarningCallback {
        void onResult(boolean isSuccess, int code, String message);
    }
}
