// Stand-in for Amap's GeocodeSearch (com.amap.api.services.geocoder): reverse geocoding without Amap's
// servers; the answer is made from the coordinates themselves.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.Collections;
import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    /** Amap's result code for success. */
    static final int SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        LatLonPoint p = query.point;
        String place = String.format(Locale.US, "%.4f,%.4f", p.getLatitude(), p.getLongitude());
        return new RegeocodeAddress("Near " + place, Collections.singletonList(new PoiItem("Place " + place)));
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeResult result = new RegeocodeResult(getFromLocation(query));
        new Handler(Looper.getMainLooper()).post(() -> {
            // Always reports success here; Amap can pass error codes.
            if (listener != null) listener.onRegeocodeSearched(result, SUCCESS);
        });
    }
}
