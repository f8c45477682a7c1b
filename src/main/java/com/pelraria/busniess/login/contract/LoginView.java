package com.pelraria.busniess.login.contract;

/**
 * 短信登录页面回调（SmsLoginModel → LoginIdiomsActivity）
 */
public interface LoginView {

    /** 验证码已发送，type 为发送场景 */
    void onCodeSent(String type);

    /** 发送验证码或登录失败：服务端 code 与提示语 */
    void onError(String code, String msg);

    /** 登录成功 */
    void onSuccess(String msg);
}
