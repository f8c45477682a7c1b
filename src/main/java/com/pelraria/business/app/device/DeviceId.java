/*
 * Supplies device identifiers with caching in preferences. The IMEI is read from TelephonyManager
 * only when phone-state permission is granted. The Android ID is read from secure settings, and a
 * random persisted id replaces it when it is empty or on a fixed list of rejected values.
 * isValidId and isUniqueId are the gates that decide whether a cached or freshly read value is
 * kept.
 */
package com.pelraria.business.app.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.common.storage.preference.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeviceId {

    // 已知的无效 android_id
    private static final List<String> knownInvalidIds;

    static {
        knownInvalidIds = new ArrayList<>();
        knownInvalidIds.add("9774d56d682e549c");
        knownInvalidIds.add("0123456789abcdef");
        knownInvalidIds.add("a5f5faddde9e9f02");
        knownInvalidIds.add("8e17f7422b35fbea");
    }

    /**
     * Returns the cached IMEI if it passes isValidId. Otherwise it reads the IMEI from the system
     * and caches and returns it only when valid, else returns null and caches nothing. Without the
     * permission, imeiStr keeps the rejected cached value, which then fails the second check.
     */
    public static String getImei(Context context) {
        String imeiStr = PreferenceUtil.getString("zdd_ime", null);

        if (!isValidId(imeiStr)) {
            try {
                if (ContextCompat.checkSelfPermission(context,
                        android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    imeiStr = tm.getDeviceId();
                }

                if (!isValidId(imeiStr)) {
                    return null;
                }
                PreferenceUtil.putString("zdd_ime", imeiStr);
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
                return null;
            }
        }

        return imeiStr;
    }

    /**
     * Rejects empty values, the literal "null", anything shorter than three characters, and
     * strings made of one repeated character. For example, "0000" has three equal adjacent pairs,
     * equal to length-1, and fails, while "0001" has two and passes.
     */
    public static boolean isValidId(String id) {
        if (TextUtils.isEmpty(id) || "null".equals(id) || id.length() < 3) {
            return false;
        }

        int sameCount = 0;
        for (int i = 0; i < id.length() - 1; i++) {
            final char c1 = id.charAt(i);
            final char c2 = id.charAt(i + 1);
            if (c1 == c2) {
                sameCount++;
            }
        }
        if (sameCount == id.length() - 1) {
            return false;
        }
        return true;
    }

    /**
     * The system value is stored even when it fails isUniqueId. The second check then overwrites
     * the same key with the fallback uid, so the stored value matches the one returned.
     */
    public static String getAndroidId(Context context) {
        String androidId = PreferenceUtil.getString("zdd_android_id", null);
        if (!isUniqueId(androidId)) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                PreferenceUtil.putString("zdd_android_id", androidId);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
        if (!isUniqueId(androidId)) {
            androidId = getOrCreateUid();
            PreferenceUtil.putString("zdd_android_id", androidId);
        }

        return androidId;
    }

    /**
     * Unlike isValidId, there is no length or repeated-character test here; only emptiness, "null"
     * and the fixed list apply.
     */
    private static boolean isUniqueId(String id) {
        if (TextUtils.isEmpty(id) || "null".equals(id)) {
            return false;
        }
        if (knownInvalidIds.contains(id)) {
            return false;
        }
        return true;
    }

    /**
     * The generated uid has its own key, so it stays the same even when the android id key is
     * rewritten.
     */
    private static String getOrCreateUid() {
        String uid = PreferenceUtil.getString("zdd_device_uid", null);
        if (TextUtils.isEmpty(uid)) {
            uid = generateUid();
            PreferenceUtil.putString("zdd_device_uid", uid);
        }
        return uid;
    }

    private static String generateUid() {
        // A random UUID loses its four hyphens and keeps 32 hex characters, so with the prefix the
        // result is 35 characters long.
        return "zdd" + UUID.randomUUID().toString().replace("-", "");
    }
}
