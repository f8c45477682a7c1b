/*
 * Each check lower-cases Build.MANUFACTURER and tests for a substring, so any maker whose name
 * contains the text matches. A null manufacturer always gives false.
 */
package com.pelraria.business.common.toast.compat.os.rom;

import android.os.Build;

/**
 * Tells the phone maker's ROM from Build.MANUFACTURER.
 */
public class RomUtils {

    private static boolean is(String maker) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains(maker);
    }

    public static boolean isHuawei() {
        // Honor devices count as Huawei here.
        return is("huawei") || is("honor");
    }

    public static boolean isMiui() {
        return is("xiaomi");
    }

    public static boolean isSamsung() {
        return is("samsung");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isMeizu() {
        return is("meizu");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isCoolpad() {
        // Coolpad is matched under either maker name.
        return is("coolpad") || is("yulong");
    }
}
