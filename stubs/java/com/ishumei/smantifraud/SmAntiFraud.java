// Stand-in for Shumei's anti-fraud SDK: a device id made from the build, stable on one device.
package com.ishumei.smantifraud;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SmAntiFraud {
    public static String getDeviceId() {
        String build = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(build.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
