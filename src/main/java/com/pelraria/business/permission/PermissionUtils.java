package com.pelraria.business.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.pelraria.business.common.storage.preference.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The start-up permissions: the basic ones (phone state and storage, used for the device id and
 * downloads) and the other ones (location, used by the guardian features).
 */
public class PermissionUtils {

    private static final String[] BASIC = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] OTHER = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    public static List<String> getLackedPermissions(Activity activity) {
        return lacked(activity, BASIC);
    }

    public static List<String> getLackedOtherPermissions(Activity activity) {
        return lacked(activity, OTHER);
    }

    private static List<String> lacked(Activity activity, String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list;
    }

    /**
     * False when the system will not show its prompt again: a permission was asked before, denied,
     * and "don't ask again" was ticked (no rationale offered any more).
     */
    public static boolean canRequestPermissions(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (PreferenceUtil.getBoolean("permission_asked_" + permission, false)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return false;
            }
        }
        for (String permission : permissions) {
            PreferenceUtil.putBoolean("permission_asked_" + permission, true);
        }
        return true;
    }

    public static void openPermissionSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
