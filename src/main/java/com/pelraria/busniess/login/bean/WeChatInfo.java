/*
 * Holds the fields read from a WeChat user-info reply: nickname, avatar URL, union id and the sex
 * code.
 */
package com.pelraria.busniess.login.bean;

/**
 * 微信 sns/userinfo 返回的用户信息
 */
public class WeChatInfo {
    private String nickname;
    private String headimgurl;
    private String unionid;
    private int sex;

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }

    public int getSex() {
        return sex;
    }
}
