/*
 * Static entry points for the poller: start() begins timed polling, and the callback's onActive
 * runs an early refresh in a ThreadUtils task, which only requests if the poll interval has
 * passed.
 */
package com.pelraria.busniess.polling;

import com.pelraria.business.app.base.listener.SimpleListener;
import com.pelraria.lib.common.utils.ThreadUtils;

public class PollingScheduler {
    public static SimpleListener callback = new SimpleListener() {
        @Override
        public void onActive() {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }

        @Override
        public void onInactive() {

        }
    };


    public static void start() {
        PollingManager.getInstance().start();
    }

    private static void refresh() {
        //实现刷新请求的具体逻辑
        PollingManager.getInstance().refreshIfDue();
    }
}
