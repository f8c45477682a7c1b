package com.pelraria.lib.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, for posting work to the main thread.
 */
public class MainHandlerHolder {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return handler;
    }
}
