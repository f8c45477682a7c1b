package com.pelraria.business.update.manager;

/**
 * Buttons of the upgrade and install dialogs: confirm (upgrade / install now) or cancel.
 */
public interface UpdateDialogListener {
    void onConfirm();

    void onCancel();
}
