/*
 * All four public calls funnel into send. It merges the parameters, builds a form body, picks a
 * client and enqueues the call. The outcome then goes from OkHttp's callback thread to deliver,
 * which posts it to the main handler. Failures arrive as text: the exception message for a
 * malformed URL or a network error, and "HTTP <code>" for a non-2xx reply. With a null callback
 * the request still goes out, but nothing is reported.
 */
package com.pelraria.business.http;

import android.os.Handler;
import android.os.Looper;

import com.pelraria.business.AppContext;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.business.app.device.UserSession;
import com.pelraria.business.util.ParamUtils;
import com.pelraria.lib.http.HttpManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts form requests to the app's server. Every request carries the common device parameters, the app
 * version "appver" and the login token "lt"; values the caller put win. Replies come back on the main thread: the raw
 * body for callers that decode it themselves, the decoded body from request(url) and
 * requestWithParams.
 */
public class HttpClient {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(String url, Map<String, String> params, RequestCallback callback) {
        send(url, params, 0, false, callback);
    }

    /**
     * Same as post, with its own timeout in seconds.
     */
    public static void post(String url, Map<String, String> params, int timeoutSeconds, RequestCallback callback) {
        send(url, params, timeoutSeconds, false, callback);
    }

    public static void request(String url, RequestCallback callback) {
        send(url, null, 0, true, callback);
    }

    public static void requestWithParams(String url, Map<String, String> params, RequestCallback callback) {
        send(url, params, 0, true, callback);
    }

    private static void send(String url, Map<String, String> params, int timeoutSeconds, final boolean decode,
                             final RequestCallback callback) {
        // Starting from a copy keeps the map from UserSession unmodified. lt and appver then
        // replace any same-named common entry.
        Map<String, String> all = new HashMap<>(UserSession.getCommonParams());
        all.put("lt", AccountSession.getInstance(AppContext.getContext()).getLoginToken());
        all.put("appver", UserSession.getAppVersion());
        if (params != null) {
            all.putAll(params);
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            // Pairs with a null key or value are skipped rather than handed to
            // FormBody.Builder.add. For example, a null login token sends no lt field at all.
            if (entry.getKey() != null && entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        OkHttpClient client = HttpManager.getInstance();
        // Zero or a negative value keeps the shared client's timeouts. A positive value builds a
        // one-off copy, e.g. 30 sets both connect and read to 30 seconds.
        if (timeoutSeconds > 0) {
            client = client.newBuilder().connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS).build();
        }
        Request request;
        try {
            request = new Request.Builder().url(url).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            deliver(callback, false, String.valueOf(e.getMessage()));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, false, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the body. Non-2xx replies read it too, and their text
                // is then dropped.
                String body = response.body() != null ? response.body().string() : "";
                if (!response.isSuccessful()) {
                    deliver(callback, false, "HTTP " + response.code());
                } else {
                    deliver(callback, true, decode ? ParamUtils.encrypt(body) : body);
                }
            }
        });
    }

    private static void deliver(final RequestCallback callback, final boolean success, final String result) {
        if (callback == null) {
            return;
        }
        // This is posted even when already on the main thread, so the callback always runs later
        // and never inside the caller's own call.
        mainHandler.post(() -> {
            if (success) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(result);
            }
        });
    }
}
