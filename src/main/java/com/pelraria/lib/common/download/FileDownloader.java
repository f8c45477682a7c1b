package com.pelraria.lib.common.download;

import com.pelraria.lib.common.utils.ThreadUtils;
import com.pelraria.lib.http.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL into a file on a background thread. The file is written under a ".tmp" name and
 * renamed when complete, so a partial download never looks finished.
 */
public class FileDownloader {

    public static void download(final String url, final File target, final DownloadListener listener) {
        ThreadUtils.execute(() -> {
            File temp = new File(target.getPath() + ".tmp");
            listener.onStart();
            try (Response response = HttpManager.getInstance().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new java.io.IOException("HTTP " + response.code());
                }
                long total = response.body().contentLength();
                long done = 0;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        listener.onProgress(total > 0 ? (int) (done * 100 / total) : 0, total);
                    }
                }
                if (!temp.renameTo(target)) {
                    throw new java.io.IOException("rename failed");
                }
                listener.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                temp.delete();
                listener.onFailure();
            }
        });
    }
}
