// Stand-in for the xm common SDK's device parameters: an id made from the build (stable on one device),
// no OAID, no app type ids of the vendor's.
package com.xm.xmcommon;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class XMCommonParams {
    public static String getDeviceId() {
        String build = "xm/" + Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(build.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static String getOaid() {
        return "";
    }

    public static String getAppTypeId() {
        return "";
    }

    public static String getSubAppTypeId() {
        return "";
    }

    /** A new mutable map: the header and device parameters together. */
    public static Map<String, String> getCommonParams() {
        Map<String, String> map = CommonParams.getHeaderParams();
        map.putAll(CommonParams.getDeviceParams());
        return map;
    }
}
