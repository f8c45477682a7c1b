/*
 * Click handler for a location tip row. It holds the holder, position and tip from bind time,
 * notifies the tracking hook with the view, then asks the holder to report the tip click.
 */
package com.pelraria.busniess.ktccy.adapter;

import android.view.View;

import com.amap.api.services.help.Tip;
import com.prefaceio.tracker.TrackMethodHook;

final class LocationTipClickListener implements View.OnClickListener {
    private final LocationTipAdapter.LocationTipViewHolder holder;
    private final int position;
    private final Tip item;

    LocationTipClickListener(LocationTipAdapter.LocationTipViewHolder holder, int position, Tip item) {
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
