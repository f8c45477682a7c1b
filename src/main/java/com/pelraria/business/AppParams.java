package com.pelraria.business;

/**
 * Process-wide static values, null until their setter runs. Each process holds its own copy.
 */
public class AppParams {
    /**
     * 渠道号
     */
    private static String channel = null;

    /**
     * 版本号
     */
    private static String version = null;


    /**
     * 设备id
     */
    private static String deviceId = null;

    /**
     * Three app-identity values copied from string resources at start-up.
     */
    private static String primary = null;
    private static String secondary = null;
    private static String tertiary = null;

    public static void setPrimary(String primary) {
        AppParams.primary = primary;
    }

    public static void setSecondary(String secondary) {
        AppParams.secondary = secondary;
    }

    public static void setTertiary(String tertiary) {
        AppParams.tertiary = tertiary;
    }

    public static void setChannel(String channel) {
        AppParams.channel = channel;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String version) {
        AppParams.version = version;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        AppParams.deviceId = deviceId;
    }
}
