package com.xiaoxian.guardian.everyday.h5;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The host's web engine under Robolectric (robolectric.properties): an http(s) page is fetched as the system
 * WebView would fetch it, and its load (started, progress, title, finished) or its error is reported to the
 * clients. Scripts do not run: a page's bridge messages are posted by the tests or the runner's "bridge" command.
 */
@Implements(WebView.class)
public class PageEngineShadow extends ShadowWebView {
    @RealObject private WebView real;
    private String title;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        if (url == null || !url.startsWith("http")) return;
        new Thread(() -> {
            String page;
            try {
                URLConnection c = new URL(url).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                try (InputStream in = c.getInputStream()) {
                    page = new String(in.readAllBytes(), UTF_8);
                }
            } catch (Exception e) {
                page = null;
            }
            String html = page;
            new Handler(Looper.getMainLooper()).post(() -> loaded(url, html));
        }, "page-load").start();
    }

    private void loaded(String url, String page) {
        if (page == null) {
            if (getWebViewClient() != null) getWebViewClient().onReceivedError(real, -2, "net::ERR_FAILED", url);
            return;
        }
        Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(page);
        title = m.find() ? m.group(1) : url;
        if (getWebViewClient() != null) getWebViewClient().onPageStarted(real, url, null);
        if (getWebChromeClient() != null) getWebChromeClient().onProgressChanged(real, 10);
        if (getWebChromeClient() != null) getWebChromeClient().onProgressChanged(real, 100);
        if (getWebViewClient() != null) getWebViewClient().onPageFinished(real, url);
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title;
    }
}
