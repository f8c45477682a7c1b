package com.pelraria;

import android.content.Intent;

import com.pelraria.business.AppContext;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.utils.ProcessUtils;
import com.pelraria.busniess.ktccy.activity.MainActivity;
import com.pelraria.busniess.service.LocationService;
import com.pelraria.busniess.welcome.init.SdkInitializer;
import com.pelraria.keeplive.KeepLive;
import com.pelraria.keeplive.config.ForegroundNotification;
import com.pelraria.keeplive.config.KeepLiveListener;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.xiaoxian.guardian.everyday.R;

/**
 * Tinker entry class. The string names the class that receives the real lifecycle callbacks, so
 * renaming BaseApplicationLike means updating it here too.
 */
public class BaseApplication extends TinkerApplication {
    public BaseApplication() {
        super(15, "com.pelraria.BaseApplicationLike", "com.tencent.tinker.loader.TinkerLoader",
                false);
    }

    @Override
    public void onCreate() {
        // Must run first, because the process check and both SDK initializers read the context
        // stored here.
        AppContext.init(this);
        if (ProcessUtils.isMainProcess(AppContext.getContext())) {
            SdkInitializer.initX5(AppContext.getContext());
            // Runs before super.onCreate(), which forwards to BaseApplicationLike.onCreate, so
            // crash reporting is already active during app initialization.
            SdkInitializer.initCrashReport(AppContext.getApplication());
        }
        super.onCreate();
        // Runs in every process, not only the main one.
        keeplive();
    }

    private void keeplive(){
        //前台服务通知
        ForegroundNotification foregroundNotification = new ForegroundNotification(ParseUtils.getString(R.string.fh),ParseUtils.getString(R.string.fg),
                R.drawable.icon_walk,(context, intent) -> {
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainIntent);

        });

        KeepLive.startWork(this, KeepLive.RunMode.ENERGY, foregroundNotification, new KeepLiveListener() {
            @Override
            public void onRunning() {
                // Called on each onRunning callback, so LocationService may receive startService
                // more than once.
                startService(new Intent(getApplicationContext(), LocationService.class));
            }

            @Override
            public void onStopped() {
            }
        });
    }
}
