package com.pelraria.keeplive.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.pelraria.keeplive.KeepLive;
import com.pelraria.keeplive.config.ForegroundNotification;

/**
 * The keep-alive foreground service: shows KeepLive's notification, tells the listener it runs,
 * and passes a tap on the notification to the notification's click listener.
 */
public class LocalService extends Service {

    private static final String ACTION_CLICK = "com.pelraria.keeplive.NOTIFICATION_CLICK";
    private static final String CHANNEL_ID = "keep_live";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ForegroundNotification notification = KeepLive.foregroundNotification;
        if (intent != null && ACTION_CLICK.equals(intent.getAction())) {
            if (notification != null && notification.getClickListener() != null) {
                notification.getClickListener().foregroundNotificationClick(this, intent);
            }
            return START_STICKY;
        }
        if (notification != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, notification.getTitle(), NotificationManager.IMPORTANCE_LOW));
            }
            PendingIntent click = PendingIntent.getService(this, 0,
                    new Intent(this, LocalService.class).setAction(ACTION_CLICK),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            startForeground(13691, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getDescription())
                    .setSmallIcon(notification.getIconRes())
                    .setContentIntent(click)
                    .setOngoing(true)
                    .build());
        }
        if (KeepLive.keepLiveListener != null) {
            KeepLive.keepLiveListener.onRunning();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (KeepLive.keepLiveListener != null) {
            KeepLive.keepLiveListener.onStopped();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
