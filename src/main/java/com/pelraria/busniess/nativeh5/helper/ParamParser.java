/*
 * Turns a flat JSON object of page-supplied parameters into a string map, replacing placeholder
 * values with live app data. parseParams walks every key, and any value that both starts and ends
 * with two underscores goes through resolveMacro. resolveMacro maps known names to login, account,
 * device, location and clipboard values. Unknown placeholders are kept as written, and a parse
 * failure yields null rather than a partial map.
 */
package com.pelraria.busniess.nativeh5.helper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.AppContext;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.business.app.device.UserSession;
import com.pelraria.business.share.WeChatManager;
import com.pelraria.lib.common.utils.ClipboardUtils;
import com.xm.xmcommon.business.location.LocationManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ParamParser {

    public static Map<String, String> parseParams(String params) {
        try {
        Map<String, String> result = new HashMap<>();
        JSONObject json = new JSONObject(params);
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // getString returns the text form of any value, e.g. the number 5 becomes "5".
            String value = json.getString(key);
            // "__" alone also matches both checks and, being no known name, is kept unchanged.
            if (value != null && value.startsWith("__") && value.endsWith("__")) {
                value = resolveMacro(value);
                // A placeholder whose source returns null is sent as the text "null" rather than a
                // missing value.
                if (value == null) {
                    value = "null";
                }
            }
            result.put(key, value);
        }
        return result;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Names match exactly and case-sensitively; the "" + forms already turn a null source into
     * "null", and the others may return null, which parseParams then turns into "null".
     */
    private static String resolveMacro(String macro) {
        if (macro == null) {
            return "null";
        }
        if (macro.equals("__lt__")) {
            return "" + (UserSession.getLoginToken());
        } else if (macro.equals("__tsid__")) {
            return AccountSession.getInstance(AppContext.getContext()).getTsid();
        } else if (macro.equals("__accountname__")) {
            return "" + UserSession.getAccountName();
        } else if (macro.equals("__avator__")) {
            return AccountSession.getInstance(AppContext.getContext()).getFigureUrl();
        } else if (macro.equals("__nickname__")) {
            return AccountSession.getInstance(AppContext.getContext()).getNickname();
        } else if (macro.equals("__installedwechat__")) {
            return WeChatManager.getInstance(AppContext.getContext()).isWeChatInstalled() ? "1" : "0";
        } else if (macro.equals("__appinfo__")) {
            return "" + UserSession.getAppInfo();
        } else if (macro.equals("__laststat__")) {
            return "" + UserSession.getLastStat();
        } else if (macro.equals("__thisstat__")) {
            return "" + UserSession.getThisStat();
        } else if (macro.equals("__smdeviceid__")) {
            return UserSession.getShumeiDeviceId();
        } else if (macro.equals("__appinfolist__")) {
            return UserSession.getAppInfoList();
        } else if (macro.equals("__startingprogram__")) {
            return UserSession.getStartingProgram();
        } else if (macro.equals("__installphone__")) {
            return ClipboardUtils.getInstallPhone(AppContext.getContext());
        } else if (macro.equals("__installtime__")) {
            return UserSession.getInstallDate();
        } else if (macro.equals("__usertype__")) {
            return String.valueOf(AccountSession.getInstance(AppContext.getContext()).getCurPlatform());
        } else if (macro.equals("__lng__")) {
            return LocationManager.getInstance().getLongitude();
        } else if (macro.equals("__lat__")) {
            return LocationManager.getInstance().getLatitude();
        } else if (macro.equals("__basestation__")) {
            return UserSession.getCellInfo();
        }
        // Unrecognised names pass through unchanged, e.g. __foo__ stays __foo__.
        return macro;
    }
}
