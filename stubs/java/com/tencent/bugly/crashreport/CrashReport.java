// Stand-in for the crash-reporting SDK (Tencent Bugly CrashReport): there is no report server here, so init does nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context) {
    }
}
