package com.pelraria.busniess.ktccy.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.aj;
import android.view.View;

/**
 * Reports a page position through PageSelectedListener. Both constructors create the aj instance,
 * so it is never null when d(RecyclerView) hands it the view.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    private aj snapHelper;
    private RecyclerView recyclerView;
    private PageSelectedListener pageListener;

    public ViewPagerLayoutManager(Context context) {
        super(context);
        initSnapHelper();
    }

    public ViewPagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        initSnapHelper();
    }

    private void initSnapHelper() {
        snapHelper = new aj();
    }

    public void setOnPageChangeListener(PageSelectedListener listener) {
        this.pageListener = listener;
    }

    @Override
    public void d(RecyclerView view) {
        super.d(view);
        this.recyclerView = view;
        snapHelper.a(recyclerView);
    }

    @Override
    public void l(int state) {
        super.l(state);
        // 0：滚动停止
        if (state == 0) {
            // The listener is called only when state is 0, a view comes back and a listener is
            // set. Otherwise nothing is reported.
            View snapView = snapHelper.a(this);
            if (snapView != null) {
                int position = d(snapView);
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }
        }
    }

    public interface PageSelectedListener {
        void onPageSelected(int position);
    }
}
