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
