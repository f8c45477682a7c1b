/*
 * Builds the app's endpoint strings from string resources into public static fields that other
 * code reads after init. init always fills every field with production values first, then in debug
 * overwrites every one of them with test values, so both loaders must assign the same set of
 * fields. Each helper prefixes a resource value with a scheme, reusing one shared buffer that is
 * cleared before each build.
 */
package com.pelraria.business.app.config;

import android.content.Context;
import android.content.res.Resources;

import com.pelraria.business.R;

/**
 * 所有Url配置入口
 * <p>
 */
public class UrlConfig {

    /**
     * All fields stay null until init runs.
     */
    public static String hostUrl;
    public static String loginUrl;
    public static String upVersionUrl;
    public static String pollingUrl;
    public static String friendUrl;
    public static String pushTokenUrl;
    public static String messageUrl;
    public static String exchangeSecondParams;
    public static String paySecondParams;
    public static String h5Host;

    public static String historyPositionUrl;
    public static String advPositionUrl;
    public static String emptyUrl;
    public static String strategyH5Url;

    public static String alarmHost;
    public static String payHost;

    /**
     * Reused by the three helpers; toString copies the contents, so each returned string is
     * independent of later reuse.
     */
    private static StringBuffer urlBuffer = new StringBuffer();

    public static void init(Context context, boolean isDebug){
        Resources res = context.getResources();

        loadProdUrls(res);

        if (isDebug){
            loadTestUrls(res);
        }
    }

    // 加载配置线上产品的 url
    private static void loadProdUrls(Resources res){
        exchangeSecondParams = res.getString(R.string.h5_exchange_second_params);
        paySecondParams = res.getString(R.string.h5_pay_second_params);
        h5Host = prodUrl(res.getString(R.string.h5_host));
        strategyH5Url = res.getString(R.string.strategies_to_make_money_h5_url);
        loginUrl = prodUrl(res.getString(R.string.login_url));
        hostUrl = prodUrl(res.getString(R.string.gethost_url));
        upVersionUrl = prodUrl(res.getString(R.string.type_up_version_url));
        pollingUrl = prodUrl(res.getString(R.string.polling_url));
        pushTokenUrl = prodUrl(res.getString(R.string.push_token_url));
        historyPositionUrl = prodUrl(res.getString(R.string.history_position_url));
        advPositionUrl = prodUrl(res.getString(R.string.adv_position_url));
        emptyUrl = prodUrl("");
        friendUrl = prodUrl(res.getString(R.string.friend_url));
        messageUrl = prodUrl(res.getString(R.string.url_message));
        alarmHost = prodUrl(res.getString(R.string.alarm_host));
        payHost = prodUrl(res.getString(R.string.host_pay));
    }

    // 加载配置测试产品的 url
    private static void loadTestUrls(Resources res){
        exchangeSecondParams = res.getString(R.string.test_h5_exchange_second_params);
        paySecondParams = res.getString(R.string.test_h5_pay_second_params);
        // h5Host only switches to plain http and gets no test- prefix.
        h5Host = httpUrl(res.getString(R.string.h5_host));
        strategyH5Url = res.getString(R.string.strategies_to_make_money_h5_url_test);
        loginUrl = testUrl(res.getString(R.string.login_url));
        hostUrl = testUrl(res.getString(R.string.gethost_url));
        upVersionUrl = testUrl(res.getString(R.string.type_up_version_url));
        pollingUrl = testUrl(res.getString(R.string.polling_url));
        pushTokenUrl = testUrl(res.getString(R.string.push_token_url));
        historyPositionUrl = testUrl(res.getString(R.string.history_position_url));
        advPositionUrl = testUrl(res.getString(R.string.test_adv_position_url));
        emptyUrl = testUrl("");
        friendUrl = testUrl(res.getString(R.string.friend_url));
        messageUrl = testUrl(res.getString(R.string.url_message));
        alarmHost = testUrl(res.getString(R.string.alarm_host));
        payHost = testUrl(res.getString(R.string.host_pay));
    }

    private static String testUrl(String url){
        urlBuffer.delete(0, urlBuffer.length());
        urlBuffer.append("http://test-").append(url);
        return urlBuffer.toString();
    }

    private static String prodUrl(String url){
        urlBuffer.delete(0, urlBuffer.length());
        urlBuffer.append("https://").append(url);
        return urlBuffer.toString();
    }

    private static String httpUrl(String url){
        urlBuffer.delete(0, urlBuffer.length());
        urlBuffer.append("http://").append(url);
        return urlBuffer.toString();
    }
}
