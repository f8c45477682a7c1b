package com.pelraria.busniess.welcome.init;

import android.app.Application;
import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

/**
 * 主进程启动时初始化的第三方 SDK
 */
public class SdkInitializer {

    /** 初始化腾讯 X5 内核 */
    public static void initX5(Context context) {
        QbSdk.initX5Environment(context, null);
    }

    /** 初始化崩溃上报 */
    public static void initCrashReport(Application application) {
        CrashReport.initCrashReport(application);
    }
}
