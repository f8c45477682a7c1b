package com.pelraria.business.app.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pelraria.business.app.base.listener.SimpleListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts started activities: the first start means the app came to the foreground, the last stop
 * that it went to the background. Registered listeners are told both.
 */
public class AppStateTracker implements Application.ActivityLifecycleCallbacks {

    private static final AppStateTracker INSTANCE = new AppStateTracker();
    private static final List<SimpleListener> listeners = new CopyOnWriteArrayList<>();
    private static Application registered;
    private int startedCount;

    /** Once per Application; a new one (a test host makes one per test) starts with nothing started. */
    public static synchronized void init(Application application) {
        if (registered != application) {
            registered = application;
            INSTANCE.startedCount = 0;
            application.registerActivityLifecycleCallbacks(INSTANCE);
        }
    }

    public static void addListener(SimpleListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            for (SimpleListener listener : listeners) {
                listener.onActive();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            for (SimpleListener listener : listeners) {
                listener.onInactive();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
