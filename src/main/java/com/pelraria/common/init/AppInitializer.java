/*
 * Sets up the application at launch: stores the Application and its context in AppContext, and
 * loads three resource strings and the version name into AppParams. It then starts URL config,
 * account setup and the push service. Debug is switched off for both AppContext and
 * PreferenceUtil.
 */
package com.pelraria.common.init;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.pelraria.business.AppContext;
import com.pelraria.business.AppParams;
import com.pelraria.business.app.config.UrlConfig;
import com.pelraria.business.app.account.config.AccountInit;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.common.notification.PushIntentService;
import com.igexin.sdk.PushManager;
import com.xiaoxian.guardian.everyday.R;

public class AppInitializer {

    public static void init(Application app) {

        Context appContext = app.getApplicationContext();
        doNothing();
        // AppContext is filled first, ahead of every later step in this method.
        initCore(app, appContext);
        initStrings(appContext);
        UrlConfig.init(appContext, false);
        AccountInit.init(appContext);
        PreferenceUtil.setDebug(false);
        // Registers PushIntentService with the push SDK as the receiver of push events.
        PushManager.getInstance().registerPushIntentService(appContext, PushIntentService.class);
    }

    private static void initCore(Application app, Context appContext) {

        // Debug is off here, and PreferenceUtil is given the same setting at the end of init.
        AppContext.setDebug(false);
        AppContext.setApplication(app);
        AppContext.setContext(appContext);
    }

    private static void initStrings(Context appContext) {

        Resources resources = appContext.getResources();
        AppParams.setPrimary(resources.getString(R.string.b2));
        AppParams.setTertiary(resources.getString(R.string.h7));
        AppParams.setSecondary(resources.getString(R.string.b0));
        try { // the running version, which the update check compares with
            // If the package lookup throws, the exception is swallowed and no version is set.
            AppParams.setVersion(appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName);
        } catch (Exception ignored) {
        }
    }

    private static void doNothing() {
    }
}
