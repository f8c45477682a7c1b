package com.pelraria.busniess.nativeh5.view.widget;

import android.app.Activity;
import android.content.Intent;

import com.pelraria.busniess.nativeh5.dsbridge.SHBridgeHelper;
import com.pelraria.busniess.nativeh5.dsbridge.jsapi.JsBridgeHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The app's H5 WebView: JavaScript and DOM storage on, and the JS bridge attached (page object
 * "JSToNative", every bridge method served by JsBridgeHandler under the name "").
 */
public class CommonWebView extends WebView {
    private final SHBridgeHelper bridgeHelper = new SHBridgeHelper();
    private final JsBridgeHandler jsBridgeHandler;

    public CommonWebView(Activity activity) {
        this(activity, false);
    }

    public CommonWebView(Activity activity, boolean allowPaste) {
        super(activity);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (!allowPaste) {
            // no long-press menu (select / paste) unless the host allows pasting
            getChildAt(0).setOnLongClickListener(v -> true);
        }
        bridgeHelper.attach(this, activity);
        jsBridgeHandler = new JsBridgeHandler(activity);
        bridgeHelper.registerObject(jsBridgeHandler, "");
    }

    public void onActivityResume() {
        onResume();
    }

    public void onActivityPause() {
        onPause();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        jsBridgeHandler.onActivityResult(requestCode, resultCode, data);
    }

    public void notifyViewAppear() {
        bridgeHelper.notifyViewDidAppear();
    }

    /**
     * Called by a host once page and background are set: the page takes the focus (for its inputs).
     */
    public void finishSetup() {
        requestFocus();
    }
}
