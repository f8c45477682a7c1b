package com.pelraria.lib.common.utils;

import android.os.SystemClock;

/**
 * Guards against double taps: a click counts only if 500 ms passed since the last counted one.
 */
public class ClickUtils {

    private static long lastClickTime;

    public static synchronized boolean isValidClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 500) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
