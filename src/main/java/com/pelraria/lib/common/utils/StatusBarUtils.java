package com.pelraria.lib.common.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

/**
 * Status bar helpers: text colour, and the top inset a page drawn under the status bar has to keep
 * free.
 */
public class StatusBarUtils {

    private static final StatusBarUtils INSTANCE = new StatusBarUtils();

    public static StatusBarUtils getInstance() {
        return INSTANCE;
    }

    /**
     * dark true: dark text and icons on a light status bar; false: light ones.
     */
    public static void setStatusBarTextColor(Activity activity, boolean dark) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public boolean hasTopInset(Window window) {
        return getTopInset(window) > 0;
    }

    public int getTopInset(Window window) {
        WindowInsets insets = window == null ? null : window.getDecorView().getRootWindowInsets();
        return insets == null ? 0 : insets.getSystemWindowInsetTop();
    }
}
