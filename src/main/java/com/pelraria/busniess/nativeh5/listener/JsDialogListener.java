/*
 * Hands a page's JavaScript alert and confirm dialogs, each with the JsResult to answer, and its
 * load progress to a listener.
 */
package com.pelraria.busniess.nativeh5.listener;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebView;

public interface JsDialogListener {
    boolean onJsAlert(WebView webView, String url, String message, JsResult result);

    boolean onJsConfirm(WebView webView, String url, String message, JsResult result);

    void onProgress(WebView webView, int newProgress);
}
