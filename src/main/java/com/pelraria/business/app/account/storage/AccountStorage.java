/*
 * Persists the whole AccountInfo as one Gson JSON string under the key "account" in a private
 * preferences file, and reads it back. The SharedPreferences handle is fetched on the first call
 * of either method and cached in a static field.
 */
package com.pelraria.business.app.account.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.pelraria.business.app.account.bean.AccountInfo;

public class AccountStorage {

    private static SharedPreferences prefs;

    public static void saveAccount(Context context, AccountInfo accountInfo){
        if (prefs == null){
            prefs = context.getSharedPreferences("idioms_account", Context.MODE_PRIVATE);
        }
        try {
            String jsonStr = new Gson().toJson(accountInfo);
            // commit writes to disk synchronously before returning.
            prefs.edit().putString("account", jsonStr).commit();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static AccountInfo loadAccount(Context context){
        if (prefs == null){
            prefs = context.getSharedPreferences("idioms_account", Context.MODE_PRIVATE);
        }

        AccountInfo accountInfo = null;
        // A missing value and a JSON parse failure both yield null, which AccountSession treats as
        // no account.
        String str = prefs.getString("account", "");
        if (!TextUtils.isEmpty(str)){
            try {
                accountInfo = new Gson().fromJson(str, AccountInfo.class);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        return accountInfo;
    }
}
