/*
 * Keeps one shared instance that asks ContextCompat whether the app holds every permission in an
 * array.
 */
package com.pelraria.business.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {

    private static final PermissionChecker instance = new PermissionChecker();

    public static PermissionChecker getInstance() {
        return instance;
    }

    /**
     * True only when every one of the permissions is granted.
     */
    public boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array falls through to true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
