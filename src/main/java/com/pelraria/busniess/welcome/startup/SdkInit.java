/*
 * Runs BusinessInit.init on a ThreadUtils worker, so init returns before business setup finishes.
 */
package com.pelraria.busniess.welcome.startup;

import android.content.Context;

import com.pelraria.business.core.startup.BusinessInit;
import com.pelraria.lib.common.utils.ThreadUtils;

public class SdkInit {

    public static void init(Context context) {

        ThreadUtils.execute(() -> BusinessInit.init());
    }
}
