/*
 * Read-only description of an offered update, filled from the update check reply.
 */
package com.pelraria.business.update.bean;

/**
 * The offered version: APK URL, version name, update type ("0".."3"), texts and image.
 */
public class OtaInfo {
    private String downloadUrl;
    private String versionName;
    /**
     * Kept as a string, so callers compare text values rather than numbers.
     */
    private String update_type;
    private String description;
    private String title;
    private String imgUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdate_type() {
        return update_type;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
