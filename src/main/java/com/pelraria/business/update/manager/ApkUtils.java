package com.pelraria.business.update.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.pelraria.business.AppContext;

import java.io.File;

public class ApkUtils {

    /**
     * Where the APK of a URL is saved: the app's download folder, under the URL's last path
     * segment.
     */
    public static String getDownloadPath(String url) {
        Context context = AppContext.getContext();
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        dir.mkdirs();
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        return new File(dir, name == null || name.isEmpty() ? "update.apk" : name).getAbsolutePath();
    }

    public static String getApkVersionName(Context context, String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null ? info.versionName : "";
    }

    /**
     * An APK is valid when the package manager can read its package info.
     */
    public static boolean isApkValid(Context context, String path) {
        return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }
}
