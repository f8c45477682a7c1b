package com.pelraria.business.helper;

/**
 * Whether an update dialog is on screen, so that a second one is not stacked on it.
 */
public class DialogState {

    public static boolean isDialogShowing = false;

    public static boolean canShowDialog() {
        return !isDialogShowing;
    }
}
