/*
 * Reports a sign-in's session, or the failing platform with code and message.
 */
package com.pelraria.busniess.login.callback;

import com.pelraria.business.app.account.bean.LoginInfo;

/**
 * 第三方授权登录结果回调
 */
public interface LoginCallback {

    void onSuccess(LoginInfo loginInfo);

    void onFailure(int platform, int code, String msg);
}
