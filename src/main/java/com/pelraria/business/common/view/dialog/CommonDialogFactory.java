/*
 * Wraps CommonDialog in three preset confirmation dialogs that turn its left and right callbacks
 * into DialogTextCallback.onCancel and onConfirm. The caller's data string is passed through
 * unchanged, so the callback can tell which request it answers. Each method builds and configures
 * the dialog but returns it without calling show(), so the caller must show it. The variants
 * differ only in adding a body or turning off cancelation.
 */
package com.pelraria.business.common.view.dialog;

import android.content.Context;

public class CommonDialogFactory {

    public interface DialogTextCallback {
        void onConfirm(String data);

        void onCancel(String data);
    }

    /**
     * Button texts are not set here, so the buttons show the layout's default texts.
     */
    public static CommonDialog showConfirm(Context context, String title, String data,
                                           DialogTextCallback callback) {

        CommonDialog dialog = new CommonDialog(context);
        // Left maps to onCancel and right maps to onConfirm. The close icon also goes through
        // onLeft, so it reports onCancel as well.
        dialog.build()
                .setTitle(title)
                .setClickListener(new CommonDialog.CommonDialogListener() {

                    @Override
                    public void onLeft() {
                        // Dismissing comes before the callback, so the dialog is already closing
                        // when onCancel runs. When the close icon is tapped, CommonDialog
                        // dismisses again after this returns, and its dismiss() swallows any
                        // exception from that second call.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onCancel(data);
                        }
                    }

                    @Override
                    public void onRight() {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onConfirm(data);
                        }
                    }
                });

        return dialog;
    }

    /**
     * Same as showConfirm plus setBody. A blank body leaves the layout unchanged, and a non-blank
     * one is shown with the title pushed down 20dp.
     */
    public static CommonDialog showConfirmWithBody(Context context, String title, String body, String data,
                                                   DialogTextCallback callback) {

        CommonDialog dialog = new CommonDialog(context);
        dialog.build()
                .setTitle(title)
                .setBody(body)
                .setClickListener(new CommonDialog.CommonDialogListener() {

                    @Override
                    public void onLeft() {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onCancel(data);
                        }
                    }

                    @Override
                    public void onRight() {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onConfirm(data);
                        }
                    }
                });

        return dialog;
    }

    /**
     * setCancelable(false) stops the back key from canceling, so a button or the close icon closes
     * it. Each of those still dismisses and reports to the callback.
     */
    public static CommonDialog showNonCancelable(Context context, String title, String data,
                                                 DialogTextCallback callback) {

        CommonDialog dialog = new CommonDialog(context);
        dialog.build()
                .setCancelable(false)
                .setTitle(title)
                .setClickListener(new CommonDialog.CommonDialogListener() {

                    @Override
                    public void onLeft() {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onCancel(data);
                        }
                    }

                    @Override
                    public void onRight() {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onConfirm(data);
                        }
                    }
                });

        return dialog;
    }
}
