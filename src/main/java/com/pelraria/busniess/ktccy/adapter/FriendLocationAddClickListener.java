/*
 * Click handler for the add row. It passes the view to the tracking hook, then calls the holder,
 * which reports the add only if a listener is set.
 */
package com.pelraria.busniess.ktccy.adapter;

import android.view.View;

import com.prefaceio.tracker.TrackMethodHook;

final class FriendLocationAddClickListener implements View.OnClickListener {
    private final FriendLocationConfigAdapter.FriendLocationAddViewHolder holder;

    FriendLocationAddClickListener(FriendLocationConfigAdapter.FriendLocationAddViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        TrackMethodHook.onClick(view);
        holder.onAddClick(view);
    }
}
