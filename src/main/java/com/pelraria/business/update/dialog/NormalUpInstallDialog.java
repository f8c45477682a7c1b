/*
 * A Dialog subclass whose nested Builder keeps a context, an UpdateDialogListener and the dialog
 * it belongs to. Its click handler sends the close icon to onCancel and the OK button to
 * onConfirm, and dismisses the dialog after each callback.
 */
package com.pelraria.business.update.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelraria.business.R;
import com.pelraria.business.update.manager.UpdateDialogListener;

public class NormalUpInstallDialog extends Dialog {
    public NormalUpInstallDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private UpdateDialogListener listener;
        NormalUpInstallDialog dialog;

        // 点击事件
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.im_close_comment) {
                    // Both the callback and the dismiss sit inside the null check, so with no
                    // listener a tap leaves the dialog open. The dialog field must already hold
                    // the dialog, or dismiss throws a NullPointerException.
                    if (listener != null) {
                        listener.onCancel();
                        dialog.dismiss();
                    }
                } else if (v.getId() == R.id.btn_ok) {
                    if (listener != null) {
                        listener.onConfirm();
                        dialog.dismiss();
                    }
                }
            }
        };


        public Builder(Context context) {
            this.context = context;
        }
    }
}
