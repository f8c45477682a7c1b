package com.pelraria.busniess.nativeh5.view.widget;

import android.app.Activity;

import com.pelraria.busniess.nativeh5.listener.WebClientListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Page client of the H5 screens: keeps the host activity (subclasses hand it to H5UrlInterceptor),
 * the WebView and the screen's listener.
 */
public class BaseWebViewClient extends WebViewClient {
    protected Activity activity;
    protected WebView webView;
    protected WebClientListener listener;

    public BaseWebViewClient(Activity activity, WebView webView, WebClientListener listener) {
        this.activity = activity;
        this.webView = webView;
        this.listener = listener;
    }
}
