/*
 * The host must forward its onActivityResult to handleActivityResult, or the page's file input
 * never gets an answer.
 */
package com.pelraria.busniess.nativeh5.view.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Chrome client of the H5 screens: a page's file input opens the system chooser (request code 1);
 * the host hands the result back through handleActivityResult.
 */
public class BaseWebChromeClient extends WebChromeClient {
    public static final int REQUEST_FILE_CHOOSER = 1;

    protected Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public BaseWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                                     android.webkit.WebChromeClient.FileChooserParams params) {
        filePathCallback = callback;
        try {
            // If the chooser cannot start, the page is answered at once with a cancelled result,
            // which parses to null, so its file input is not left waiting.
            activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
        } catch (Exception e) {
            handleActivityResult(REQUEST_FILE_CHOOSER, Activity.RESULT_CANCELED, null);
        }
        // Returning true tells the WebView that this client handles the chooser and will answer
        // the callback.
        return true;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        filePathCallback.onReceiveValue(android.webkit.WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        // Clearing the callback means each stored callback is answered once, and a later stray
        // result with code 1 does nothing.
        filePathCallback = null;
    }
}
