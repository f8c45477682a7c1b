/*
 * Bridges a QQ login to one caller through a single shared instance. authenticate keeps a
 * LoginCallback and opens QQLoginActivity, and the result comes back later through notifySuccess
 * or notifyFailure. The listener field is the state these calls share, so authenticate has to run
 * before either notify method can reach anyone; until then both do nothing.
 */
package com.pelraria.busniess.login.auth;

import android.content.Context;
import android.content.Intent;

import com.pelraria.business.AppContext;
import com.pelraria.business.app.account.bean.LoginInfo;
import com.pelraria.business.app.account.bean.Oauth2AccessToken;
import com.pelraria.busniess.login.callback.LoginCallback;
import com.pelraria.busniess.login.util.ThirdPartyTokenStore;
import com.pelraria.busniess.login.view.activity.QQLoginActivity;

public class QqAuthManager {
    private static QqAuthManager instance;
    private Context context;
    private Oauth2AccessToken token;
    private LoginCallback listener;

    private QqAuthManager() {
        context = AppContext.getContext();
        // Loads whatever ThirdPartyTokenStore holds under platform 3, which it maps to the
        // com_qq_sdk_android preference file.
        token = ThirdPartyTokenStore.readToken(context, 3);
    }

    public static QqAuthManager getInstance() {
        if (instance == null) {
            synchronized (QqAuthManager.class) {
                if (instance == null) {
                    instance = new QqAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * Turns a result code into a failure callback whose first argument is 3. Code 1 gives
     * onFailure(3, -3, ""), code 2 gives onFailure(3, -2, ""), and any other code is ignored, as
     * is every code when no listener is set.
     */
    public void notifyFailure(int code) {
        switch (code) {
            case 1:
                if (listener == null) {
                    return;
                }
                listener.onFailure(3, -3, "");
                break;
            case 2:
                if (listener == null) {
                    return;
                }
                listener.onFailure(3, -2, "");
                break;
            default:
                break;
        }
    }

    /**
     * Stores the callback that notifySuccess and notifyFailure reach, then starts the QQ login
     * screen. A second call replaces the earlier callback.
     */
    public void authenticate(LoginCallback loginCallback) {
        this.listener = loginCallback;
        // Android requires NEW_TASK when an Activity is started from a context that is not itself
        // an Activity, as the stored context may be.
        context.startActivity(new Intent(context, QQLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Passes the login result straight to the last callback given to authenticate; without one the
     * result is dropped.
     */
    public void notifySuccess(LoginInfo loginInfo) {
        if (listener != null) {
            listener.onSuccess(loginInfo);
        }
    }

}
