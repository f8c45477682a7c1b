/*
 * Keeps the single in-memory AccountInfo for the process, loads it from AccountStorage when first
 * created and exposes read helpers over it. Writes go through updateAccount, which replaces the
 * held object, persists it, optionally dispatches an AccountUpdateRequest, and binds or unbinds
 * the push alias by accid depending on the online flag. Most readers first ask isLoggedIn, which
 * needs an account, a LoginInfo entry for the current platform and the online flag, and they
 * return an empty string, false or null otherwise.
 */
package com.pelraria.business.app.account.manager;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.app.account.bean.AccountInfo;
import com.pelraria.business.app.account.bean.LoginInfo;
import com.pelraria.business.app.account.storage.AccountStorage;
import com.pelraria.business.app.bean.AccountUpdateRequest;
import com.pelraria.business.app.event.AppActionManager;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.common.util.DateUtils;
import com.xm.xmcommon.XmCommonManager;

import java.util.Map;

public class AccountSession {
    private static volatile AccountSession instance;
    private Context context;
    private AccountInfo accountInfo;

    /**
     * Double-checked locking on the volatile field creates the instance once; the context passed
     * on later calls is ignored, and only its application context is kept.
     */
    public static AccountSession getInstance(Context context){
        if (instance == null){
            synchronized (AccountSession.class){
                if (instance == null){
                    instance = new AccountSession(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private AccountSession(Context context){
        this.context = context.getApplicationContext();
        loadAccount(this.context);
    }

    private synchronized void loadAccount(Context context){
        accountInfo = AccountStorage.loadAccount(context);
    }

    /**
     * Persists even a null accountInfo, and skips the push and invite steps in that case;
     * markInvited runs only for an online account flagged as invited.
     */
    public synchronized void updateAccount(AccountInfo accountInfo, AccountUpdateRequest request){
        setAccountInfo(accountInfo);
        AccountStorage.saveAccount(context, accountInfo);
        if (request != null){
            AppActionManager.getInstance().dispatch(request);
        }
        if (accountInfo != null){
            if (accountInfo.isOnLine()){
                PushManager.getInstance().bindAlias(context, accountInfo.getAccid());
                if (accountInfo.isHaveInvited()){
                    XmCommonManager.getInstance().markInvited();
                }
            }else{
                PushManager.getInstance().unBindAlias(context, accountInfo.getAccid(), false);
            }
        }
    }

    private void setAccountInfo(AccountInfo accountInfo){
        this.accountInfo = accountInfo;
    }

    public boolean isGuest(){
        // Platform 0 counts as guest; with no account getCurPlatform gives -1, which is not a
        // guest.
        return getCurPlatform() == 0;
    }

    public int getCurPlatform(){
        return accountInfo != null ? accountInfo.getCurPlatform() : -1;
    }

    /**
     * Looks up the entry keyed by the current platform number; null when there is no account or no
     * such entry.
     */
    public LoginInfo getLoginInfo(){
        if (accountInfo != null){
            int curPlatform = accountInfo.getCurPlatform();
            return accountInfo.getAccountMap().get(curPlatform);
        }
        return null;
    }

    /**
     * Reads the entry under key 1 whatever the current platform is, so a session on another
     * platform still returns that entry's date when key 1 is present.
     */
    public String getRegDate(){
        if (!isLoggedIn()){
            return "";
        }

        if (accountInfo != null){
            LoginInfo loginInfo = accountInfo.getAccountMap().get(1);
            if (loginInfo != null){
                return loginInfo.getRegDate();
            }
        }
        return "";
    }

    /**
     * A new user is one whose registration date (platform 1 entry) is today.
     */
    public boolean isNewUser(){
        // startsWith matches a date-only prefix, so a stored value with a time after the date
        // still counts; logged-out users get "" and so false.
        String regDate = getRegDate();
        return ParseUtils.isNotBlank(regDate) && regDate.startsWith(DateUtils.formatDate(System.currentTimeMillis(), false));
    }

    public String getAccid(){
        if (!isLoggedIn()){
            return "";
        }
        return accountInfo.getAccid();
    }

    public String getMid(){
        if (!isLoggedIn()){
            return "";
        }

        return accountInfo.getMid();
    }

    public String getMobile(){
        if (!isLoggedIn()){
            return "";
        }

        return accountInfo.getMobile();
    }

    public boolean isLoggedIn() {
        if (accountInfo == null) {
            return false;
        }

        LoginInfo loginInfo = getLoginInfo();
        if (loginInfo == null){
            return false;
        }

        return accountInfo.isOnLine();
    }

    /**
     * Changes the held object in place before persisting it with update type 6, then clears the
     * cached balance values in preferences; nothing happens when no account is loaded.
     */
    public void logout(){
        if (accountInfo == null){
            return;
        }
        accountInfo.setOnLine(false);
        updateAccountWithType(accountInfo, 6);
        PreferenceUtil.putBoolean("key_get_first_login_reward", false);
        PreferenceUtil.remove("balance_coins");
        PreferenceUtil.remove("balance_diamond");
        PreferenceUtil.remove("GoldAndMoneyModel_infos");
        PreferenceUtil.putLong("balance_last_request_time", 0L);
    }

    public synchronized void updateAccountWithType(AccountInfo accountInfo, int type) {
        AccountUpdateRequest request = new AccountUpdateRequest();
        request.setType(type);
        updateAccount(accountInfo, request);
    }

    public String getLoginToken(){
        if (!isLoggedIn()){
            return "";
        }

        return accountInfo.getLoginToken();
    }

    public String getTsid(){
        if (!isLoggedIn()){
            return "";
        }

        return accountInfo.getTsid();
    }

    public String getInviteCode() {
        if (!isLoggedIn()) {
            return "";
        }

        return accountInfo.getInviteCode();
    }

    public String getFigureUrl(){
        LoginInfo loginInfo = getPreferredLoginInfo();
        if (loginInfo != null){
            return loginInfo.getFigureurl();
        }
        return "";
    }

    public String getNickname(){
        String nickname = "";
        // The appellation is read even when logged out; only the fallback below needs a login,
        // through getPreferredLoginInfo.
        if (accountInfo != null) {
            // 昵称
            nickname = accountInfo.getAppellation();
        }

        if (ParseUtils.isBlank(nickname)){
            LoginInfo loginInfo = getPreferredLoginInfo();
            if (loginInfo != null){
                nickname = loginInfo.getNickname();
            }
        }
        return nickname;
    }

    public LoginInfo getPreferredLoginInfo(){
        if (!isLoggedIn()){
            return null;
        }

        Map<Integer, LoginInfo> accountInfoMap = accountInfo.getAccountMap();
        if (accountInfoMap == null){
            return null;
        }

        // Prefers the entry under key 2, then key 3, and only then the current platform's entry.
        if (accountInfoMap.containsKey(2)){
            return accountInfoMap.get(2);
        }else if (accountInfoMap.containsKey(3)){
            return accountInfoMap.get(3);
        }else{
            return getLoginInfo();
        }
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public boolean isVip(){
        if (!isLoggedIn()){
            return false;
        }

        return accountInfo.isVip();
    }

    public String getVipExpireDate(){
        // isVip already checks the login, so a logged-out user gets "" rather than the stored
        // expiry.
        if (!isVip()){
            return "";
        }
        return accountInfo.getVipExpireData();
    }
}
