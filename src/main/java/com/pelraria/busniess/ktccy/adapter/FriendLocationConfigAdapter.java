/*
 * Lists friend location settings and, once setBeans has run, ends the list with an extra add row.
 * setBeans copies the given entries into a new list and appends a blank entry with source type 1.
 * getItemViewType maps that type to the add layout and every other entry to the item layout. Item
 * rows send title and status-icon clicks, and the add row sends its button click, through small
 * listener classes back to the holders, which forward them to the one FriendLocationListener.
 */
package com.pelraria.busniess.ktccy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelraria.business.ParseUtils;
import com.pelraria.busniess.ktccy.bean.WaringPositionBean;
import com.xiaoxian.guardian.everyday.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明: 好友定位设置adapter
 */
public class FriendLocationConfigAdapter extends RecyclerView.Adapter<FriendLocationConfigAdapter.FriendLocationBaseViewHolder> {
    private Context context;
    /**
     * The list is empty until setBeans is called, so no rows appear before the first call, not
     * even the add row.
     */
    private List<WaringPositionBean> beans = new ArrayList<>();
    private FriendLocationListener listener;

    public FriendLocationConfigAdapter(Context context) {
        this.context = context;
    }

    @Override
    public FriendLocationBaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View type 1 comes from getItemViewType for entries with source type 1. Any other value
        // builds an item row.
        if (viewType == 1) {
            return new FriendLocationAddViewHolder(LayoutInflater.from(context).inflate(R.layout.bu, viewGroup, false));
        }
        return new FriendLocationItemViewHolder(LayoutInflater.from(context).inflate(R.layout.bv, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(FriendLocationBaseViewHolder holderBase, int position) {
        holderBase.bind(position);
    }

    public void setListener(FriendLocationListener listener) {
        this.listener = listener;
    }

    public void setBeans(List<WaringPositionBean> beans) {
        // A null or empty input still yields a one-entry list that holds only the add row. Two
        // entries, for example, give a count of three.
        List<WaringPositionBean> dataList = new ArrayList<>();
        if (!ParseUtils.isCollectionEmpty(beans)) {
            dataList.addAll(beans);
        }
        // trailing entry with source type 1 is shown as the add button
        WaringPositionBean addItem = new WaringPositionBean();
        addItem.setSourceType(1);
        dataList.add(addItem);
        this.beans = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry with source type 1 renders as the add button, not only the one appended by
        // setBeans.
        return beans.get(position).getSourceType() == 1 ? 1 : 0;
    }

    public interface FriendLocationListener {
        void onAddClick();

        void onItemClick(int position, WaringPositionBean item);

        void onStatusClick(int position, WaringPositionBean item);
    }

    public abstract class FriendLocationBaseViewHolder extends RecyclerView.ViewHolder {
        public FriendLocationBaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }

    public class FriendLocationItemViewHolder extends FriendLocationBaseViewHolder {
        private final TextView titleView;
        private final TextView contentView;
        private final ImageView statusView;

        public FriendLocationItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.eg);
            contentView = itemView.findViewById(R.id.e9);
            statusView = itemView.findViewById(R.id.ec);
        }

        @Override
        public void bind(int position) {
            // A position past the end of the list, or a null entry, returns early.
            if (beans == null || beans.size() <= position || beans.get(position) == null) {
                return;
            }
            WaringPositionBean item = beans.get(position);
            if (!ParseUtils.isBlank(item.getRemark())) {
                titleView.setText(item.getRemark());
            } else {
                titleView.setText("");
            }
            contentView.setText(ParseUtils.isBlank(item.getContent()) ? "" : item.getContent());
            // Status is compared as the string "1", which picks gi. Anything else, null included,
            // picks gj.
            statusView.setImageResource("1".equals(item.getStatus()) ? R.drawable.gi : R.drawable.gj);
            // Title and status clicks are wired only when a listener exists at bind time. Both
            // carry the position and the entry from this bind.
            if (listener != null) {
                titleView.setOnClickListener(new FriendLocationItemClickListener(this, position, item));
                statusView.setOnClickListener(new FriendLocationStatusClickListener(this, position, item));
            }
        }

        final void onStatusClick(int position, WaringPositionBean item, View view) {
            listener.onStatusClick(position, item);
        }

        final void onItemClick(int position, WaringPositionBean item, View view) {
            listener.onItemClick(position, item);
        }
    }

    public class FriendLocationAddViewHolder extends FriendLocationBaseViewHolder {
        private final TextView addView;

        public FriendLocationAddViewHolder(View itemView) {
            super(itemView);
            addView = itemView.findViewById(R.id.e8);
        }

        @Override
        public void bind(int position) {
            // The add button always gets a handler. The null check on the listener happens later,
            // in onAddClick.
            addView.setOnClickListener(new FriendLocationAddClickListener(this));
        }

        final void onAddClick(View view) {
            if (listener != null) {
                listener.onAddClick();
            }
        }
    }
}
