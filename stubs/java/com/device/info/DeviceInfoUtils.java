// Stand-in for the com.device.info fingerprint library: it reads nothing from the device and reports
// every value as unknown ("" or 0; the cell info as "null|null|null", the form the caller starts with).
package com.device.info;

public class DeviceInfoUtils {
    public static String getMac() { return ""; }

    public static String getSsid() { return ""; }

    public static String getBssid() { return ""; }

    public static String getIpAddress() { return ""; }

    public static String getElectricity() { return ""; }

    public static String getBatteryState() { return ""; }

    public static String getTemperature() { return ""; }

    public static String getInsertSim() { return ""; }

    public static String getOperatorType() { return ""; }

    public static String getBrightness() { return ""; }

    public static String getVolume() { return ""; }

    public static String getUsbState() { return ""; }

    public static String getLockScreenState() { return ""; }

    public static int getBattery() { return 0; }

    public static long getStorage() { return 0; }

    public static long getMemory() { return 0; }

    public static String getCellInfo() { return "null|null|null"; }
}
