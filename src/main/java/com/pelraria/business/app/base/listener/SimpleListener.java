package com.pelraria.business.app.base.listener;

/**
 * Told by AppStateTracker when the app comes to the foreground (onActive) or goes to the
 * background (onInactive).
 */
public interface SimpleListener {
    void onActive();

    void onInactive();
}
