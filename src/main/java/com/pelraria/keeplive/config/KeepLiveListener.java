package com.pelraria.keeplive.config;

/**
 * Told when the keep-alive service is running and when it has stopped.
 */
public interface KeepLiveListener {
    void onRunning();

    void onStopped();
}
