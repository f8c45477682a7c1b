/*
 * Runs runtime permission requests and routes each answer to the callback that asked. A request
 * that is already fully granted is answered at once. Otherwise the callback is filed under a fresh
 * request code. The result forwarded for that code then removes the callback and answers it.
 */
package com.pelraria.business.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for runtime permissions with ActivityCompat.requestPermissions. BaseActivity forwards its
 * onRequestPermissionsResult here, and the waiting callback hears granted (all) or denied.
 */
public class PermissionRequester {

    private static final PermissionRequester instance = new PermissionRequester();
    private final Map<Integer, PermissionCallback> pending = new HashMap<>();
    private int nextRequestCode = 0x5000;

    public static PermissionRequester getInstance() {
        return instance;
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (PermissionChecker.getInstance().hasPermissions(activity, permissions)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        // Each request gets its own code (0x5000, then 0x5001 and so on), so answers to
        // overlapping requests reach the right callback.
        int requestCode = nextRequestCode++;
        pending.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.remove(requestCode);
        if (callback == null) {
            return;
        }
        // An empty result array counts as denied, and any single non-granted entry also turns the
        // outcome to denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
