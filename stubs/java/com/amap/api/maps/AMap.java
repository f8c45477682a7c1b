// Stand-in for Amap's AMap (com.amap.api.maps): the map model without rendering. It keeps overlays and the
// camera, reports camera moves to the listener, and takes "my location" from Android's GPS provider.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /** How long "my location" waits for a first fix before it reports failure (null). */
    private static final long FIX_TIMEOUT_MS = 5_000;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private OnCameraChangeListener cameraListener;
    private OnMyLocationChangeListener locationListener;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private boolean cameraReportPending;
    private final LocationListener gps = this::reportLocation;
    private final Runnable fixTimeout = () -> reportLocation(null);

    AMap(Context context) {
        this.context = context;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.change.apply(camera);
        // Like the real map, the listener hears of the move after the frame, once per batch of moves.
        if (!cameraReportPending) {
            cameraReportPending = true;
            main.post(() -> {
                cameraReportPending = false;
                if (cameraListener != null) {
                    cameraListener.onCameraChange(camera);
                    cameraListener.onCameraChangeFinish(camera);
                }
            });
        }
    }

    /**
     * The camera moves at once in this stub, unlike Amap's animateCamera, which moves it gradually
     * over an animation.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        locationListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        // The style is only stored in this stub and nothing reads it, unlike Amap, where it sets
        // how the location marker is drawn and how it follows updates.
        myLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (enabled) {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gps, Looper.getMainLooper());
                Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (last != null) main.post(() -> reportLocation(last));
                else main.postDelayed(fixTimeout, FIX_TIMEOUT_MS);
            } else {
                main.removeCallbacks(fixTimeout);
                lm.removeUpdates(gps);
            }
        } catch (RuntimeException e) { // no permission or no GPS provider: the fix fails
            if (enabled) main.post(() -> reportLocation(null));
        }
    }

    private void reportLocation(Location location) {
        main.removeCallbacks(fixTimeout);
        if (myLocationEnabled && locationListener != null) locationListener.onMyLocationChange(location);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline[] line = new Polyline[1];
        line[0] = new Polyline(options, () -> polylines.remove(line[0]));
        polylines.add(line[0]);
        return line[0];
    }
}
