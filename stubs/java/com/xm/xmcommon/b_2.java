// Stand-in for an obfuscated class of the xm common SDK (com.xm.xmcommon.b_2, as the code calls it): the
// singleton a() that takes install-attribution data a(Context, String); no xm service, so it only keeps it.
package com.xm.xmcommon;

import android.content.Context;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();
    private String installData;

    public static b_2 a() {
        return INSTANCE;
    }

    public void a(Context context, String installData) {
        this.installData = installData;
    }
}
