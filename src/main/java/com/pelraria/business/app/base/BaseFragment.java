package com.pelraria.business.app.base;

import android.support.v4.app.Fragment;

/**
 * Tells subclasses through onVisibleChanged when the page becomes visible to the user or stops
 * being visible: on resume/pause, on show/hide and on a changed user-visible hint.
 */
public abstract class BaseFragment extends Fragment {

    protected void onVisibleChanged(boolean isVisibleToUser) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && getUserVisibleHint()) {
            onVisibleChanged(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden() && getUserVisibleHint()) {
            onVisibleChanged(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            onVisibleChanged(!hidden);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed() && !isHidden()) {
            onVisibleChanged(isVisibleToUser);
        }
    }
}
