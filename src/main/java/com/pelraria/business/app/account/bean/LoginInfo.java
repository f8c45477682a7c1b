/*
 * Mutable data holder for one login. The full constructor fills the platform, token, sex,
 * nickname, account and avatar URL, while the registration date and unionid can only be set
 * through setters. The third-party id is not stored on its own: getOpenId reads it from the held
 * token.
 */
package com.pelraria.business.app.account.bean;

import java.io.Serializable;

/**
 * One platform's login entry of an account (stored inside AccountInfo with Gson).
 */
public class LoginInfo implements Serializable {
    private int platform;
    private Oauth2AccessToken oauthToken;
    private int sex;
    private String nickname;
    private String account;
    private String figureurl;
    private String regDate;
    private String unionid;

    /**
     * The no-argument constructor leaves every field at 0 or null, which is the state Gson starts
     * from when it rebuilds an entry.
     */
    public LoginInfo() {
    }

    public LoginInfo(int platform, Oauth2AccessToken oauthToken, int sex, String nickname, String account, String figureurl) {
        this.platform = platform;
        this.oauthToken = oauthToken;
        this.sex = sex;
        this.nickname = nickname;
        this.account = account;
        this.figureurl = figureurl;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setOauthToken(Oauth2AccessToken oauthToken) {
        this.oauthToken = oauthToken;
    }

    /**
     * The third-party user id from the OAuth token, "" without one.
     */
    public String getOpenId() {
        // A token whose uid was never set also gives "", because Oauth2AccessToken starts uid as
        // "".
        return oauthToken != null ? oauthToken.getUid() : "";
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getFigureurl() {
        return figureurl;
    }

    public void setFigureurl(String figureurl) {
        this.figureurl = figureurl;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
