package com.pelraria.busniess.nativeh5.view.activity;

import android.view.View;

/**
 * CommonH5Activity without its title bar. Extra "default_back" (default true): false lets the back key
 * walk the page history before closing.
 */
public class NoTitleH5Activity extends CommonH5Activity {
    public static final String DEFAULT_BACK = "default_back";

    private boolean defaultBack = true;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        defaultBack = getIntent().getBooleanExtra(DEFAULT_BACK, true);
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (!defaultBack && webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
