/*
 * Click handler for an entry's title in the friend location list. It keeps the holder, position
 * and entry captured at bind time, notifies the tracking hook with the view, then asks the holder
 * to report an item click.
 */
package com.pelraria.busniess.ktccy.adapter;

import android.view.View;

import com.prefaceio.tracker.TrackMethodHook;
import com.pelraria.busniess.ktccy.bean.WaringPositionBean;

final class FriendLocationItemClickListener implements View.OnClickListener {
    private final FriendLocationConfigAdapter.FriendLocationItemViewHolder holder;
    private final int position;
    private final WaringPositionBean item;

    FriendLocationItemClickListener(FriendLocationConfigAdapter.FriendLocationItemViewHolder holder, int position, WaringPositionBean item) {
        this.holder = holder;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        TrackMethodHook.onClick(view);
        holder.onItemClick(position, item, view);
    }
}
