/*
 * Shows location suggestions from the AMap search library's Tip type, one row per tip. Each row
 * has the tip's name, a line joining district and address, and a divider between rows. setTips
 * supplies the list. When a listener is set, bind attaches a LocationTipClickListener to the whole
 * row, which sends the click back through the holder to that listener.
 */
package com.pelraria.busniess.ktccy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.pelraria.business.ParseUtils;
import com.xiaoxian.guardian.everyday.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明:位置信息列表adapter
 */
public class LocationTipAdapter extends RecyclerView.Adapter<LocationTipAdapter.LocationTipViewHolder> {
    private Context context;
    /**
     * The list is empty until setTips is called. The caller's list is kept by reference rather
     * than copied.
     */
    private List<Tip> tips = new ArrayList<>();
    private LocationTipListener listener;

    public LocationTipAdapter(Context context) {
        this.context = context;
    }

    @Override
    public LocationTipViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new LocationTipViewHolder(
                LayoutInflater.from(context).inflate(R.layout.bw, viewGroup, false)
        );
    }

    @Override
    public void onBindViewHolder(LocationTipViewHolder holderBase, int position) {
        holderBase.bind(position);
    }

    public void setListener(LocationTipListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is ignored and the shown tips stay. An empty list clears the rows.
     */
    public void setTips(List<Tip> tips) {
        if (tips == null) {
            return;
        }
        this.tips = tips;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tips.size();
    }

    public interface LocationTipListener {
        void onItemClick(int position, Tip item);
    }

    public class LocationTipViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final TextView nameView;
        private final TextView addressView;
        private final View dividerView;

        public LocationTipViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = itemView.findViewById(R.id.eg);
            addressView = itemView.findViewById(R.id.e9);
            dividerView = itemView.findViewById(R.id.ed);
        }

        public void bind(int position) {
            if (tips == null || tips.size() <= position || tips.get(position) == null) {
                return;
            }
            Tip item = tips.get(position);
            // A blank name is written as empty text, so a recycled row does not keep the name of
            // an earlier tip.
            if (!ParseUtils.isBlank(item.getName())) {
                nameView.setText(item.getName());
            } else {
                nameView.setText("");
            }
            // The address is the district followed directly by the address with no separator, and a blank part adds
            // nothing. For example, "X" with a blank second part gives "X".
            String district = item.getDistrict();
            String address = item.getAddress();
            String addressInfo = (ParseUtils.isBlank(district) ? "" : district) +
                    (ParseUtils.isBlank(address) ? "" : address);
            // When both parts are blank, the joined string is empty and the address line is
            // removed with GONE instead of showing an empty line.
            if (!ParseUtils.isBlank(addressInfo)) {
                addressView.setText(addressInfo);
                addressView.setVisibility(View.VISIBLE);
            } else {
                addressView.setVisibility(View.GONE);
            }
            // The row click handler is attached only when a listener exists at bind time.
            if (listener != null) {
                rootView.setOnClickListener(new LocationTipClickListener(this, position, item));
            }
            // Only the last row hides its divider. With three tips, position 2 equals size minus 1
            // and gets GONE, while positions 0 and 1 show it.
            dividerView.setVisibility(position == tips.size() - 1 ? View.GONE : View.VISIBLE);
        }

        final void onItemClick(int position, Tip item, View view) {
            listener.onItemClick(position, item);
        }
    }
}
