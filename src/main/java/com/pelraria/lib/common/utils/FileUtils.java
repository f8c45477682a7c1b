/*
 * Turns a picked content Uri or a Base64 string into a file on the device and answers its absolute
 * path, or "" when a step fails. getPathFromUri asks the content resolver for a display name, then
 * streams the content into the cache folder under that name. saveBase64 writes decoded bytes into
 * the app's external pictures folder, or into internal files when that folder is not available.
 */
package com.pelraria.lib.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.pelraria.business.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * A local file path for a picked Uri: a file Uri's own path, else a copy in the cache folder
     * under the document's display name. "" on failure.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Fallback name, used when the provider gives no display name or the query throws.
        String name = "pick_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                // getName keeps only the last segment, so a display name like "a/b.jpg" becomes
                // "b.jpg" and the copy lands directly in the cache folder.
                name = new File(cursor.getString(0)).getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A file of the same name is overwritten.
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream. If openInputStream gave null, read throws,
            // which ends in the catch and returns "".
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Decodes the Base64 text into the app's pictures folder; returns the file path, "" on failure.
     */
    public static String saveBase64(String base64, String fileName) {
        Context context = AppContext.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir != null ? dir : context.getFilesDir(), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            // Malformed Base64 makes decode throw, which ends in the catch.
            out.write(Base64.decode(base64, Base64.DEFAULT));
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
