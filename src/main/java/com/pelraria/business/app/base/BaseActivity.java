package com.pelraria.business.app.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.business.app.activity.ActivityStack;
import com.pelraria.business.common.view.dialog.ProgressDialog;
import com.pelraria.business.common.view.dialog.ToastDialogFactory;
import com.pelraria.business.permission.PermissionRequester;
import com.pelraria.business.utils.DensityUtil;
import com.pelraria.lib.common.utils.StatusBarUtils;

/**
 * Base of every page: keeps ActivityStack up to date, sets the status bar up from the hooks,
 * closes the page on a swipe from the left edge, shows a loading dialog and hands permission
 * results to PermissionRequester.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context context;
    private ProgressDialog loadingDialog;
    private float swipeStartX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ActivityStack.push(this);
        if (needsLogin() && !AccountSession.getInstance(this).isLoggedIn()) {
            finish();
        }
        if (isStatusBarEnabled()) {
            initStatusBar();
        }
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        ActivityStack.remove(this);
        super.onDestroy();
    }

    /** Whether a swipe from the left edge closes the page. */
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /** Whether the page draws under a transparent status bar. */
    protected boolean isTranslucent() {
        return false;
    }

    /** Whether the status bar shows dark text and icons. */
    protected boolean useDarkStatusBarText() {
        return false;
    }

    /** Whether onCreate sets the status bar up (initStatusBar). */
    protected boolean isStatusBarEnabled() {
        return true;
    }

    /** Whether the layout's root keeps clear of the status bar, so its title bar stays below it. */
    protected boolean isTitleBarEnabled() {
        return false;
    }

    /** Whether the page needs a logged-in user; without one it closes. */
    protected boolean needsLogin() {
        return false;
    }

    protected void initStatusBar() {
        Window window = getWindow();
        if (isTranslucent()) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        StatusBarUtils.setStatusBarTextColor(this, useDarkStatusBarText());
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ViewGroup content = findViewById(android.R.id.content);
        if (isTitleBarEnabled() && content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(true);
        }
    }

    public boolean isActivityDestroyed() {
        return isFinishing() || isDestroyed();
    }

    public void showLoading() {
        showLoading(true);
    }

    /**
     * Shows the loading dialog (once); cancelable lets the back key close it.
     */
    public void showLoading(boolean cancelable) {
        if (isActivityDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = ToastDialogFactory.createIconToast(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setCancelable(cancelable);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Starts the intent, and closes this page after it when finish is true.
     */
    public void startActivity(Intent intent, boolean finish) {
        startActivity(intent);
        if (finish) {
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSwipeBackEnabled()) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                swipeStartX = ev.getX() < DensityUtil.dp2px(this, 24) ? ev.getX() : -1;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swipeStartX >= 0
                    && ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3f) {
                swipeStartX = -1;
                ev.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(ev);
                finish();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequester.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
