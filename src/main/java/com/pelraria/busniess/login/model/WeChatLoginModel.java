/*
 * Fetches the WeChat user profile for an OAuth token and turns it into a LoginInfo for the
 * caller's LoginCallback. login stores the token and listener and queues the HTTP call on a
 * ThreadUtils worker. The Rx chain runs and delivers on the io scheduler. parseUserInfo then
 * builds the result, and every listener call is posted to the main-thread handler. Unlike the
 * other models it does not extend BaseLoginModel and saves no account itself.
 */
package com.pelraria.busniess.login.model;

import com.pelraria.business.app.account.bean.LoginInfo;
import com.pelraria.business.app.account.bean.Oauth2AccessToken;
import com.pelraria.business.http.ApiFactory;
import com.pelraria.business.http.ApiService;
import com.pelraria.busniess.login.bean.WeChatInfo;
import com.pelraria.busniess.login.callback.LoginCallback;
import com.pelraria.lib.common.utils.JsonUtils;
import com.pelraria.lib.common.utils.MainHandlerHolder;
import com.pelraria.lib.common.utils.StringUtils;
import com.pelraria.lib.common.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 微信登录逻辑
 */
public class WeChatLoginModel {

    private Oauth2AccessToken accessToken;
    private LoginCallback listener;

    public void login(Oauth2AccessToken token, LoginCallback listener) {
        accessToken = token;
        this.listener = listener;

        ThreadUtils.execute(() -> {
            Map<String, String> param = new HashMap<>();
            param.put("access_token", accessToken.getToken());
            param.put("openid", accessToken.getUid());
            ApiFactory.create(ApiService.class).getWeChatUserInfo("https://api.weixin.qq.com/sns/userinfo", param)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (WeChatLoginModel.this.listener != null) {
                                MainHandlerHolder.getHandler().post(() -> WeChatLoginModel.this.listener.onFailure(2, -2, ""));
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            // The emitted item is cast to String, so the service must emit the raw
                            // JSON body. onCompleted does nothing.
                            parseUserInfo((String) o, token);
                        }
                    });
        });
    }

    private void parseUserInfo(String response, Oauth2AccessToken token) {

        WeChatInfo userInfo = JsonUtils.fromJson(response, WeChatInfo.class);
        // An unparseable profile returns without calling the listener, so neither success nor
        // failure is reported.
        if (userInfo == null) {
            return;
        }
        String nickname = StringUtils.processNickname(userInfo.getNickname());
        String figureurl = userInfo.getHeadimgurl();
        String unionId = userInfo.getUnionid();
        int sex = userInfo.getSex();

        LoginInfo loginInfo = new LoginInfo();
        // The result is tagged with platform 2, whereas QQLoginActivity builds its LoginInfo with
        // 3.
        loginInfo.setPlatform(2);
        loginInfo.setOauthToken(token);
        loginInfo.setSex(sex);
        loginInfo.setNickname(nickname);
        loginInfo.setFigureurl(figureurl);
        loginInfo.setUnionid(unionId);
        if (listener != null) {
            MainHandlerHolder.getHandler().post(() -> listener.onSuccess(loginInfo));
        }
    }

}
