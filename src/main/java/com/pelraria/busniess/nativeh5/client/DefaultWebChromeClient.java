/*
 * Default hooks for page load progress and JavaScript alert and confirm dialogs; each does
 * nothing, and both dialog hooks return false, so neither dialog is handled here.
 */
package com.pelraria.busniess.nativeh5.client;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebView;

public class DefaultWebChromeClient {
    public void onProgress(WebView webView, int newProgress) {
    }

    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        return false;
    }
}
