/*
 * Shows a list of messages, each with an avatar, sender number, content, time, an action label and
 * a delete icon. When the list is empty it shows a single placeholder row instead. An edit-mode
 * flag, changed through setEditMode, is read by every bind and click. It shows or hides the delete
 * icons and decides whether delete clicks, or item and long clicks, reach the MessageListener.
 * Clicks go from the small listener classes to the view holder, which checks edit mode and the
 * listener before forwarding.
 */
package com.pelraria.busniess.ktccy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelraria.business.ParseUtils;
import com.pelraria.busniess.ktccy.bean.MessageBean;
import com.pelraria.lib.common.utils.ScreenUtils;
import com.xiaoxian.guardian.everyday.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明:消息通知的adapter
 */
public class MessageRecyclerAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MessageBean> messages = new ArrayList<>();
    private MessageListener listener;
    private boolean editMode;

    public MessageRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void setMessages(List<MessageBean> messages) {
        // Null becomes a new empty list, so messages is never null after this call and the
        // placeholder row appears.
        this.messages = messages == null ? new ArrayList<MessageBean>() : messages;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        // Every row is rebound because each bind reads editMode to show or hide its delete icon.
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row, the placeholder. Otherwise the count is the list
        // size.
        if (ParseUtils.isCollectionEmpty(messages)) {
            return 1;
        }
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // an empty list shows a single placeholder item of view type 9
        if (ParseUtils.isCollectionEmpty(messages)) {
            return 9;
        }
        // The default type from RecyclerView.Adapter is 0, so every real message uses the item
        // layout.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderBase, int position) {
        if (holderBase instanceof MessageItemViewHolder) {
            ((MessageItemViewHolder) holderBase).bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 9 builds the placeholder from layout bt. Every other type builds a message row from
        // layout c1.
        if (viewType == 9) {
            holder = new MessageFooterViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.bt, viewGroup, false)
            );
        } else {
            holder = new MessageItemViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.c1, viewGroup, false)
            );
        }
        return holder;
    }

    public interface MessageListener {
        void onItemClick(int position, MessageBean item);

        void onDeleteClick(int position);

        void onItemLongClick(int position, MessageBean item);
    }

    public class MessageItemViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final ImageView avatarView;
        private final TextView phoneView;
        private final TextView contentView;
        private final TextView actionView;
        private final View dividerView;
        private final ImageView deleteView;
        private final LinearLayout container;
        private final TextView timeView;

        public MessageItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatarView = itemView.findViewById(R.id.ec);
            phoneView = itemView.findViewById(R.id.eg);
            contentView = itemView.findViewById(R.id.e9);
            actionView = itemView.findViewById(R.id.e_);
            dividerView = itemView.findViewById(R.id.ed);
            deleteView = itemView.findViewById(R.id.ea);
            container = itemView.findViewById(R.id.ee);
            timeView = itemView.findViewById(R.id.ef);
        }

        public void bind(int position) {
            if (messages == null || messages.size() <= position || messages.get(position) == null) {
                return;
            }
            MessageBean item = messages.get(position);
            avatarView.setImageResource(R.drawable.gk);
            if (!ParseUtils.isBlank(item.getFrom_mobile())) {
                phoneView.setText(item.getFrom_mobile());
            } else {
                phoneView.setText("");
            }
            contentView.setText(ParseUtils.isBlank(item.getContent()) ? "" : item.getContent());
            // Type 1 with status "1" shows the accept label in the selected state. Type 1 with any
            // other status shows the agreed label unselected. Every other type shows the
            // view-track label selected.
            if (item.getType() == 1) {
                boolean isPending = "1".equals(item.getStatus());
                actionView.setText(isPending ? "接受" : "已同意");
                actionView.setSelected(isPending);
            } else {
                actionView.setText("查看轨迹");
                actionView.setSelected(true);
            }
            timeView.setText(ParseUtils.isBlank(item.getTime_str()) ? "" : item.getTime_str());
            // The action handler is attached even without a listener. onItemClick checks the
            // listener and edit mode when the label is clicked.
            actionView.setOnClickListener(new MessageItemClickListener(this, position, item));
            // The icon is shown only in edit mode and is disabled unless the message's deletable
            // value is 1. Its selected state mirrors the message's selection flag.
            deleteView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            deleteView.setEnabled(item.getIs_can_delete() == 1);
            deleteView.setSelected(item.isSelected());
            deleteView.setOnClickListener(new MessageDeleteClickListener(this, position));
            // Only the last row hides its divider. With four messages, for example, position 3
            // gets GONE.
            if (position == messages.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
            // The container width is reset on each bind to the value from
            // ScreenUtils.getScreenWidth for this context, independent of the parent's width.
            lp.width = ScreenUtils.getScreenWidth(context);
            container.setLayoutParams(lp);
            // Returns true in every case, consuming the long press. It reports the press only
            // outside edit mode and when a listener is set.
            rootView.setOnLongClickListener((View view) -> {
                if (!editMode && listener != null) {
                    listener.onItemLongClick(position, item);
                }
                return true;
            });
        }

        final void onDeleteClick(int position, View view) {
            if (editMode && listener != null) {
                listener.onDeleteClick(position);
            }
        }

        final void onItemClick(int position, MessageBean item, View view) {
            if (!editMode && listener != null) {
                listener.onItemClick(position, item);
            }
        }
    }

    public class MessageFooterViewHolder extends RecyclerView.ViewHolder {
        public MessageFooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
