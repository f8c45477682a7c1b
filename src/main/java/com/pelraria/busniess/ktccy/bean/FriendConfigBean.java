/*
 * Serializable data holder for one friend-related configuration: an id, an in-progress flag, a
 * source type, and a place given by latitude, longitude, radius, address and remark. It has no
 * logic beyond getters and setters, and numbers that are never set stay at the Java defaults of 0
 * and false.
 */
package com.pelraria.busniess.ktccy.bean;

import java.io.Serializable;

public class FriendConfigBean implements Serializable {

    private String configId;
    private boolean inProgress;
    /**
     * Stored as given; the shown code attaches no meaning to its values.
     */
    private int sourceType;
    /**
     * Plain doubles with no range check, so 0.0 cannot be told apart from unset.
     */
    private double latitude;
    private double longitude;
    private String locationRemark;
    private String locationAddress;
    private int radius;//半径

    public String getConfigId() {
        return configId;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public String getLocationRemark() {
        return locationRemark;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public void setLocationRemark(String locationRemark) {
        this.locationRemark = locationRemark;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
