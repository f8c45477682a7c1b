/*
 * Resends the stored login through TokenLoginModel, using the saved login token, the current
 * platform and the caller's onlyMark. Nothing is sent when no LoginInfo is saved or its platform
 * is 0.
 */
package com.pelraria.busniess.login.helper;

import android.content.Context;

import com.pelraria.business.app.account.bean.LoginInfo;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.busniess.login.model.TokenLoginModel;

public class LoginSessionSync {
    public static void sendLoginInfo(Context context, String onlyMark) {
        AccountSession accountSession = AccountSession.getInstance(context);
        LoginInfo loginInfo = accountSession.getLoginInfo();
        if (loginInfo == null) {
            return;
        }
        int platform = loginInfo.getPlatform();
        String loginToken = accountSession.getLoginToken();
        if (platform != 0) {
            // The platform checked comes from LoginInfo, but the one sent is getCurPlatform, so
            // the two can differ.
            new TokenLoginModel().login(loginToken, accountSession.getCurPlatform(), onlyMark);
        }
    }
}
