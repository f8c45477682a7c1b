package com.pelraria.busniess.polling.bean;

/**
 * 轮询配置解析结果
 */
public class PollingConfigInfo {
    private long polling_interval;

    public long getPolling_interval() {
        return polling_interval;
    }

    public void setPolling_interval(long polling_interval) {
        this.polling_interval = polling_interval;
    }
}
