/*
 * Click handler for one row of the permission dialog list. It keeps the holder, position and item
 * captured at bind time, passes the clicked view to the tracking hook, then hands all three to the
 * holder.
 */
package com.pelraria.busniess.ktccy.adapter;

import android.view.View;

import com.prefaceio.tracker.TrackMethodHook;
import com.pelraria.busniess.ktccy.bean.DialogPermissionBean;

final class DialogPermissionClickListener implements View.OnClickListener {
    private final DialogPermissionRecyclerAdapter.DialogPermissionViewHolder holder;
    private final int position;
    private final DialogPermissionBean item;

    DialogPermissionClickListener(DialogPermissionRecyclerAdapter.DialogPermissionViewHolder holder, int position, DialogPermissionBean item) {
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
