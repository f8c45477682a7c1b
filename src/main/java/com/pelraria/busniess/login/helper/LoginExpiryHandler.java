/*
 * Checks a raw server reply for code "-1002" and, when it is found, logs the account out and opens
 * LoginIdiomsActivity. Blank replies, other codes and non-JSON text leave the session untouched; a
 * parse failure is only printed.
 */
package com.pelraria.busniess.login.helper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.AppContext;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.busniess.login.view.activity.LoginIdiomsActivity;
import com.pelraria.lib.common.utils.ActivityNavigator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginExpiryHandler {

    public static void handleLoginExpired(String response) {
        if (!ParseUtils.isBlank(response)) {
            try {
                if ("-1002".equals(new JSONObject(response).optString("code"))) {
                    // Logout runs before navigation, so the login screen opens with no account in
                    // the session.
                    AccountSession.getInstance(AppContext.getContext()).logout();
                    ActivityNavigator.startActivity(AppContext.getContext(), LoginIdiomsActivity.class);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

}
