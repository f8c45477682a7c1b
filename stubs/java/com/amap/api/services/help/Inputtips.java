// Stand-in for Amap's Inputtips (com.amap.api.services.help): suggestions made from the keyword itself
// (no Amap server): three places named after it, at points derived from its hash near Beijing's centre.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        String keyword = query.keyword == null ? "" : query.keyword.trim();
        int h = keyword.hashCode();
        List<Tip> tips = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            double lat = 39.90923 + ((h >> (8 * i)) & 0xFF) / 2000.0;
            double lng = 116.397428 + ((h >>> (8 * i + 4)) & 0xFF) / 2000.0;
            String name = i == 0 ? keyword : keyword + " " + (i + 1);
            tips.add(new Tip(name, query.city == null ? "" : query.city,
                    String.format(Locale.US, "%.4f,%.4f", lat, lng), new LatLonPoint(lat, lng)));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            // Always code 1000 here; Amap passes error codes on failure.
            if (listener != null) listener.onGetInputtips(tips, 1000);
        });
    }
}
