// Stand-in for Amap's MyLocationStyle (com.amap.api.maps.model).
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private int type;

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }
}
