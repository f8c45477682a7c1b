/*
 * Answer to a permission request: all granted, or denied.
 */
package com.pelraria.business.permission;

public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
