/*
 * Both public entry points reach the private installFile, which builds the intent with
 * installIntent and starts it. Any exception is printed and dropped. Two examples are a device
 * with no installer and a file outside the FileProvider's configured paths, which makes
 * getUriForFile throw.
 */
package com.pelraria.business.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded APK to the system installer. From Android 7 the file is shared through the
 * FileProvider "<packageName>.fileprovider".
 */
public class ApkInstaller {

    public static void installFromPath(Context context, String path, String packageName) {
        installFile(context, new File(path), packageName);
    }

    public static void installFile(Activity activity, File file, String packageName) {
        // The cast selects the private Context overload; without it this method would call itself.
        installFile((Context) activity, file, packageName);
    }

    private static void installFile(Context context, File file, String packageName) {
        try {
            context.startActivity(installIntent(context, file, packageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The package installer's Intent for the file. */
    public static Intent installIntent(Context context, File file, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, packageName + ".fileprovider", file);
            // The installer must read the content URI, so read permission is granted for this
            // intent only.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context, such as the application context, start the
        // installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
