/*
 * Shows push messages as system notifications. showNotification takes a PushMsgBean and makes sure
 * the NotificationManager exists, along with the notification channel on Android O or later. It
 * then builds a notification whose tap opens an activity chosen by the message type and posts it
 * under a rotating id. The singleton shares the manager and the id counter across callers, and all
 * work runs against AppContext.getContext, so AppContext must be set first.
 */
package com.pelraria.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelraria.business.AppContext;
import com.pelraria.busniess.ktccy.activity.MainActivity;
import com.pelraria.busniess.ktccy.activity.MessageCenterActivity;
import com.pelraria.common.bean.PushMsgBean;
import com.xiaoxian.guardian.everyday.R;

public class NotificationHelper {
    /**
     * Incremented before each post and reset once it passes 1000, so ids run 11 to 1000 and then
     * 10, 11, and so on; a reused id replaces a notification still showing with that id.
     */
    private static int notifyId = 10;

    private static NotificationHelper instance;
    private String channelName = "推送";
    private String channelDescription = "通知栏";
    private String channelId = "channel_notify_Id";
    private Notification notification;
    public NotificationManager manager;

    private NotificationHelper() {
    }

    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    private synchronized void createChannel(Context context) {
        // A non-null manager marks setup as done, so the channel is created at most once per
        // instance.
        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                channel.setDescription(channelDescription);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                manager.createNotificationChannel(channel);
            }
        }
    }

    public void showNotification(PushMsgBean bean) {
        if(bean == null)
            return;
        try {
            // Any exception in this block, including one from a null context, is caught and
            // dropped, so a failed post shows nothing and reports nothing.
            notifyId++;
            if (notifyId > 1000) {
                notifyId = 10;
            }
            createChannel(AppContext.getContext());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.getContext(), channelId);
            builder.setContentTitle(bean.getTitle())
                    .setContentIntent(buildContentIntent(bean.getType()))
                    .setContentText(bean.getContent())
                    .setSmallIcon(R.drawable.icon_walk)
                    .setWhen(bean.getTime())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE);

            notification = builder.build();
            manager.notify(notifyId, notification);

        } catch (Exception e) {
        }
    }

    private PendingIntent buildContentIntent(int type) {
        Class cls = MainActivity.class;
        // Type 1 opens MessageCenterActivity; every other value, including 2 to 4, opens
        // MainActivity.
        if (1 == type) {
            cls = MessageCenterActivity.class;
        } else if (2 == type) {
            cls = MainActivity.class;
        } else if (3 == type) {
            cls = MainActivity.class;
        } else if (4 == type) {
            cls = MainActivity.class;
        }
        Intent intent = new Intent(AppContext.getContext(), cls);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(AppContext.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
