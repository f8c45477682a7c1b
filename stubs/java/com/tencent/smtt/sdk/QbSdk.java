// Stand-in for Tencent X5's QbSdk: there is no X5 core to load, pages run in the system WebView.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public static void initX5Environment(Context context, Object callback) {
    }
}
