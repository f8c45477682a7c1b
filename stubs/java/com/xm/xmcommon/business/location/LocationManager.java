// Stand-in for the xm common SDK's location cache: hands on to Android's LocationManager (GPS provider)
// and answers with the latest fix as text, or "" while there is none.
package com.xm.xmcommon.business.location;

import android.app.ActivityThread;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;

public class LocationManager {
    private static LocationManager instance;
    private android.location.LocationManager system;
    private Location last;
    private final LocationListener listener = location -> last = location;

    public static synchronized LocationManager getInstance() {
        if (instance == null) instance = new LocationManager();
        return instance;
    }

    private synchronized Location fix() {
        try {
            if (system == null) {
                Context app = ActivityThread.currentApplication();
                if (app == null) return null;
                system = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
                system.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 10_000, 0, listener, Looper.getMainLooper());
            }
            Location known = system.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
            if (known != null && (last == null || known.getTime() >= last.getTime())) last = known;
        } catch (RuntimeException e) { // no permission yet, or no GPS provider: no fix
            system = null;
        }
        return last;
    }

    public String getLatitude() {
        Location l = fix();
        return l == null ? "" : String.valueOf(l.getLatitude());
    }

    public String getLongitude() {
        Location l = fix();
        return l == null ? "" : String.valueOf(l.getLongitude());
    }

    /** "latitude,longitude", or "" without a fix. */
    public String getPosition() {
        Location l = fix();
        return l == null ? "" : l.getLatitude() + "," + l.getLongitude();
    }
}
