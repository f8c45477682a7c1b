/*
 * Startup entry whose only step is PollingInit.init.
 */
package com.pelraria.busniess.welcome.startup;

public class Starter {

    public static void init() {
        PollingInit.init();
    }
}
