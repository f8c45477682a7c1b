/*
 * Runs the QQ login flow in a short-lived activity. onCreate starts Tencent login, and the result
 * comes back through onActivityResult into loginListener. That listener stores the token and
 * requests the user profile, and userInfoListener turns the profile into a LoginInfo. Every
 * outcome is reported through QqAuthManager and each final path finishes the activity, so callers
 * wait on QqAuthManager rather than on an activity result.
 */
package com.pelraria.busniess.login.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.app.account.bean.LoginInfo;
import com.pelraria.business.app.account.bean.Oauth2AccessToken;
import com.pelraria.business.common.toast.ToastUtils;
import com.pelraria.business.share.TencentManager;
import com.pelraria.busniess.login.auth.QqAuthManager;
import com.pelraria.busniess.login.util.ThirdPartyTokenStore;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLoginActivity extends Activity {

    Tencent tencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tencent = TencentManager.getInstance(this).getTencent();
        // Login starts as soon as the activity is created, with scope "all"; the SDK's answer
        // reaches loginListener through onActivityResult.
        tencent.login(this, "all", loginListener);
    }

    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void handleJson(JSONObject response) {
            try {
                // A missing openid, expires_in or access_token makes the getter throw, which ends
                // in failure event 2.
                String openId = response.getString("openid");
                long expiresIn = response.getLong("expires_in");
                String accessToken = response.getString("access_token");

                Oauth2AccessToken token = new Oauth2AccessToken();
                token.setExpiresIn(expiresIn + "");
                token.setToken(accessToken);
                token.setUid(openId);

                // The token is saved under key 3 before the profile request so userInfoListener
                // can read it back. It is also set on the Tencent instance so the QQToken given to
                // UserInfo carries it.
                ThirdPartyTokenStore.saveToken(QQLoginActivity.this, 3, token);
                tencent.setAccessToken(accessToken, expiresIn + "");
                tencent.setOpenId(openId);
                UserInfo userInfo = new UserInfo(QQLoginActivity.this, tencent.getQQToken());
                userInfo.getUserInfo(userInfoListener);

                ToastUtils.show("正在获取授权信息");

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                finish();
                notifyFailure(2);
            }
        }
    };

    IUiListener userInfoListener = new BaseUiListener() {
        @Override
        protected void handleJson(JSONObject response) {
            try {
                String figureurl = response.getString("figureurl_qq_2");
                String nickname = response.getString("nickname");
                String genderRes = response.getString("gender");
                int sex = 0;//未知
                // Gender text maps 男 to 1 and 女 to 2; any other value keeps 0.
                if (genderRes.equals("男")) {
                    sex = 1;
                } else if (genderRes.equals("女")) {
                    sex = 2;
                }
                Oauth2AccessToken token = ThirdPartyTokenStore.readToken(QQLoginActivity.this, 3);
                LoginInfo loginInfo = new LoginInfo(3, token, sex, nickname, "", figureurl);
                // The unionid is filled with the open id read from this same LoginInfo.
                loginInfo.setUnionid(loginInfo.getOpenId());
                notifySuccess(loginInfo);
                finish();

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                finish();
                notifyFailure(2);
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the SDK's activity result so the login response reaches loginListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }

    /**
     * Cancel reports event 1. An SDK error, a null result or an empty JSON object reports event 2,
     * each after finishing the activity. Non-empty JSON goes to handleJson, which does nothing
     * unless overridden.
     */
    class BaseUiListener implements IUiListener {
        @Override
        public void onCancel() {
            finish();
            notifyFailure(1);

        }

        @Override
        public void onComplete(Object result) {
            if (result != null) {
                JSONObject response = (JSONObject) result;
                if (response.length() == 0) {
                    finish();
                    notifyFailure(2);
                    return;
                }
                handleJson(response);
            } else {
                finish();
                notifyFailure(2);
            }
        }

        @Override
        public void onError(UiError error) {
            finish();
            notifyFailure(2);
        }

        protected void handleJson(JSONObject response) {

        }

    }

    private void notifyFailure(int event) {
        QqAuthManager.getInstance().notifyFailure(event);
    }

    private void notifySuccess(LoginInfo loginInfo) {
        QqAuthManager.getInstance().notifySuccess(loginInfo);
    }

}
