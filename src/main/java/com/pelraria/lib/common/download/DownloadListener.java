package com.pelraria.lib.common.download;

/**
 * Download events, called on the download thread. Subclasses override the ones they need.
 */
public abstract class DownloadListener {

    public void onStart() {
    }

    /**
     * @param progress percent done, 0..100
     * @param total    size in bytes, -1 when the server does not tell it
     */
    public void onProgress(int progress, long total) {
    }

    public void onComplete() {
    }

    public void onFailure() {
    }
}
