/*
 * Receives a WebView's page events: start, finish, load error with code and failing URL, and
 * whether to override a URL load.
 */
package com.pelraria.busniess.nativeh5.listener;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;

public interface PageLoadListener {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    boolean shouldOverrideUrlLoading(WebView view, String url);
}
