/*
 * Holds one location record as it moves between the t_location table and a JSON form. LocationDao
 * fills it from a row or writes its fields into one column by column, and toJson builds a compact
 * JSON object that leaves out the row id, account id and upload flag.
 */
package com.pelraria.business.db.bean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationBean {
    /**
     * Mirrors the table's auto-increment location_id; updateAll finds rows by this value, so it
     * must be the one read from the table.
     */
    private int locationId;
    private String accid;
    private long locationTime;
    private double longitude;
    private double latitude;
    private float accuracy;
    private float speed;
    private float bearing;
    private double altitude;
    private String buildingId;
    private int locationType;
    /**
     * Queries select only rows where this is 1, and updateAll writes it back for each row.
     */
    private int uploadFlag;

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public long getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(int uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    @Override
    public String toString() {
        return "BaseLocationBean{" +
                "accid='" + accid + '\'' +
                ",locationTime=" + locationTime +
                ",longitude=" + longitude +
                ",latitude=" + latitude +
                ",accuracy=" + accuracy +
                ",speed=" + speed +
                ",bearing=" + bearing +
                ",altitude=" + altitude +
                ",buildingId='" + buildingId + '\'' +
                ",locationType=" + locationType +
                ",uploadFlag=" + uploadFlag +
                '}';
    }

    /**
     * Writes the keys locTs, lng, lat, accuracy, speed, bearing, alt, bdId and locType.
     */
    public String toJson()  {
        JSONObject object = new JSONObject();
        try {
            // Integer division truncates, so a locationTime of 1,234,567 becomes 1234.
            object.put("locTs", locationTime / 1000L);
            object.put("lng", longitude);
            object.put("lat", latitude);
            object.put("accuracy", accuracy);
            object.put("speed", speed);
            object.put("bearing", bearing);
            object.put("alt", altitude);
            object.put("bdId", buildingId);
            object.put("locType", locationType);
            return object.toString();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            return "";
        }
    }
}
