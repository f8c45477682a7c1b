package com.pelraria.busniess.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;

import com.pelraria.business.app.device.UserSession;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.business.db.bean.LocationBean;
import com.pelraria.business.db.dao.LocationDao;
import com.pelraria.busniess.ktccy.utils.LocationReporter;

import java.util.List;

/**
 * 定位服务：由保活回调启动（BaseApplication / MainActivity）。
 */
public class LocationService extends Service implements LocationListener {
    /** A batch is in flight: its rows are marked uploaded only in its callback. */
    private boolean batchInFlight;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every GPS fix; a repeated start replaces the registration.
        try {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
        } catch (RuntimeException e) { // no permission or no GPS provider yet: the next start tries again
        }
        return START_STICKY;
    }

    /**
     * Keeps the fix as pref last_locate ("lng,lat#millis") and, while a user is logged in, sends it
     * and stores it in LocationDao: a row whose upload failed stays pending (flag 1) for the next batch.
     */
    @Override
    public void onLocationChanged(Location location) {
        PreferenceUtil.putString("last_locate", location.getLongitude() + "," + location.getLatitude() + "#" + location.getTime());
        if (!UserSession.isLoggedIn()) {
            return;
        }
        LocationBean bean = new LocationBean();
        bean.setAccid(UserSession.getAccountId());
        bean.setLocationTime(location.getTime());
        bean.setLongitude(location.getLongitude());
        bean.setLatitude(location.getLatitude());
        bean.setAltitude(location.getAltitude());
        bean.setAccuracy(location.getAccuracy());
        bean.setSpeed(location.getSpeed());
        bean.setBearing(location.getBearing());
        LocationReporter.getInstance().uploadLocation(bean, (isSuccess, code, message) -> {
            bean.setUploadFlag(isSuccess ? 0 : 1);
            LocationDao.getInstance().insert(bean);
            LocationDao.getInstance().deleteBefore(location.getTime() - 7L * 24 * 60 * 60 * 1000);
            if (isSuccess) {
                uploadPending(bean.getAccid());
            }
        });
    }

    /** Sends the pending rows in one batch, none while one is in flight, and marks them uploaded once the server took them. */
    private void uploadPending(String accid) {
        if (batchInFlight) {
            return;
        }
        List<LocationBean> pending = LocationDao.getInstance().queryByAccid(accid);
        if (pending.isEmpty()) {
            return;
        }
        batchInFlight = true;
        LocationReporter.getInstance().uploadLocations(pending, (isSuccess, code, message) -> {
            batchInFlight = false;
            if (isSuccess) {
                for (LocationBean row : pending) row.setUploadFlag(0);
                LocationDao.getInstance().updateAll(pending);
            }
        });
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
