package com.pelraria.business.app.account.config;

import android.content.Context;

import com.xiaoxian.guardian.everyday.R;

/**
 * Account SDK configuration: the WeChat and QQ app ids, read from string resources at start-up.
 */
public class AccountInit {

    public static String WECHAT_APP_ID;
    public static String QQ_APP_ID;

    public static void init(Context context) {
        WECHAT_APP_ID = context.getString(R.string.wechat_app_id);
        QQ_APP_ID = context.getString(R.string.qq_app_id);
    }
}
