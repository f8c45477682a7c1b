/*
 * Keeps one shared holder for a Tencent SDK instance, created from the QQ app id and the first
 * Context passed in; later getInstance calls ignore their Context and return that same holder.
 */
package com.pelraria.business.share;

import android.content.Context;

import com.pelraria.business.app.account.config.AccountInit;
import com.tencent.tauth.Tencent;

/**
 * Tencent管理类
 */
public class TencentManager {

    public static TencentManager instance;
    Context context;
    private Tencent tencent;

    private TencentManager(Context context) {
        this.context = context;
        initTencent();
    }

    public static TencentManager getInstance(Context context) {
        if(instance == null) {
            instance = new TencentManager(context);
        }
        return instance;
    }

    public void initTencent() {
        // Runs again on each call, replacing the stored SDK instance with a new one.
        tencent = Tencent.createInstance(AccountInit.QQ_APP_ID, context);
    }

    public Tencent getTencent() {
        return tencent;
    }

}
