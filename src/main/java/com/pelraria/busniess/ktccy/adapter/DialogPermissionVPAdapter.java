/*
 * Binds permission entries into pager pages, each showing the entry's body text and its
 * description, with no click handling. setBeans supplies the list, and each page reads its entry
 * by position when it is bound.
 */
package com.pelraria.busniess.ktccy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelraria.business.ParseUtils;
import com.pelraria.busniess.ktccy.bean.DialogPermissionBean;
import com.xiaoxian.guardian.everyday.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明:开启权限弹框-ViewPager adapter
 */
public class DialogPermissionVPAdapter extends RecyclerView.Adapter<DialogPermissionVPAdapter.DialogPermissionVPViewHolder> {
    private Context context;
    /**
     * The list is empty until setBeans is called, so the pager has zero pages at first. The
     * caller's list is kept by reference.
     */
    private List<DialogPermissionBean> beans = new ArrayList<>();

    public DialogPermissionVPAdapter(Context context) {
        this.context = context;
    }

    @Override
    public DialogPermissionVPViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new DialogPermissionVPViewHolder(
            LayoutInflater.from(context).inflate(R.layout.c3, viewGroup, false)
        );
    }

    @Override
    public void onBindViewHolder(DialogPermissionVPViewHolder dialogPermissionViewHolder, int position) {
        dialogPermissionViewHolder.bind(position);
    }

    /**
     * Null is ignored and the current pages stay. Any other list replaces the data and rebinds
     * every page.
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

    public class DialogPermissionVPViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView descView;

        public DialogPermissionVPViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.e9);
            descView = itemView.findViewById(R.id.eb);
        }

        public void bind(int position) {
            // Out-of-range positions and null entries return early without touching the views.
            if (beans == null || beans.size() <= position || beans.get(position) == null) {
                return;
            }
            DialogPermissionBean item = beans.get(position);
            // Blank text is written as an empty string rather than left unset, so a recycled page
            // never keeps an earlier entry's body or description.
            if (!ParseUtils.isBlank(item.getBody())) {
                titleView.setText(item.getBody());
            } else {
                titleView.setText("");
            }
            if (!ParseUtils.isBlank(item.getDes())) {
                descView.setText(item.getDes());
            } else {
                descView.setText("");
            }
        }
    }
}
