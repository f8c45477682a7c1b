// Stand-in for the QQ SDK's QQToken (com.tencent.connect.auth): the app id, token and openid of a sign-in.
package com.tencent.connect.auth;

public class QQToken {
    final String appId;
    String accessToken;
    String expiresIn;
    String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
