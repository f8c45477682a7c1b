/*
 * Keeps the cached account's VIP state in step with the server. refreshVipInfo posts to the
 * account-info URL and passes the reply through ParamUtils.encrypt. On code 0 it copies
 * account_info.is_member and effective_date into the AccountInfo held by AccountSession, then
 * saves it with an update of type 3. handleLockCode watches other replies for code "110",
 * refreshes VIP data when the session reports VIP, and opens FunctionLockDialog in every such
 * case. refreshPending is a static flag shared by all callers, and refreshVipInfo clears it on
 * entry.
 */
package com.pelraria.busniess.login.helper;

import android.content.Context;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.AppContext;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.account.bean.AccountInfo;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.business.app.bean.AccountUpdateRequest;
import com.pelraria.business.app.device.UserSession;
import com.pelraria.business.util.ParamUtils;
import com.pelraria.business.http.HttpClient;
import com.pelraria.business.http.RequestCallback;
import com.pelraria.busniess.ktccy.dialog.FunctionLockDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VipStatusManager {
    private static VipStatusManager instance;
    /**
     * Because the flag is static, it lives on the class rather than the instance; the setter and
     * getter read and write this one value.
     */
    private static boolean refreshPending = false;

    public static VipStatusManager getInstance() {
        if (instance == null) {
            synchronized (VipStatusManager.class) {
                if (instance == null) {
                    instance = new VipStatusManager();
                }
            }
        }
        return instance;
    }

    private VipStatusManager() {
    }

    public void setRefreshPending(boolean refreshPending) {
        VipStatusManager.refreshPending = refreshPending;
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void refreshVipInfo() {
        // The flag is cleared before the login check, so it ends false even when no request is
        // sent.
        setRefreshPending(false);
        if (!UserSession.isLoggedIn()) {
            return;
        }
        // The request carries no parameters of its own.
        HashMap<String, String> param = new HashMap<>();
        HttpClient.post(ServerUrls.getAccountInfoUrl, param, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                if (ParseUtils.isBlank(response)) {
                    return;
                }
                String decodeRsponse = ParamUtils.encrypt(response);
                if (ParseUtils.isBlank(decodeRsponse)) {
                    return;
                }
                Log.d("rxjTest", decodeRsponse);
                JSONObject accountObject = null;
                try {
                    accountObject = new JSONObject(decodeRsponse);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // Each stage stops quietly and leaves the account unchanged: a blank reply, blank
                // converted text, bad JSON, a non-zero or missing code (optInt defaults to -1), or
                // a missing data or account_info object.
                if (accountObject != null) {
                    int code = accountObject.optInt("code", -1);
                    if (code == 0) {
                        JSONObject dataObject = accountObject.optJSONObject("data");
                        if (dataObject == null) {
                            return;
                        }
                        JSONObject infoObject = dataObject.optJSONObject("account_info");
                        if (infoObject != null) {
                            String isMember = infoObject.optString("is_member");
                            String effectiveDate = infoObject.optString("effective_date");
                            AccountInfo accountInfo = AccountSession.getInstance(AppContext.getContext()).getAccountInfo();
                            // Only the exact string "1" marks a member. For example, "0", "true"
                            // or a missing key (optString gives "") all set VIP to false, and a
                            // missing effective_date is stored as "".
                            accountInfo.setVip("1".equals(isMember));
                            accountInfo.setVipExpireData(effectiveDate);
                            AccountUpdateRequest request = new AccountUpdateRequest();
                            request.setType(3);
                            AccountSession.getInstance(AppContext.getContext()).updateAccount(accountInfo, request);
                        }
                    }
                }
            }

            // Network failures are ignored, and refreshPending is already false by the time one
            // arrives.
            @Override
            public void onFailure(String value) {
            }
        });
    }

    public static void handleLockCode(Context context, String response) {
        if (!ParseUtils.isBlank(response)) {
            try {
                JSONObject codeObject = new JSONObject(response);
                String code = codeObject.optString("code");

                if ("110".equals(code)) {
                    // The refresh runs only when the session reports VIP. It is asynchronous, so
                    // the dialog opens before the refresh can update anything.
                    if (AccountSession.getInstance(context).isVip()) {
                        VipStatusManager.getInstance().refreshVipInfo();
                    }
                    FunctionLockDialog.open(context);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
