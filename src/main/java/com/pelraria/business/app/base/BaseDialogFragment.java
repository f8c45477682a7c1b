package com.pelraria.business.app.base;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;

/**
 * Common parent of the app's support-library dialog fragments. A dim amount set before showing
 * (0 clear .. 1 black) replaces the theme's dimming behind the dialog.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private float dimAmount = -1f;

    public float getDimAmount() {
        return dimAmount;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dimAmount >= 0 && dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setDimAmount(dimAmount);
        }
    }
}
