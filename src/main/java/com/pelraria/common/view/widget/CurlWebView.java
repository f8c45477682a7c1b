/*
 * WebView subclass that exposes its WebSettings through setters on the view itself and reports
 * scroll changes to one optional listener. The settings object is fetched once in the constructor,
 * and each setter writes straight to it. A few setters skip the call on older API levels or catch
 * exceptions from it. onScrollChanged forwards each scroll after the base class has handled it.
 */
package com.pelraria.common.view.widget;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CurlWebView extends WebView {

    /**
     * Cached from getSettings at construction; every setter in the class goes through it.
     */
    private WebSettings settings;

    public CurlWebView(Context context) {
        super(context);
        settings = getSettings();
    }

    private void setAllowContentAccess(boolean allow) {
        settings.setAllowContentAccess(allow);
    }

    private void setPluginState(WebSettings.PluginState state) {
        settings.setPluginState(state);
    }

    public void setAllowFileAccess(boolean allow) {
        settings.setAllowFileAccess(allow);
    }

    public void setAppCachePath(String appCachePath) {
        settings.setAppCachePath(appCachePath);
    }

    public void setAppCacheEnabled(boolean appCacheEnabled) {
        settings.setAppCacheEnabled(appCacheEnabled);
    }

    public void setAppCacheMaxSize(long appCacheMaxSize) {
        settings.setAppCacheMaxSize(appCacheMaxSize);
    }

    /**
     * 一些建议:
     * <p>
     * LOAD_NO_CACHE:不使用缓存，只从网络获取数据.
     * LOAD_DEFAULT:根据cache-control决定是否从网络上取数据。
     * LOAD_CACHE_ONLY:不使用网络，只读取本地缓存数据
     * LOAD_CACHE_ELSE_NETWORK:只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
     */
    public void setCacheMode(int cacheMode) {
        settings.setCacheMode(cacheMode);
    }

    public void setDatabaseEnabled(boolean databaseEnabled) {
        settings.setDatabaseEnabled(databaseEnabled);
    }

    public void setDomStorageEnabled(boolean domStorageEnabled) {
        settings.setDomStorageEnabled(domStorageEnabled);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean
                                                                 javaScriptCanOpenWindowsAutomatically) {
        settings.setJavaScriptCanOpenWindowsAutomatically(javaScriptCanOpenWindowsAutomatically);
    }

    public void setJavaScriptEnabled(boolean flag) {
        // Any exception from this call is logged rather than thrown to the caller.
        try {
            settings.setJavaScriptEnabled(flag);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public void setRenderPriority(WebSettings.RenderPriority priority) {
        settings.setRenderPriority(priority);
    }

    public void setTextSize(WebSettings.TextSize textSize) {
        settings.setTextSize(textSize);
    }

    public void setEnableSmoothTransition(boolean enable) {
        // Below Honeycomb the call is skipped, so the value is silently ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setEnableSmoothTransition(enable);
        }
    }

    public void setTextZoom(int textZoom) {
        // API 14 is Ice Cream Sandwich; on older devices the zoom is not applied.
        if (Build.VERSION.SDK_INT >= 14) {
            settings.setTextZoom(textZoom);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class runs first, and with no listener set, scrolls are not reported.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    /**
     * Only one listener is held; each setOnScrollChangedCallback call replaces it, and passing
     * null stops the callbacks.
     */
    private OnScrollChangedListener scrollListener;

    public interface OnScrollChangedListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    public void setOnScrollChangedCallback(OnScrollChangedListener onScrollChangedCallback) {
        scrollListener = onScrollChangedCallback;
    }
}
