/*
 * Forwards each click to the held PermissionGuideActivity's onConfirmClick with the clicked view,
 * after first passing that view to TrackMethodHook.onClick.
 */
package com.pelraria.busniess.ktccy.activity;

import android.view.View;

import com.prefaceio.tracker.TrackMethodHook;

final class PermissionGuideClickListener implements View.OnClickListener {
    private final PermissionGuideActivity activity;

    PermissionGuideClickListener(PermissionGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        TrackMethodHook.onClick(view);
        activity.onConfirmClick(view);
    }
}
