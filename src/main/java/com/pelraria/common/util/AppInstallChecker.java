package com.pelraria.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppInstallChecker {

    /**
     * Asks QQ to open the join page of the group with this key. False when no installed app
     * handles it (QQ is missing).
     */
    public static boolean openQQGroup(Activity activity, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url="
                + Uri.encode("http://qm.qq.com/cgi-bin/qm/qr?from=app&p=android&k=" + key)));
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
