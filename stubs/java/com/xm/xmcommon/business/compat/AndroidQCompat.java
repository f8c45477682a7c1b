// Stand-in for the xm common SDK's Android 10 compatibility init: nothing to prepare here.
package com.xm.xmcommon.business.compat;

import android.content.Context;

public class AndroidQCompat {
    public static void init(Context context) {
    }
}
