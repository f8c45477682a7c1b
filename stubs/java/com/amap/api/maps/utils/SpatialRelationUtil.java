// Stand-in for Amap's SpatialRelationUtil (com.amap.api.maps.utils).
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public final class SpatialRelationUtil {
    /**
     * The point of the path nearest to {@code point}, with the index of the segment start it lies on
     * (plane geometry on latitude/longitude, enough at city scale).
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> path, LatLng point) {
        if (path == null || path.isEmpty()) return null;
        int best = 0;
        LatLng bestPoint = path.get(0);
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < path.size(); i++) {
            LatLng a = path.get(i), b = path.get(Math.min(i + 1, path.size() - 1));
            double dx = b.longitude - a.longitude, dy = b.latitude - a.latitude, len = dx * dx + dy * dy;
            double t = len == 0 ? 0 : ((point.longitude - a.longitude) * dx + (point.latitude - a.latitude) * dy) / len;
            t = Math.max(0, Math.min(1, t));
            LatLng p = new LatLng(a.latitude + t * dy, a.longitude + t * dx);
            double d = Math.hypot(p.latitude - point.latitude, p.longitude - point.longitude);
            if (d < bestDist) {
                bestDist = d;
                best = i;
                bestPoint = p;
            }
        }
        return new Pair<>(best, bestPoint);
    }
}
