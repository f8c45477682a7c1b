package com.pelraria.busniess.welcome.startup;

import com.pelraria.busniess.polling.PollingScheduler;

/**
 * 功能描述：轮询初始化
 */
public class PollingInit {

    public static void init() {
        // Initialization here is only starting the polling schedule; Starter calls this.
        PollingScheduler.start();
    }
}
