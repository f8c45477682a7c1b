/*
 * Click handler for a message's delete icon. It keeps the holder and the bind-time position,
 * notifies the tracking hook, then asks the holder, which reports the delete only in edit mode.
 */
package com.pelraria.busniess.ktccy.adapter;

import android.view.View;

import com.prefaceio.tracker.TrackMethodHook;

final class MessageDeleteClickListener implements View.OnClickListener {
    private final MessageRecyclerAdapter.MessageItemViewHolder holder;
    private final int position;

    MessageDeleteClickListener(MessageRecyclerAdapter.MessageItemViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        TrackMethodHook.onClick(view);
        holder.onDeleteClick(position, view);
    }
}
