package com.pelraria.lib.common.utils;

import android.app.Activity;
import android.view.WindowManager;

public class SoftInputUtil {

    /**
     * Makes the window follow the soft keyboard: pan moves the window up, otherwise the content is
     * resized to the space above the keyboard.
     */
    public static void adjust(Activity activity, boolean pan) {
        activity.getWindow().setSoftInputMode(pan ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
