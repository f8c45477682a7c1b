/*
 * Presets for ProgressDialog toasts that share one style: an icon-only variant, a message variant
 * with a 17dp icon, and a message variant that the back key can cancel. None of them shows the
 * dialog.
 */
package com.pelraria.business.common.view.dialog;

import android.content.Context;

import com.pelraria.business.R;

public class ToastDialogFactory {

    public static ProgressDialog createIconToast(Context context) {
        ProgressDialog dialog =
                new ProgressDialog(context, R.style.WeslyDialogNobg);
        dialog.setBackgroundRes(R.drawable.sharp_toast_day);
        return dialog;
    }

    public static ProgressDialog createToast(Context context, String message) {
        ProgressDialog dialog =
                new ProgressDialog(context, R.style.WeslyDialogNobg);
        dialog.setMessageText(message);
        dialog.setBackgroundRes(R.drawable.bg_soild_70000000);
        dialog.setIconSize();

        return dialog;
    }

    public static ProgressDialog createCancelableToast(Context context, String message) {
        ProgressDialog dialog = createToast(context, message);
        // The back key cancels it, but touches outside it do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
