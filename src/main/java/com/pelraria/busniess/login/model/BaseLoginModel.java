/*
 * Turns a server login response into a stored account. saveLogin checks its inputs, builds an
 * update request whose type depends on the statistic flag, and hands off to saveAccount.
 * saveAccount copies the response's tokens, user fields, per-platform profiles and membership into
 * an AccountInfo and passes it to AccountSession. getCommonParams supplies the header and device
 * fields that the SMS and token login requests append to their bodies.
 */
package com.pelraria.busniess.login.model;

import android.content.Context;

import com.pelraria.business.ParseUtils;
import com.pelraria.business.app.account.bean.AccountInfo;
import com.pelraria.business.app.account.bean.LoginInfo;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.business.app.bean.AccountUpdateRequest;
import com.pelraria.busniess.login.bean.LoginResponseInfo;
import com.pelraria.lib.common.utils.JsonUtils;
import com.xm.xmcommon.CommonParams;
import com.xm.xmcommon.XmCommonManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录模型基类
 */
public class BaseLoginModel {

    /**
     * Builds a fresh map on each call. Device params are added after header params, so a key
     * present in both keeps the device value.
     */
    protected Map<String, String> getCommonParams() {
        Map<String, String> param = new HashMap<>();
        param.putAll(CommonParams.getHeaderParams());
        param.putAll(CommonParams.getDeviceParams());
        return param;
    }

    /*登录成功后，保持用户信息当本地*/
    protected void saveLogin(Context context, LoginResponseInfo response, int loginType, boolean statistic) {
        if (context == null || response == null) {
            return;
        }
        AccountUpdateRequest request = new AccountUpdateRequest();
        // The flag picks the request type: true gives 3 (token login), false gives 2 (SMS login).
        request.setType(statistic ? 3 : 2);

        saveAccount(context, response, loginType, request);
    }

    /**
     * Returns without touching the session when the response has no data or no userinfo. The
     * response itself must be non-null, since it is dereferenced at once.
     */
    public void saveAccount(Context context, LoginResponseInfo response, int loginType, AccountUpdateRequest request){
        LoginResponseInfo.DataBean data = response.getData();
        if (data == null) {
            return;
        }
        LoginResponseInfo.DataBean.UserinfoBean userInfo = data.getUserinfo();
        if (userInfo == null) {
            return;
        }
        List<LoginResponseInfo.DataBean.UserinfoBean.InfoBean> infoList = userInfo.getInfo();
        Map<Integer, LoginInfo> loginInfoMap = new HashMap<>();
        if (infoList != null) {
            for (LoginResponseInfo.DataBean.UserinfoBean.InfoBean info : infoList) {
                int sex = ParseUtils.parseInt(info.getSex());
                int platform = ParseUtils.parseInt(info.getUsertype());
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setNickname(info.getNickname());
                loginInfo.setFigureurl(info.getFigureurl());
                loginInfo.setAccount(info.getAccountname());
                loginInfo.setSex(sex);
                loginInfo.setPlatform(platform);
                loginInfo.setRegDate(info.getCreatetime());
                // Profiles are keyed by the parsed usertype, so two entries with the same usertype
                // leave only the later one.
                loginInfoMap.put(platform, loginInfo);
            }
        }
        AccountInfo accountInfo = new AccountInfo(loginInfoMap, loginType);
        accountInfo.setOnLine(true);
        accountInfo.setLoginToken(data.getLogin_token());
        accountInfo.setTsid(data.getTsid());
        accountInfo.setInviteCode(data.getInvite_code());
        accountInfo.setAccid(userInfo.getAccid());
        accountInfo.setMid(userInfo.getMid());
        accountInfo.setMobile(userInfo.getMobile());
        accountInfo.setAppellation(userInfo.getAppellation());
        // Only the exact string "1" counts as invited, and only then is markInvited called. Null
        // or any other value stores false.
        if ("1".equals(data.getHave_invited())) {
            accountInfo.setHaveInvited(true);
            XmCommonManager.getInstance().markInvited();
        } else {
            accountInfo.setHaveInvited(false);
        }
        accountInfo.setHave_invited(data.getHave_invited());
        // Token and tsid are blanked only after being copied into accountInfo, so the JSON stored
        // as server_data leaves them out. This also alters the caller's response object.
        data.setLogin_token("");
        data.setTsid("");
        accountInfo.setServer_data(JsonUtils.toJson(data));
        LoginResponseInfo.DataBean.VipInfoBean vipInfo = data.getVip_info();
        if (vipInfo != null) {
            // Membership likewise needs is_member equal to "1". Without vip_info the account is
            // stored as non-member and no expiry is set.
            accountInfo.setVip("1".equals(vipInfo.getIs_member()));
            accountInfo.setVipExpireData(vipInfo.getEffective_date());
        } else {
            accountInfo.setVip(false);
        }
        AccountSession.getInstance(context).updateAccount(accountInfo, request);

    }
}
