package com.pelraria.business.notification.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelraria.business.AppContext;
import com.xiaoxian.guardian.everyday.R;

/**
 * The notification that shows the progress of an update download.
 */
public class DownloadNotification {

    private static final DownloadNotification instance = new DownloadNotification();
    private static final String CHANNEL_ID = "channel_download";
    private static final int NOTIFY_ID = 1001;
    private NotificationCompat.Builder builder;

    public static DownloadNotification getInstance() {
        return instance;
    }

    private NotificationManager manager() {
        return (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showDownloading(String url) {
        Context context = AppContext.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager().createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_walk)
                .setContentTitle("正在下载新版本")
                .setContentText(url)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        manager().notify(NOTIFY_ID, builder.build());
    }

    /**
     * At 100 the progress bar gives way to a "download finished" text.
     */
    public void updateProgress(int progress) {
        if (builder == null) {
            return;
        }
        if (progress >= 100) {
            builder.setProgress(0, 0, false).setContentTitle("下载完成");
        } else {
            builder.setProgress(100, progress, false);
        }
        manager().notify(NOTIFY_ID, builder.build());
    }
}
