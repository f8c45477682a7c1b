// Stand-in for Amap's CameraUpdateFactory (com.amap.api.maps).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(c -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate changeLatLng(LatLng target) {
        return new CameraUpdate(c -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(c -> position);
    }

    /** Centres on the bounds; the zoom is the largest whole level at which the span fits in 360 degrees / 2^zoom. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // The padding is ignored in this stub, unlike Amap, which keeps that many pixels free
        // around the bounds.
        return new CameraUpdate(c -> {
            LatLng sw = bounds.southwest, ne = bounds.northeast;
            double span = Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude);
            float zoom = span <= 0 ? c.zoom : (float) Math.max(3, Math.min(19, Math.floor(Math.log(360 / span) / Math.log(2))));
            return new CameraPosition(new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2), zoom, c.tilt, c.bearing);
        });
    }
}
