/*
 * A single Observable instance. Both dispatch forms end in the request form, which reposts itself
 * through a main-looper Handler when called from another thread. As a result, observers only ever
 * run on the main thread.
 */
package com.pelraria.business.app.event;

import android.os.Handler;
import android.os.Looper;

import com.pelraria.business.app.bean.AccountUpdateRequest;

import java.util.Observable;

/**
 * The app's one event bus: observers get every dispatched AccountUpdateRequest, on the main thread.
 */
public class AppActionManager extends Observable {

    private static final AppActionManager instance = new AppActionManager();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AppActionManager getInstance() {
        return instance;
    }

    public void dispatch(int type) {
        AccountUpdateRequest request = new AccountUpdateRequest();
        request.setType(type);
        dispatch(request);
    }

    public void dispatch(final AccountUpdateRequest request) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> dispatch(request));
            return;
        }
        // notifyObservers does nothing unless setChanged came first, so each dispatch needs both
        // calls.
        setChanged();
        notifyObservers(request);
    }
}
