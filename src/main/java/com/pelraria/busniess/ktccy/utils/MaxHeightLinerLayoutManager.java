/*
 * Caps the height a LinearLayoutManager reports for its RecyclerView at the maxHeight given to the
 * constructor. A maxHeight of 0 leaves the parent's height spec untouched.
 */
package com.pelraria.busniess.ktccy.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

public class MaxHeightLinerLayoutManager extends LinearLayoutManager {
    private int maxHeight;

    public MaxHeightLinerLayoutManager(Context context, int max) {
        super(context);
        this.maxHeight = max;
    }

    @Override
    public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
        // 设置了最大高度时，高度不超过该值
        int height = maxHeight != 0 ? View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST) : hSpec;

        // With AT_MOST the library sizes the view to its content but no taller. With maxHeight
        // 300, content 500 tall gives 300 and content 200 tall gives 200.
        super.setMeasuredDimension(childrenBounds, wSpec, height);
    }
}
