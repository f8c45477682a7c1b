package com.pelraria.common.init;

import com.pelraria.business.AppContext;

public class DebugConfig {

    /**
     * "1" in a debug set-up, else "0".
     */
    public static String getDebugFlag() {
        return AppContext.isDebug() ? "1" : "0";
    }
}
