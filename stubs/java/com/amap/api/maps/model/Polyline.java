// Stand-in for Amap's Polyline (com.amap.api.maps.model): a line kept by AMap until removed.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final Runnable onRemove;

    public Polyline(PolylineOptions options, Runnable onRemove) {
        points = new ArrayList<>(options.points);
        this.onRemove = onRemove;
    }

    public void remove() {
        onRemove.run();
    }
}
