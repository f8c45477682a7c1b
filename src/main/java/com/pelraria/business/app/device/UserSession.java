/*
 * Gathers request parameters for the current session: identifiers from DeviceId, account fields
 * from AccountSession, location and region from their singletons, and a JSON snapshot of device
 * state. Most getters read live values on each call. Cell info, lock-screen security and boot time
 * are static fields set when the class loads, and only updateCellInfo changes cellInfo afterwards.
 * Class loading calls AppContext.getContext(), so that context must be ready before any member
 * here is first used.
 */
package com.pelraria.business.app.device;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.device.info.DeviceInfoUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ishumei.smantifraud.SmAntiFraud;
import com.pelraria.business.AppContext;
import com.pelraria.business.AppParams;
import com.pelraria.business.app.account.bean.LoginInfo;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.business.app.adid.AdIdProvider;
import com.pelraria.business.common.cache.RegionCache;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.common.util.DateUtils;
import com.xm.xmcommon.XMCommonParams;
import com.xm.xmcommon.business.location.LocationManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户会话
 * Description: 记录用户在【本次会话】中的信息，包括用户信息、设备信息、位置信息等
 */
public class UserSession {

    /**
     * Three "null" parts joined by pipes, which getCellInfo returns until updateCellInfo has run.
     */
    private static String cellInfo = "null" + "|" + "null" + "|" + "null";
    /**
     * Evaluated once when the class loads, so a lock setting changed later is not reflected in
     * this field.
     */
    private static boolean lockScreenSecure = isLockScreenSecure(AppContext.getContext());
    /**
     * Formatted once at class load. For example, a clock of 1,000,000 ms with 400,000 ms since
     * boot gives a boot time of 600,000 ms.
     */
    private static String bootTime = DateUtils.formatDate(getBootTime(), true);

    // ----------------------------------- 基础标识参数 -------------------------------

    /**
     * 获取imei
     *
     * @return imei
     */
    public static String getImei() {
        return DeviceId.getImei(AppContext.getContext());
    }


    /**
     * 获取androidId
     *
     * @return androidId
     */
    public static String getAndroidId() {
        return DeviceId.getAndroidId(AppContext.getContext());
    }

    public static String getAccountId() {
        return AccountSession.getInstance(AppContext.getContext()).getAccid();
    }

    public static boolean isLoggedIn() {
        return AccountSession.getInstance(AppContext.getContext()).isLoggedIn();
    }

    public static String getLoginToken() {
        return AccountSession.getInstance(AppContext.getContext()).getLoginToken();
    }

    public static String getInviteCode() {
        return AccountSession.getInstance(AppContext.getContext()).getInviteCode();
    }

    /**
     * "1" while the current account is a guest (visitor) account, else "0".
     */
    public static String isFromVisitor() {
        return AccountSession.getInstance(AppContext.getContext()).isGuest() ? "1" : "0";
    }

    /**
     * The source a login comes from is the install channel.
     */
    public static String getFromSource() {
        return PrivacyChecker.getChannel(AppContext.getContext());
    }

    public static String getAccountName() {
        LoginInfo loginInfo = AccountSession.getInstance(AppContext.getContext()).getLoginInfo();
        return loginInfo != null ? loginInfo.getAccount() : "";
    }

    public static String getXmDeviceId() {
        return XMCommonParams.getDeviceId();
    }

    public static String getAppVersion() {
        return AppParams.getVersion();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getPosition() {
        return LocationManager.getInstance().getPosition();
    }

    /**
     * Same source as isLoggedIn, encoded as "1" or "0" for use as a parameter string.
     */
    public static String getLoginState() {
        return AccountSession.getInstance(AppContext.getContext()).isLoggedIn() ? "1" : "0";
    }

    public static String getOaid() {
        return XMCommonParams.getOaid();
    }

    public static String getHisPidc() {
        return RegionCache.getInstance().getProvince();
    }

    public static String getHisPid() {
        return RegionCache.getInstance().getProvinceId();
    }

    public static String getHisCidc() {
        return RegionCache.getInstance().getCity();
    }

    public static String getHisCid() {
        return RegionCache.getInstance().getCityId();
    }

    public static String getLatitude() {
        return LocationManager.getInstance().getLatitude();
    }

    public static String getLongitude() {
        return LocationManager.getInstance().getLongitude();
    }

    /**
     * Puts position and four region fields into the map that XMCommonParams returned, replacing
     * any entries with the same keys, and returns that same map.
     */
    public static Map<String, String> getCommonParams() {
        Map<String, String> map = XMCommonParams.getCommonParams();
        map.put("position", getPosition());
        map.put("hispidc", getHisPidc());
        map.put("hispid", getHisPid());
        map.put("hiscidc", getHisCidc());
        map.put("hiscid", getHisCid());
        return map;
    }

    /**
     * Every field is added inside one try block, so if any put throws, the fields added before it
     * are kept and the rest are missing from the returned string. Empty coordinates are written as
     * the text "null", and an album count of zero is also reported as "null".
     */
    public static String getDeviceEnvironment() {
        JSONObject object = new JSONObject();
        try {
            object.put("mac", DeviceInfoUtils.getMac());
            object.put("ssid", DeviceInfoUtils.getSsid());
            object.put("bssid", DeviceInfoUtils.getBssid());
            object.put("ipAddress", DeviceInfoUtils.getIpAddress());
            object.put("locationType", "gaode");
            String lat = LocationManager.getInstance().getLatitude();
            String lng = LocationManager.getInstance().getLongitude();
            object.put("lat", TextUtils.isEmpty(lat) ? "null" : lat);
            object.put("lng", TextUtils.isEmpty(lng) ? "null" : lng);
            object.put("ele", DeviceInfoUtils.getElectricity());
            object.put("state", DeviceInfoUtils.getBatteryState());
            object.put("temperature", DeviceInfoUtils.getTemperature());
            object.put("insertsim", DeviceInfoUtils.getInsertSim());
            object.put("operatortype", DeviceInfoUtils.getOperatorType());
            object.put("brightness", DeviceInfoUtils.getBrightness());
            object.put("volume", DeviceInfoUtils.getVolume());
            object.put("usb", DeviceInfoUtils.getUsbState());
            // Only the first successful read touches /proc/cpuinfo; later calls use the cached
            // name.
            object.put("cpu", CpuInfo.getCpuName());
            object.put("lockscreen", DeviceInfoUtils.getLockScreenState());
            int albumCount = PreferenceUtil.getInt("ALBUM_COUNT", 0);
            object.put("imagecount", albumCount != 0 ? String.valueOf(albumCount) : "null");
            object.put("battery", String.valueOf(DeviceInfoUtils.getBattery()));
            object.put("storage", String.valueOf(DeviceInfoUtils.getStorage()));
            object.put("memory", String.valueOf(DeviceInfoUtils.getMemory()));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return object.toString();
    }

    public static String getCellInfo() {
        return cellInfo;
    }

    /**
     * Assigns the fresh value and returns it, so later getCellInfo calls see it.
     */
    public static String updateCellInfo() {
        return cellInfo = DeviceInfoUtils.getCellInfo();
    }

    public static String getNickname() {
        return AccountSession.getInstance(AppContext.getContext()).getNickname();
    }

    public static boolean isNewUser() {
        return AccountSession.getInstance(AppContext.getContext()).isNewUser();
    }

    public static String getMobile() {
        return AccountSession.getInstance(AppContext.getContext()).getMobile();
    }

    public static String getShumeiDeviceId() {
        return SmAntiFraud.getDeviceId();
    }

    public static String getCachedAdId() {
        return AdIdProvider.getInstance().getCachedAdId();
    }

    public static String getAdId() {
        return AdIdProvider.getInstance().getAdId(AppContext.getContext());
    }

    /**
     * 获取安装日期(yyMMdd)，未记录时取当天
     */
    public static String getInstallDate() {
        // The default of today's date is not stored, so while no install date is recorded the
        // result changes from day to day.
        long currentTimeMillis = System.currentTimeMillis();
        return PreferenceUtil.getString("key_install_date",
                new SimpleDateFormat("yyMMdd").format(new Date(currentTimeMillis)));
    }

    /**
     * Converts the yyMMdd install date to yyyy-MM-dd. Non-lenient parsing makes a value with month
     * 13 throw, and the method then returns "".
     */
    public static String getFormattedInstallDate() {
        String installDate = getInstallDate();
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        format.setLenient(false);
        try {
            Date date = format.parse(installDate);
            return new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
            return "";
        }
    }

    public static String getAppTypeId() {
        return XMCommonParams.getAppTypeId();
    }

    public static String getSubAppTypeId() {
        return XMCommonParams.getSubAppTypeId();
    }

    /**
     * Wall-clock time minus milliseconds since boot, so changing the device clock shifts the
     * result.
     */
    private static long getBootTime() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * Asks KeyguardManager and falls back to the reflective LockPatternUtils check only if that
     * call throws.
     */
    private static boolean isLockScreenSecure(Context context) {
        try {
            return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return isLockPatternSecure(context);
        }
    }

    // 通过反射调用系统隐藏的 LockPatternUtils 判断是否设置了锁屏密码
    private static boolean isLockPatternSecure(Context context) {
        // Stays false when any reflective step fails, because the exception is ignored.
        boolean secure = false;
        try {
            Class<?> lockPatternUtilsClass = Class.forName("com.android.internal.widget.LockPatternUtils");
            Object lockPatternUtils = lockPatternUtilsClass.getConstructor(Context.class)
                    .newInstance(context.getApplicationContext());
            secure = (Boolean) lockPatternUtilsClass.getMethod("isSecure").invoke(lockPatternUtils);
        } catch (Exception e) {
        }
        return secure;
    }

    /**
     * getAppName and getAppCode return fixed strings rather than values read from the package.
     */
    public static String getAppName() {
        return "tiantianshouhu";
    }

    public static String getAppCode() {
        return "TTSHAND";
    }

    /**
     * getAppInfo and the methods after it return empty strings to every caller.
     */
    public static String getAppInfo() {
        return "";
    }

    public static String getLastStat() {
        return "";
    }

    public static String getThisStat() {
        return "";
    }

    public static String getAppInfoList() {
        return "";
    }

    public static String getStartingProgram() {
        return "";
    }

    public static String getExtraInfo() {
        return "";
    }
}
