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

    /**
     * initCore runs first so AppContext holds the application and its context before strings, URL
     * config and account setup run.
     */
    public static void init(Application app) {

        Context appContent = app.getApplicationContext();
        doNothing();
        initCore(app, appContent);
        initStrings(appContent);
        UrlConfig.init(appContent, false);
        AccountInit.init(appContent);
        PreferenceUtil.setDebug(false);
        PushManager.getInstance().registerPushIntentService(appContent, PushIntentService.class);
    }

    private static void initCore(Application app, Context appContent) {

        // Debug is off here, and PreferenceUtil is given the same setting at the end of init.
        AppContext.setDebug(false);
        AppContext.setApplication(app);
        AppContext.setContext(appContent);
    }

    private static void initStrings(Context appContent) {

        Resources resources = appContent.getResources();
        // The three AppParams values come from string resources, so this needs a context whose
        // resources are loaded.
        AppParams.setPrimary(resources.getString(R.string.b2));
        AppParams.setTertiary(resources.getString(R.string.h7));
        AppParams.setSecondary(resources.getString(R.string.b0));
        try { // the running version, which the update check compares with
            AppParams.setVersion(appContent.getPackageManager().getPackageInfo(appContent.getPackageName(), 0).versionName);
        } catch (Exception ignored) {
        }
    }

    private static void doNothing() {
    }
}
