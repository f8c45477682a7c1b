package com.pelraria;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.pelraria.business.AppContext;
import com.pelraria.business.utils.ProcessUtils;
import com.pelraria.common.init.AppInitializer;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.xm.xmcommon.business.compat.AndroidQCompat;

/**
 * Holds the app's real startup logic; BaseApplication forwards its lifecycle here.
 */
public class BaseApplicationLike extends DefaultApplicationLike {

    public BaseApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                               long applicationStartElapsedTime, long applicationStartMillisTime,
                               Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Application application = getApplication();
        // TinkerHelper and the process check below read AppContext, so it has to be set before
        // them.
        AppContext.init(application);
        AppContext.init(application.getApplicationContext());
        // Runs in every process; only AppInitializer is limited to the main process.
        TinkerHelper.initTinker(this,AppContext.getContext());

        if (ProcessUtils.isMainProcess(AppContext.getContext())) {
            AppInitializer.init(application);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Must come before any class from a secondary dex is loaded.
        MultiDex.install(base);
        // SDK_INT above 28 means Android 10 and later.
        if (ProcessUtils.isMainProcess(base) && Build.VERSION.SDK_INT > 28) {
            AndroidQCompat.init(base);
        }
    }
}
