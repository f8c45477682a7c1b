package com.pelraria.business.app.account.bean;

import java.io.Serializable;

/**
 * OAuth access token of a third-party login: user id, token, refresh token and the absolute expiry
 * time in milliseconds.
 */
public class Oauth2AccessToken implements Serializable {
    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private long expiresTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    /**
     * Takes the lifetime in seconds, as the OAuth reply gives it, and stores when it ends.
     */
    public void setExpiresIn(String expiresIn) {
        try {
            setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
        } catch (NumberFormatException e) {
            setExpiresTime(0);
        }
    }
}
