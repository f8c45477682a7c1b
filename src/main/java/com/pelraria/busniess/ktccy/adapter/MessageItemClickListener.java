/*
 * Click handler for a message's action label. It keeps the holder, position and message from bind
 * time, notifies the tracking hook, then asks the holder, which reports the click only outside
 * edit mode.
 */
package com.pelraria.busniess.ktccy.adapter;

import android.view.View;

import com.prefaceio.tracker.TrackMethodHook;
import com.pelraria.busniess.ktccy.bean.MessageBean;

final class MessageItemClickListener implements View.OnClickListener {
    private final MessageRecyclerAdapter.MessageItemViewHolder holder;
    private final int position;
    private final MessageBean item;

    MessageItemClickListener(MessageRecyclerAdapter.MessageItemViewHolder holder, int position, MessageBean item) {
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
