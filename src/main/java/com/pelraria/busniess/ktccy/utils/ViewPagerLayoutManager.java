/*
 * Combines a LinearLayoutManager with a PagerSnapHelper so the list settles on one item at a time,
 * and reports where it settled. The helper is bound to the RecyclerView when this manager is
 * attached. Each time scrolling turns idle, the helper's current snap view is turned into an
 * adapter position for the listener.
 */
package com.pelraria.busniess.ktccy.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.View;

/**
 * Reports a page position through PageSelectedListener. Both constructors create the snap helper,
 * so it is never null when onAttachedToWindow hands it the view.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    private PagerSnapHelper snapHelper;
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
        snapHelper = new PagerSnapHelper();
    }

    public void setOnPageChangeListener(PageSelectedListener listener) {
        this.pageListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerView = view;
        // The library's attach call returns at once when given the view it already holds.
        snapHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // 0：滚动停止
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View snapView = snapHelper.findSnapView(this);
            if (snapView != null) {
                int position = getPosition(snapView);
                if (pageListener != null) {
                    // Fires on every idle state, so settling back on the same page reports that
                    // position again.
                    pageListener.onPageSelected(position);
                }
            }
        }
    }

    public interface PageSelectedListener {
        void onPageSelected(int position);
    }
}
