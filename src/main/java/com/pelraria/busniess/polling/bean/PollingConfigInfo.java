package com.pelraria.busniess.polling.bean;

/**
 * 轮询配置解析结果
 */
public class PollingConfigInfo {
    private long polling_interval;

    public long getPolling_interval() {
        return polling_interval;
    }
}
