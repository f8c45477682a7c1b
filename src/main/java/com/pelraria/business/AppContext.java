/*
 * Static slots for the Application, a Context and a debug flag, read through getters from anywhere
 * in the process; until they are set they return null and false. The Application form of init also
 * starts foreground tracking with AppStateTracker, while the Context form stores only the context
 * and leaves the Application null.
 */
package com.pelraria.business;

import android.app.Application;
import android.content.Context;

import com.pelraria.business.app.base.AppStateTracker;

/**
 * Process-wide holder of the Application and its context, set once at start-up.
 */
public class AppContext {

    private static Application application;
    private static Context context;
    private static boolean debug;

    public static void init(Application app) {
        setApplication(app);
        // Falls back to the Application itself when getApplicationContext returns null.
        setContext(app.getApplicationContext() != null ? app.getApplicationContext() : app);
        AppStateTracker.init(app);
    }

    public static void init(Context ctx) {
        setContext(ctx);
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return context;
    }
}
