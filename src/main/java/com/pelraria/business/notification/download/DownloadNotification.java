/*
 * A single instance keeps one notification id, so each call replaces the same entry.
 * showDownloading must run first: it remembers the URL, creates the channel on Android 8 and up,
 * and builds the builder that updateProgress keeps changing. Before that, updateProgress does
 * nothing. The stored URL is later turned into the local APK path for the install tap.
 */
package com.pelraria.business.notification.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelraria.business.AppContext;
import com.pelraria.business.helper.ApkInstaller;
import com.pelraria.business.update.manager.ApkUtils;
import com.xiaoxian.guardian.everyday.R;

import java.io.File;

/**
 * The notification that shows the progress of an update download.
 */
public class DownloadNotification {

    private static final DownloadNotification instance = new DownloadNotification();
    private static final String CHANNEL_ID = "channel_download";
    /**
     * A fixed id, so a second download's notification replaces the first.
     */
    private static final int NOTIFY_ID = 1001;
    private NotificationCompat.Builder builder;
    private String url;

    public static DownloadNotification getInstance() {
        return instance;
    }

    private NotificationManager manager() {
        return (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showDownloading(String url) {
        Context context = AppContext.getContext();
        this.url = url;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel does not change its importance, so this runs on
            // every download and still leaves one channel.
            manager().createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_walk)
                .setContentTitle("正在下载新版本")
                .setContentText(url)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        // This starts with an empty bar out of 100.
        manager().notify(NOTIFY_ID, builder.build());
    }

    /**
     * At 100 the progress bar gives way to a "download finished" text, and a tap installs the file.
     */
    public void updateProgress(int progress) {
        if (builder == null) {
            return;
        }
        // Any value of 100 or more counts as done; for example, 103 also switches to the finished
        // state.
        if (progress >= 100) {
            Context context = AppContext.getContext();
            // The file path comes from the URL that showDownloading saved, not from the download
            // itself.
            Intent install = ApkInstaller.installIntent(context, new File(ApkUtils.getDownloadPath(url)), context.getPackageName());
            // A max of 0 removes the bar. FLAG_UPDATE_CURRENT refreshes any earlier PendingIntent
            // with request code 0 so that it carries this install intent.
            builder.setProgress(0, 0, false).setContentTitle("下载完成").setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, install, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            // progress is a percent of the fixed maximum of 100; for example, 42 fills 42% of the
            // bar.
            builder.setProgress(100, progress, false);
        }
        manager().notify(NOTIFY_ID, builder.build());
    }
}
