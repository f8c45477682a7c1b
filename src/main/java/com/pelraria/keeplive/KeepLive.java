package com.pelraria.keeplive;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.pelraria.keeplive.config.ForegroundNotification;
import com.pelraria.keeplive.config.KeepLiveListener;
import com.pelraria.keeplive.service.LocalService;

/**
 * Keeps the app's work alive with a foreground service that shows a notification. Each startWork
 * replaces the notification and listener and (re)starts the service, which then calls onRunning.
 */
public class KeepLive {

    public enum RunMode {
        /**
         * Only the foreground service, no extra wake-ups.
         */
        ENERGY
    }

    public static ForegroundNotification foregroundNotification;
    public static KeepLiveListener keepLiveListener;

    public static void startWork(Application application, RunMode runMode, ForegroundNotification notification,
                                 KeepLiveListener listener) {
        foregroundNotification = notification;
        keepLiveListener = listener;
        Intent intent = new Intent(application, LocalService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            application.startForegroundService(intent);
        } else {
            application.startService(intent);
        }
    }
}
