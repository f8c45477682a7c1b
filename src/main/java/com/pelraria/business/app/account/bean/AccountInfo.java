/*
 * Holds one user's account state as a serializable bean: a map of LoginInfo entries keyed by
 * platform number, the current platform number that picks one of them, and session strings and
 * flags set through setters. The invited state is kept twice, as a boolean and as a "1"/"0"
 * string; setHaveInvited updates both, while setHave_invited changes only the string.
 */
package com.pelraria.business.app.account.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 账号信息
 * <p>
 */
public class AccountInfo implements Serializable {
    private static final long serialVersionUID = 7622326531104992489L;

    /**
     * Final and created here, so the map is never null; the copy constructor fills it rather than
     * replacing it.
     */
    private final Map<Integer, LoginInfo> mAccountMap = new HashMap<>();
    private int mIntCurPlatform;
    private String mLoginToken;
    private String mAccid;
    private String mMid;
    private String mTsid;
    private String mInviteCode;
    private String mMobile;
    private String have_invited;
    private String server_data;

    private boolean isOnLine;
    private boolean haveInvited;

    private String appellation;

    /**
     * Defaults to true, so a freshly built instance reports VIP until setVip(false) is called.
     */
    private boolean isVip = true;
    private String vipExpireData;

    public AccountInfo() {
        super();
    }

    /**
     * Copies the given entries into this object's own map, so later changes to the caller's map do
     * not show here, though the LoginInfo objects themselves are shared; a null map throws
     * NullPointerException from putAll.
     */
    public AccountInfo(Map<Integer, LoginInfo> accountMap, int intCurPlatform) {
        super();
        this.mAccountMap.putAll(accountMap);
        this.mIntCurPlatform = intCurPlatform;
    }

    public void setAccid(String accid) {
        this.mAccid = accid;
    }

    public int getCurPlatform() {
        return mIntCurPlatform;
    }

    /**
     * Returns the internal map itself, not a copy, so callers that put or remove entries change
     * this account directly.
     */
    public Map<Integer, LoginInfo> getAccountMap() {
        return mAccountMap;
    }

    public String getAccid() {
        return mAccid;
    }

    public String getLoginToken() {
        return mLoginToken;
    }

    public void setLoginToken(String loginToken) {
        this.mLoginToken = loginToken;
    }

    public String getMid() {
        return mMid;
    }

    public void setMid(String mid) {
        this.mMid = mid;
    }

    public String getTsid() {
        return mTsid;
    }

    public void setTsid(String tsid) {
        this.mTsid = tsid;
    }

    public boolean isOnLine() {
        return isOnLine;
    }

    public void setOnLine(boolean onLine) {
        this.isOnLine = onLine;
    }

    public String getInviteCode() {
        return mInviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.mInviteCode = inviteCode;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        this.mMobile = mobile;
    }

    public boolean isHaveInvited() {
        return haveInvited;
    }

    /**
     * Keeps the string form in step: true gives "1" and false gives "0".
     */
    public void setHaveInvited(boolean haveInvited) {
        this.haveInvited = haveInvited;
        if (haveInvited) {
            this.have_invited = "1";
        } else {
            this.have_invited = "0";
        }
    }

    public String getHave_invited() {
        return have_invited;
    }

    /**
     * Sets only the string; the boolean read by isHaveInvited keeps its old value.
     */
    public void setHave_invited(String have_invited) {
        this.have_invited = have_invited;
    }

    public String getServer_data() {
        return server_data;
    }

    public void setServer_data(String server_data) {
        this.server_data = server_data;
    }

    public String getAppellation() {
        return appellation;
    }

    public void setAppellation(String appellation) {
        this.appellation = appellation;
    }

    public boolean isVip() {

        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public String getVipExpireData() {

        return vipExpireData;
    }

    public void setVipExpireData(String vipExpireData) {
        this.vipExpireData = vipExpireData;
    }
}
