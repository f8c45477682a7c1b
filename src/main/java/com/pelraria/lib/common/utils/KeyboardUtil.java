/*
 * Checks and hides the soft keyboard for an Activity's window: it measures the keyboard from the
 * visible display frame and hides it through InputMethodManager.
 */
package com.pelraria.lib.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    /**
     * The soft keyboard is taken as showing when it hides more than a quarter of the window.
     */
    public static boolean isShowing(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        // Example: a decor height of 2000 and a visible bottom of 1100 leave 900 pixels hidden,
        // which is over 500, so the keyboard counts as showing. A 120-pixel navigation bar alone
        // stays under the threshold.
        return decor.getHeight() - visible.bottom > decor.getHeight() / 4;
    }

    public static void hide(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }
}
