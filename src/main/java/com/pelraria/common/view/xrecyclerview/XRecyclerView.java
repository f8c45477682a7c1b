package com.pelraria.common.view.xrecyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView with pull-to-refresh and load-more. Pulling down while the list is at its top
 * (further than a fifth of its height) refreshes; reaching the bottom loads more unless
 * setNoMore(true). The listener is told once per refresh or load until refreshComplete().
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface LoadingStateListener {
        void onLoadingStart(View view);

        void onLoadingStateChanged(View view, boolean isEmpty);
    }

    private LoadingListener loadingListener;
    private LoadingStateListener stateListener;
    private View emptyView;
    private boolean noMore;
    private boolean loading;
    private float downY = -1;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /**
     * The empty view is shown after a refresh that leaves the list empty, and hidden otherwise.
     */
    public void setEmptyView(View view, LoadingStateListener listener) {
        emptyView = view;
        stateListener = listener;
    }

    public void refresh() {
        if (loading || loadingListener == null) {
            return;
        }
        loading = true;
        if (stateListener != null) {
            stateListener.onLoadingStart(emptyView);
        }
        loadingListener.onRefresh();
    }

    public void refreshComplete() {
        loading = false;
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        if (emptyView != null) {
            emptyView.setVisibility(empty ? VISIBLE : GONE);
        }
        if (stateListener != null) {
            stateListener.onLoadingStateChanged(emptyView, empty);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = canScrollVertically(-1) ? -1 : ev.getY();
        } else if (action == MotionEvent.ACTION_UP && downY >= 0) {
            if (ev.getY() - downY > getHeight() / 5f) {
                refresh();
            }
            downY = -1;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && !noMore && !loading && loadingListener != null
                && !canScrollVertically(1)) {
            loading = true;
            loadingListener.onLoadMore();
        }
    }
}
