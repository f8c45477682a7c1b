package com.pelraria.busniess.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 定位服务：由保活回调启动（BaseApplication / MainActivity）。
 */
public class LocationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
