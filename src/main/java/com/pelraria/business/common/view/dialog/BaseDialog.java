package com.pelraria.business.common.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Plain dialog with an explicit theme; the common dialogs build on it.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
