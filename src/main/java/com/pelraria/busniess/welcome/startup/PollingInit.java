package com.pelraria.busniess.welcome.startup;

import com.pelraria.business.app.base.AppStateTracker;
import com.pelraria.busniess.polling.PollingScheduler;

/**
 * 功能描述：轮询初始化
 */
public class PollingInit {

    public static void init() {
        // Starts the polling schedule and refreshes it when the app returns to the foreground;
        // Starter calls this.
        PollingScheduler.start();
        AppStateTracker.addListener(PollingScheduler.callback);
    }
}
