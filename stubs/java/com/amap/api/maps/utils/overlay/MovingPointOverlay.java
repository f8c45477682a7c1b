// Stand-in for Amap's MovingPointOverlay (com.amap.api.maps.utils.overlay): steps a marker along points.
package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MovingPointOverlay {
    public interface MoveListener {
        /** Called at each step with the number of points still ahead. */
        void move(double remaining);
    }

    private final Marker marker;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<LatLng> points = new ArrayList<>();
    private int totalSeconds = 1;
    private int index;
    private MoveListener listener;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (index >= points.size()) return;
            // Jumps the marker from point to point with equal delays, where Amap glides it along
            // the path.
            marker.setPosition(points.get(index++));
            // Reports points left, not Amap's remaining distance.
            if (listener != null) listener.move(points.size() - index);
            if (index < points.size()) main.postDelayed(this, totalSeconds * 1000L / points.size());
        }
    };

    public MovingPointOverlay(AMap map, Marker marker) {
        this.marker = marker;
    }

    public void setPoints(List<LatLng> points) {
        stopMove();
        this.points.clear();
        this.points.addAll(points);
        index = 0;
        if (!points.isEmpty()) marker.setPosition(points.get(0));
    }

    public void setTotalDuration(int seconds) {
        totalSeconds = seconds;
    }

    public void startSmoothMove() {
        main.removeCallbacks(step);
        main.post(step);
    }

    public void stopMove() {
        main.removeCallbacks(step);
    }

    public void setMoveListener(MoveListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        stopMove();
        points.clear();
    }
}
