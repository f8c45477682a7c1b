/*
 * Keeps one shared WeChat API handle. The first getInstance call stores its Context, creates the
 * API and registers the WeChat app id. The static api field then serves both the install check and
 * getApi.
 */
package com.pelraria.business.share;

import android.content.Context;

import com.pelraria.business.app.account.config.AccountInit;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信管理类
 */

public class WeChatManager {

    /**
     * Static, so it outlives the holder and is replaced whenever initApi runs again.
     */
    public static IWXAPI api;
    public static WeChatManager instance;
    Context context;

    private WeChatManager(Context context) {
        this.context = context;
        initApi();
    }

    public static WeChatManager getInstance(Context context) {
        if(instance == null) {
            instance = new WeChatManager(context);
        }
        return instance;
    }

    public void initApi() {
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(AccountInit.WECHAT_APP_ID);
    }

    public boolean isWeChatInstalled() {
        return api.isWXAppInstalled();
    }

    public IWXAPI getApi() {
        return api;
    }
}
