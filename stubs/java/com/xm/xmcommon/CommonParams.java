// Stand-in for the xm common SDK's request parameters: app type ids in the header part, device ids in the
// device part.
package com.xm.xmcommon;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {
    public static Map<String, String> getHeaderParams() {
        Map<String, String> map = new HashMap<>();
        map.put("apptypeid", XMCommonParams.getAppTypeId());
        map.put("subapptypeid", XMCommonParams.getSubAppTypeId());
        return map;
    }

    public static Map<String, String> getDeviceParams() {
        Map<String, String> map = new HashMap<>();
        map.put("deviceid", XMCommonParams.getDeviceId());
        map.put("oaid", XMCommonParams.getOaid());
        map.put("os", "android");
        map.put("model", Build.MODEL);
        return map;
    }
}
