/*
 * Re-authenticates in the background with a stored login token. login posts the token plus invite,
 * source and common params, saves the returned account with the statistic flag set, and logs the
 * session out when the server rejects the token. Nothing is returned to a caller: outcomes show
 * only as session changes or a dispatched app action.
 */
package com.pelraria.busniess.login.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelraria.business.AppContext;
import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.business.app.event.AppActionManager;
import com.pelraria.business.app.device.UserSession;
import com.pelraria.business.http.HttpClient;
import com.pelraria.business.http.RequestCallback;
import com.pelraria.business.util.ParamUtils;
import com.pelraria.busniess.login.bean.LoginResponseInfo;
import com.pelraria.lib.common.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * token登录的模型类
 */
public class TokenLoginModel extends BaseLoginModel {

    private Context context;

    public TokenLoginModel() {
        // Takes its context from AppContext instead of a parameter, so the model can be built with
        // no arguments.
        context = AppContext.getContext();
    }

    private void onLoginResult(LoginResponseInfo response, int loginType) {
        LoginResponseInfo.DataBean data = response.getData();
        if (data == null) {
            return;
        }
        saveLogin(context, response, loginType, true);
    }

    public void login(final String loginToken, final int type, final String onlyMark) {
        Map<String, String> param = new HashMap<>();
        param.put("lt", loginToken);
        param.put("only_mark", onlyMark);
        param.put("invitecode", UserSession.getInviteCode());
        param.put("from", UserSession.getFromSource());
        param.putAll(getCommonParams());
        HttpClient.post(ServerUrls.loginWithTokenUrl, param, 5, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                if (TextUtils.isEmpty(response)) return;
                String decryptResult = ParamUtils.encrypt(response);
                LoginResponseInfo responseInfo = JsonUtils.fromJson(decryptResult, LoginResponseInfo.class);
                if (responseInfo == null) return;
                String code = responseInfo.getCode();
                // Code "0" saves the account with the given type and request type 3. Code "100"
                // leaves the session as it is. Any other code, for example "1", calls logout.
                // Empty or unparseable bodies change nothing.
                if ("0".equals(code)) {
                    onLoginResult(responseInfo, type);
                }else if (!"100".equals(code)){
                    AccountSession.getInstance(context).logout();
                }
            }

            @Override
            public void onFailure(String cause) {
                AppActionManager.getInstance().dispatch(35);
            }
        });
    }
}
