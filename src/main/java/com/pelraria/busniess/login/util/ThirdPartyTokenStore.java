/*
 * Reads and writes a third-party OAuth token in SharedPreferences, with one preference file per
 * platform number. 2 and 3 each pick their own file and every other value falls back to a third,
 * so readToken and saveToken must be given the same number to meet. Both use the fixed keys uid,
 * access_token, refresh_token and expires_in.
 */
package com.pelraria.busniess.login.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelraria.business.app.account.bean.Oauth2AccessToken;

public class ThirdPartyTokenStore {

    public static Oauth2AccessToken readToken(Context context, int platform) {
        if (context == null) {
            // A null context gives null. A missing file or key still gives a non-null token of
            // empty strings with expiry 0, so an unsaved platform is not reported as null.
            return null;
        }
        String name;
        switch (platform) {
            case 2:
                name = "com_wx_sdk_android";
                break;
            case 3:
                name = "com_qq_sdk_android";
                break;
            default:
                name = "com_weibo_sdk_android";
                break;
        }

        Oauth2AccessToken token = new Oauth2AccessToken();

        SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        token.setUid(pref.getString("uid", ""));
        token.setToken(pref.getString("access_token", ""));
        token.setRefreshToken(pref.getString("refresh_token", ""));
        token.setExpiresTime(pref.getLong("expires_in", 0));

        return token;
    }

    public static void saveToken(Context context, int platform, Oauth2AccessToken token) {
        // A null context or token writes nothing. commit writes synchronously and returns only
        // once the write has finished.
        if (context == null || token == null) {
            return;
        }

        String name;
        switch (platform) {
            case 2:
                name = "com_wx_sdk_android";
                break;
            case 3:
                name = "com_qq_sdk_android";
                break;
            default:
                name = "com_weibo_sdk_android";
                break;
        }
        SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("uid", token.getUid());
        editor.putString("access_token", token.getToken());
        editor.putString("refresh_token", token.getRefreshToken());
        editor.putLong("expires_in", token.getExpiresTime());
        editor.commit();
    }

}
