/*
 * Asks the ShareInstall SDK for install parameters. When a non-empty result comes back, it saves
 * the result to preferences and, if it parses as a non-empty JSON object, also passes it to
 * InstallDataManager. checkAndFetch puts a privacy gate in front of the same fetch.
 */
package com.pelraria.busniess.welcome.install;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.app.device.PrivacyChecker;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.sh.sdk.shareinstall.ShareInstall;
import com.sh.sdk.shareinstall.listener.AppGetInstallListener;
import com.xm.xmcommon.InstallDataManager;

import org.json.JSONObject;

/**
 * 功能描述：安装追踪
 */

public class InstallTracker {
    private static boolean initialized;
    public static String installData = "";

    public static void checkAndFetch(Context context){
        // Nothing is requested until PrivacyChecker reports enabled.
        if(!PrivacyChecker.getEnabled()){
            return;
        }
        fetchInstallParams(context, null);
    }

    public static void fetchInstallParams(Context context, Intent intent) {
        try {
            ShareInstall.getInstance().getInstallParams(new AppGetInstallListener() {
                @Override
                public void onGetInstallFinish(String s) {
                    if(TextUtils.isEmpty(s))
                        return;
                    // The raw string is stored before any JSON check, so text that fails to parse
                    // is still saved under this key.
                    PreferenceUtil.putString("shareInstallData", s);
                    try {
                        // A result such as "{}" is saved but not forwarded, and invalid JSON
                        // throws here and is only logged.
                        if(context != null && new JSONObject(s).length() > 0){
                            InstallDataManager.getInstance().setInstallData(context, s);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
