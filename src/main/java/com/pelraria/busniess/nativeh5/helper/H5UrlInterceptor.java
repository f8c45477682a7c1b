/*
 * Decides whether a URL the web view is about to open is a payment link the app handles itself.
 * Alipay and WeChat app schemes are opened with an ACTION_VIEW intent, and WeChat's tenpay web
 * page is reloaded with a Referer header. In each handled case VipStatusManager is told a refresh
 * is pending. Returning true means the URL was taken over; false lets the web view load it
 * normally.
 */
package com.pelraria.busniess.nativeh5.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelraria.business.AppContext;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.common.toast.ToastUtils;
import com.pelraria.business.share.WeChatManager;
import com.pelraria.busniess.login.helper.VipStatusManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tencent.smtt.sdk.WebView;
import com.xiaoxian.guardian.everyday.R;

import java.util.HashMap;
import java.util.Map;

public class H5UrlInterceptor {

    public static boolean handleUrl(final WebView webView, String url, final String referer, Activity
             activity) {
        try {
            // If no app can open the scheme, startActivity throws and a toast is shown, yet the
            // URL still counts as handled and the refresh is still flagged.
            if (url.startsWith("alipays://platformapi/startApp?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.show(R.string.e1);
                }
                VipStatusManager.getInstance().setRefreshPending(true);
                return true;
            } else if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));

                    activity.startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.show(R.string.e3);
                }
                VipStatusManager.getInstance().setRefreshPending(true);
                return true;
            } else if (url.startsWith("https://wx.tenpay.com")) {
                // The tenpay page is reloaded only when WeChat is installed; otherwise a toast is
                // shown and false is returned, so the web view loads the URL itself.
                if (WeChatManager.getInstance(AppContext.getContext()).isWeChatInstalled()) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    // A blank referer falls back to a fixed default Referer value.
                    if (ParseUtils.isBlank(referer)) {
                        extraHeaders.put("Referer", "https://h5.example/");
                    } else {
                        extraHeaders.put("Referer", referer);
                    }
                    webView.loadUrl(url, extraHeaders);
                    VipStatusManager.getInstance().setRefreshPending(true);
                    return true;
                } else {
                    ToastUtils.show(R.string.e3);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a null url, ends in false.
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }
}
