/*
 * Connects JavaScript in a WebView to native Java objects. attach() exposes an inner interface to
 * JS as "JSToNative" and tags the user agent. registerObject() fills a name-to-object map that
 * postMessage() looks up when JS sends a JSON message whose "method" field reads "object.method".
 * The target method is found by reflection and must carry @JavascriptInterface on API 17+. It is
 * either called at once, with its return value sent back as JSON, or posted to the main thread
 * with a JsCallback whose complete() script runs in the page. attach() has to run before
 * executeJs() or notifyViewDidAppear(), since both use the stored WebView.
 */
package com.pelraria.busniess.nativeh5.dsbridge;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.busniess.ktccy.activity.MainActivity;
import com.pelraria.busniess.nativeh5.util.H5CacheUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SHBridgeHelper {
    private Context context;
    private WebView webView;
    /**
     * Bridge targets keyed by name. The empty key holds an object registered with a null or empty
     * name, which serves method names without a dot.
     */
    private Map<String, Object> objects;
    private InnerJavascriptInterface jsInterface;
    /**
     * Bound to the main looper. It carries scripts onto the UI thread and also runs async bridge
     * methods there.
     */
    private Handler handler;


    public SHBridgeHelper() {
        jsInterface = new InnerJavascriptInterface();
        objects = new HashMap<>();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs at once when already on the main thread, so ordering with the caller is kept; otherwise
     * it is queued on the main handler.
     */
    private void runOnUiThread(Runnable runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Default reply for every failure path in postMessage (code 2). Successful calls overwrite
     * code and message on this same object.
     */
    private JSONObject createUndefinedResult() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", 2);
            jsonObject.put("message", "method undefined");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonObject;
    }

    // Splits "object.method" into the registered object name and the method name
    private String[] splitMethodName(String name) {
        String objectName = "";
        // Splitting on the last dot lets object names contain dots: "a.b.show" gives {"a.b",
        // "show"}, while "show" gives {"", "show"}.
        int last = name.lastIndexOf('.');
        if (last != -1) {
            objectName = name.substring(0, last);
            name = name.substring(last + 1);
        }
        return new String[] {
                objectName,
                name
        };
    }

    /**
     * API 19+ uses evaluateJavascript with a no-op result callback. Older versions use loadUrl,
     * which is why callers pass scripts with the "javascript:" prefix.
     */
    private void evaluateScript(String jsString) {
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(jsString, value -> {
            });
        } else {
            webView.loadUrl(jsString);
        }
    }

    /**
     * In MainActivity with a cached URL, passes {referrerInfo, query:{avatar, coin}}, built from
     * the account session and the stored balance. Any exception while building it is swallowed;
     * otherwise viewDidAppear() is called with no argument.
     */
    public void notifyViewDidAppear() {
        if (context instanceof MainActivity && H5CacheUtils.getCachedUrl() != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("referrerInfo", H5CacheUtils.getCachedUrl());
                JSONObject query = new JSONObject();
                query.put("avatar", AccountSession.getInstance(context).getFigureUrl());
                query.put("coin", PreferenceUtil.getString("balance_coins", ""));
                result.put("query", query);
                executeJs("javascript:viewDidAppear(" + result.toString() + ")");
            } catch (Exception e) {
            }

            // Cleared even when building the payload threw, so the next appearance takes the
            // no-argument branch.
            H5CacheUtils.setCachedUrl(null);

        } else {
            executeJs("javascript:viewDidAppear()");
        }
    }

    public void attach(WebView webView, Context context) {
        this.webView = webView;
        this.context = context;
        this.webView.addJavascriptInterface(jsInterface, "JSToNative");
        WebSettings settings = this.webView.getSettings();
        String ua = settings.getUserAgentString();
        ua += " _SHBridge_android";
        settings.setUserAgentString(ua);
    }

    /**
     * A null name maps to the empty key, a null object is ignored, and registering an existing
     * name replaces the earlier object.
     */
    public void registerObject(Object object, String name) {
        if (name == null) {
            name = "";
        }
        if (object != null) {
            objects.put(name, object);
        }
    }

    public void executeJs(String js) {
        runOnUiThread(() -> evaluateScript(js));
    }

    public void runScript(String js) {
        executeJs(js);
    }

    public void release() {

    }

    private class InnerJavascriptInterface {
        @Keep
        @JavascriptInterface
        public String postMessage(final String message) {
            // Starts as the "method undefined" reply, so every early return reports code 2.
            JSONObject resultJson = createUndefinedResult();

            try {
                final JSONObject json = new JSONObject(message);
                // A missing "method" gives an empty string; it resolves to object "" and method
                // "", and getMethod then fails, giving the code 2 reply.
                String qualifiedName = json.optString("method");
                String[] nameParts = splitMethodName(qualifiedName.trim());
                String   methodName = nameParts[1];
                final Object object = objects.get(nameParts[0]);
                if(object == null){
                    return resultJson.toString();
                }
                Method method = null;
                Class<?> cls = object.getClass();
                boolean async = false;
                // Methods taking a callback are invoked asynchronously on the main thread
                try {
                    // The (JSONObject, JsCallback) overload is preferred, and the
                    // single-JSONObject overload is tried only if it is absent. getMethod finds
                    // public methods only, inherited ones included.
                    method = cls.getMethod(methodName, JSONObject.class, JsCallback.class);
                    async = true;
                } catch (Exception e) {
                    try {
                        method = cls.getMethod(methodName, JSONObject.class);
                    } catch (Exception ex) {

                    }
                }
                if (method == null) {
                    return resultJson.toString();
                }

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (method.getAnnotation(JavascriptInterface.class) == null) {
                        return resultJson.toString();
                    }
                }
                method.setAccessible(true);
                // Any exception in here, from a missing callback or from the invoked method, is
                // logged, and control falls through to the code 2 reply.
                try {
                    if (!async) {
                        // The sync path runs on the thread that called postMessage, and the return
                        // value becomes "data".
                        final Object result = method.invoke(object, json);
                        resultJson.put("code", 1);
                        resultJson.put("message", "success");
                        resultJson.put("data", result);
                        return resultJson.toString();
                    } else {
                        // Fails when the message carries no callback
                        json.getString("callback");
                        final Method asyncMethod = method;
                        // On the async path the reply only confirms dispatch. The real result
                        // reaches JS when the target calls complete(js), which runs through
                        // executeJs, and errors thrown by the target are only logged.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    asyncMethod.invoke(object, json, new JsCallback() {
                                        @Override
                                        public void complete(String js) {
                                            SHBridgeHelper.this.executeJs(js);
                                        }
                                    });
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        });
                        resultJson.put("code", 1);
                        resultJson.put("message", "success");
                        return resultJson.toString();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } catch (JSONException e) {

                ThrowableExtension.printStackTrace(e);
            }

            return resultJson.toString();
        }
    }
}
