/*
 * Runs an HTTP request that page script asks for and returns the answer as a javascript: call
 * string. sendRequest reads url, needDecrypt, data and timeOut from a JSON string. It builds
 * sorted parameters from device identity, common session parameters and the page's data, and signs
 * them with SignBuilder. It sends them as GET or POST through ApiService, either as one encrypted
 * params field or as plain fields. Results and errors reach JsCallback on the main thread.
 */
package com.pelraria.busniess.nativeh5.helper;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.app.device.UserSession;
import com.pelraria.business.http.ApiFactory;
import com.pelraria.business.http.ApiService;
import com.pelraria.business.util.ParamUtils;
import com.pelraria.lib.common.utils.MainHandlerHolder;
import com.xm.xmcommon.business.encrypt.Encryptor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

public class H5RequestDispatcher {
    /**
     * method 1 sends GET and 2 sends POST; callbackFunctionName names the page function that
     * receives the response body as its single argument.
     */
    public static void sendRequest(int method, String params, String callbackFunctionName, JsCallback callback) {
        String url = "";
        boolean needDecrypt = true;
        JSONObject json = null;
        try {
            json = new JSONObject(params);
            url = json.optString("url");
            needDecrypt = json.optBoolean("needDecrypt");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // With no url there is nothing to send, so the page function is called at once with no
        // argument, e.g. cb becomes javascript:cb().
        if (TextUtils.isEmpty(url)) {
            if (ParseUtils.isBlank(callbackFunctionName)) {
                return;
            }
            String contents = "javascript:" + callbackFunctionName + "()";
            if (callback != null) {
                callback.invoke(contents);
            }
            return;
        }

        final boolean finalNeedDecrypt = needDecrypt;
        String imei = UserSession.getImei();
        String softname = UserSession.getAppName();
        String softtype = UserSession.getAppCode();
        String androidID = UserSession.getAndroidId();
        // A TreeMap keeps keys sorted, which fixes the order in which SignBuilder joins them into
        // the signed text.
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("ime", imei);
        treeMap.put("softname", softname);
        treeMap.put("softtype", softtype);
        treeMap.put("androidId", androidID);
        treeMap.putAll(UserSession.getCommonParams());

        try {
            // Page data goes in last, so its keys replace device or common parameters of the same
            // name; placeholder values such as __lt__ are resolved by ParamParser first.
            Map<String, String> dataMap = ParamParser.parseParams(json.optString("data"));
            treeMap.putAll(dataMap);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        //sign中对数值为null的数据需要转换为""后，在组装参数，否则可能导致对应的value=null

        Set<String> keySet = treeMap.keySet();

        // Replacing a null value under an existing key is not a structural change, so iterating
        // over keySet while putting stays valid.
        for (String key : keySet) {
            if (treeMap.get(key) == null) {
                treeMap.put(key, "");
            }
        }

        // sign also writes ts into treeMap, so the timestamp is both signed and sent; the
        // signature is computed before the sign key itself is added.
        String sign = new SignBuilder().sign(treeMap, ts);
        treeMap.put("ts", ts);
        treeMap.put("sign", sign);
        int timeOut = json.optInt("timeOut", 0);
        // A positive timeOut from the page selects a client with that timeout; zero or absent uses
        // the default client.
        ApiService apiService = timeOut > 0 ? ApiFactory.createWithTimeout(ApiService.class, timeOut) : ApiFactory.create(ApiService.class);

        Observable<String> observable = null;
        Map<String, String> reqMap = new HashMap<>();
        // When encrypting, the whole signed map travels as one params field; otherwise each entry
        // is sent as its own field.
        if (finalNeedDecrypt) {
            reqMap.put("params", Encryptor.encrypt(treeMap));
        } else {
            reqMap = ParamUtils.copyParams(treeMap);
        }
        switch (method) {
            case 1:
                observable = apiService.get(url, reqMap);
                break;
            case 2:
                observable = apiService.post(url, reqMap);
                break;
        }
        Observer observer = new Observer() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (ParseUtils.isNotBlank(callbackFunctionName)) {
                    String contents = "javascript:" + callbackFunctionName + "()";
                    if (callback != null) {
                        // Posted to the main handler because the observer runs on an io thread.
                        MainHandlerHolder.getHandler().post(() -> callback.invoke(contents));
                    }
                }
            }

            @Override
            public void onNext(Object o) {
                String res = (String) o;
                if (finalNeedDecrypt) {
                    // With needDecrypt the response body is decrypted before being passed on,
                    // mirroring the encrypted request.
                    res = Encryptor.decrypt(res);
                }
                if (ParseUtils.isNotBlank(callbackFunctionName)) {
                    // res is inserted unquoted as the call's argument, so a JSON body becomes an
                    // object literal, e.g. cb({"code":0}).
                    String contents = "javascript:" + callbackFunctionName + "(" + res + ")";
                    if (callback != null) {
                        MainHandlerHolder.getHandler().post(() -> callback.invoke(contents));
                    }
                }
            }


        };
        // Both the request and the observer callbacks run on the io scheduler.
        observable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(observer);

    }
}
