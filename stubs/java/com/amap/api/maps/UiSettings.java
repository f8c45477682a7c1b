// Stand-in for Amap's UiSettings (com.amap.api.maps): the map's control switches, kept as fields.
package com.amap.api.maps;

public final class UiSettings {
    boolean myLocationButton = true, zoomControls = true, scaleControls, compass;
    int logoBottomMargin;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setLogoBottomMargin(int margin) {
        logoBottomMargin = margin;
    }
}
