/*
 * Starts a WeChat authorization and routes its outcome to a caller's LoginCallback through one
 * shared instance. authenticate stores the callback and sends a SendAuth request through the
 * IWXAPI taken from WeChatManager. Results return through notifyFailure, or through reloadToken,
 * which rereads the platform 2 token from ThirdPartyTokenStore and hands it, with the stored
 * callback, to WeChatLoginModel.
 */
package com.pelraria.busniess.login.auth;

import android.content.Context;

import com.pelraria.business.AppContext;
import com.pelraria.business.app.account.bean.Oauth2AccessToken;
import com.pelraria.business.share.WeChatManager;
import com.pelraria.busniess.login.callback.LoginCallback;
import com.pelraria.busniess.login.model.WeChatLoginModel;
import com.pelraria.busniess.login.util.ThirdPartyTokenStore;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WeChatAuthManager {
    private static WeChatAuthManager instance;
    private Context context;
    private IWXAPI wxApi;
    private Oauth2AccessToken token;
    private LoginCallback listener;

    private WeChatAuthManager() {
        context = AppContext.getContext();
        token = ThirdPartyTokenStore.readToken(context, 2);
        // The IWXAPI is fetched once here and reused for every authenticate call.
        wxApi = WeChatManager.getInstance(context).getApi();
    }

    public static WeChatAuthManager getInstance() {
        if (instance == null) {
            synchronized (WeChatAuthManager.class) {
                if (instance == null) {
                    instance = new WeChatAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the same mapping as the QQ manager, but with first argument 2. Code 1 gives
     * onFailure(2, -3, ""), code 2 gives onFailure(2, -2, ""), and other codes do nothing.
     */
    public void notifyFailure(int code) {
        switch (code) {
            case 1:
                if (listener == null) {
                    return;
                }
                listener.onFailure(2, -3, "");
                break;
            case 2:
                if (listener == null) {
                    return;
                }
                listener.onFailure(2, -2, "");
                break;
            default:
                break;
        }
    }

    public void authenticate(LoginCallback loginCallback) {
        this.listener = loginCallback;
        final SendAuth.Req req = new SendAuth.Req();
        // The scope and state strings travel with the request, and WeChat echoes state back in its
        // auth response.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_walk";
        wxApi.sendReq(req);
    }

    /**
     * Rereads the token instead of using the one cached at construction, so a token saved after
     * this manager was created is the one sent. The listener passed on is null if authenticate was
     * never called.
     */
    public void reloadToken() {
        token = ThirdPartyTokenStore.readToken(context, 2);
        new WeChatLoginModel().login(token, listener);
    }

}
