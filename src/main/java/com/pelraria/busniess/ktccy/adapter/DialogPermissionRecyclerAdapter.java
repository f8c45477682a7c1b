/*
 * Binds a list of permission entries into rows, each with a title, a status icon and an optional
 * description. setBeans supplies the list, and each bind reads its entry by position. When an item
 * listener is set, bind attaches a DialogPermissionClickListener to the row, which sends clicks
 * back through the view holder to that listener.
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
import com.pelraria.busniess.ktccy.bean.DialogPermissionBean;
import com.xiaoxian.guardian.everyday.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明:开启权限弹框-RecyclerView adapter
 */
public class DialogPermissionRecyclerAdapter extends RecyclerView.Adapter<DialogPermissionRecyclerAdapter.DialogPermissionViewHolder> {
    private Context context;
    /**
     * The list starts empty, so getItemCount returns 0 until setBeans is called. setBeans keeps
     * the caller's list itself rather than a copy.
     */
    private List<DialogPermissionBean> beans = new ArrayList<>();
    private DialogPermissionItemListener itemListener;

    public DialogPermissionRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public DialogPermissionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new DialogPermissionViewHolder(
            LayoutInflater.from(context).inflate(R.layout.c0, viewGroup, false)
        );
    }

    @Override
    public void onBindViewHolder(DialogPermissionViewHolder dialogPermissionViewHolder, int position) {
        dialogPermissionViewHolder.bind(position);
    }

    public void setItemListener(DialogPermissionItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * A null list is ignored and the current rows stay. Any other list, even an empty one,
     * replaces the data and redraws every row.
     */
    public void setBeans(List<DialogPermissionBean> beans) {
        if (beans == null) {
            return;
        }
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public interface DialogPermissionItemListener {
        void onItemClick(int position, DialogPermissionBean item);
    }

    public class DialogPermissionViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final TextView titleView;
        private final ImageView iconView;
        private final TextView descView;

        public DialogPermissionViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = itemView.findViewById(R.id.eg);
            iconView = itemView.findViewById(R.id.ec);
            descView = itemView.findViewById(R.id.eb);
        }

        public void bind(int position) {
            // A position past the end of the list, or a null entry, returns early and leaves the
            // row's views as they were.
            if (beans == null || beans.size() <= position || beans.get(position) == null) {
                return;
            }
            DialogPermissionBean item = beans.get(position);
            titleView.setText(ParseUtils.isBlank(item.getTitle()) ? "" : item.getTitle());
            // Status 0 picks gs and status 1 picks gr. Any other value, such as 2 or -1, falls
            // through to gt.
            iconView.setImageResource(item.getCheckStatus() == 0 ? R.drawable.gs :
                    item.getCheckStatus() == 1 ?
                            R.drawable.gr : R.drawable.gt);
            if (!ParseUtils.isBlank(item.getCheckDes())) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(item.getCheckDes());
            } else {
                descView.setVisibility(View.GONE);
            }
            // The click handler is attached only when a listener exists at bind time, so
            // setItemListener must be called before rows are bound for clicks to be reported.
            if (itemListener != null) {
                rootView.setOnClickListener(new DialogPermissionClickListener(this, position, item));
            }
        }

        final void onItemClick(int position, DialogPermissionBean item, View view) {
            itemListener.onItemClick(position, item);
        }
    }
}
