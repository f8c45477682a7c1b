/*
 * Hosts a payment web page in a CommonWebView that is launched through start() with its URL in the
 * "show_url" extra. The web view client sends every navigation through H5UrlInterceptor and shows
 * a tap-to-retry layout when loading fails. The chrome client drives a loading overlay that stays
 * up until the page reaches full progress and a 2.5-second minimum has also passed. Once
 * setOrderInfo supplies an order id and a payment, each onResume posts them to the check-order
 * endpoint. A valid reply clears the pending order and shows a PayResultDialog, and dismissing
 * that dialog finishes the activity.
 */
package com.pelraria.busniess.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.prefaceio.tracker.TrackMethodHook;
import com.pelraria.business.AppContext;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.business.app.base.BaseActivity;
import com.pelraria.business.http.HttpClient;
import com.pelraria.business.http.RequestCallback;
import com.pelraria.business.util.ParamUtils;
import com.pelraria.busniess.login.helper.VipStatusManager;
import com.pelraria.busniess.nativeh5.helper.H5UrlInterceptor;
import com.pelraria.busniess.nativeh5.view.widget.BaseWebChromeClient;
import com.pelraria.busniess.nativeh5.view.widget.BaseWebViewClient;
import com.pelraria.busniess.nativeh5.view.widget.CommonWebView;
import com.pelraria.lib.common.image.ImageLoader;
import com.pelraria.lib.common.utils.MainHandlerHolder;
import com.tencent.smtt.sdk.WebView;
import com.xiaoxian.guardian.everyday.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayH5Activity extends BaseActivity {
    private CommonWebView webView;
    private LinearLayout webContainer;
    private String showUrl;
    private String orderId;
    private String payment;
    /**
     * Set only by the delayed runnable in showLoadingHint; together with pageLoaded it decides
     * whether hideLoadingIfReady hides the overlay.
     */
    private boolean delayElapsed = false;
    private RelativeLayout loadingLayout;
    /**
     * Set on full progress or on a load error; the overlay hides only when this and delayElapsed
     * are both true.
     */
    private boolean pageLoaded = false;
    private RelativeLayout retryLayout;
    private ImageView loadingImage;

    private class PayWebViewClient extends BaseWebViewClient {
        public PayWebViewClient(Activity activity, WebView webView) {
            super(activity, webView, null);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is handed to H5UrlInterceptor with an empty second argument, and
            // its return value decides whether the web view loads the URL itself.
            return H5UrlInterceptor.handleUrl(view, url, "", activity);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Marking the page as loaded lets hideLoadingIfReady treat the failed load as finished
            // when the delay timer fires.
            PayH5Activity.this.pageLoaded = true;
            PayH5Activity.this.switchRetryVisibility(true);
        }
    }

    private class ProgressChromeClient extends BaseWebChromeClient {
        public ProgressChromeClient(Activity activity) {
            super(activity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress below 100 shows the overlay, so 40 calls showLoadingHint(40), while 100
            // marks the page loaded and tries to hide the overlay.
            if (newProgress < 100) {
                PayH5Activity.this.showLoadingHint(newProgress);
            } else {
                PayH5Activity.this.pageLoaded = true;
                PayH5Activity.this.hideLoadingIfReady();
            }
        }
    }

    private void showLoadingHint(int newProgress) {
        // The visibility check means the image loads and the 2.5 s timer starts once per showing,
        // not on every progress tick.
        if (this.loadingLayout.getVisibility() != View.VISIBLE) {
            this.loadingLayout.setVisibility(View.VISIBLE);
            ImageLoader.load(this, this.loadingImage, R.drawable.hb);
            // 加载动画至少展示2.5秒，页面加载完成后才隐藏
            MainHandlerHolder.getHandler().postDelayed(new Runnable() {
                public void run() {
                    PayH5Activity.this.delayElapsed = true;
                    PayH5Activity.this.hideLoadingIfReady();
                }
            }, 2500);
        }
    }

    private void hideLoadingIfReady() {
        // Both conditions must hold: a page that finishes at 1 s stays covered until the 2.5 s
        // timer fires, and if the timer fires first the overlay stays until progress reaches 100.
        if (this.delayElapsed && this.pageLoaded) {
            this.loadingLayout.setVisibility(View.GONE);
        }
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, PayH5Activity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("show_url", url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        this.retryLayout = findViewById(R.id.d5);
        this.webContainer = findViewById(R.id.n4);
        this.loadingLayout = findViewById(R.id.g0);
        this.loadingImage = findViewById(R.id.fz);
        this.webView = new CommonWebView(this);
        // Must run after the findViewById calls because it uses retryLayout; it hides the retry
        // layout and leaves the loading overlay as the layout defines it.
        switchRetryVisibility(false);
        if (getIntent() != null) {
            this.showUrl = getIntent().getStringExtra("show_url");
        }
        // Must come after showUrl is read, since initWebView loads that URL straight away.
        initWebView();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean useDarkStatusBarText() {
        return false;
    }

    @Override
    protected boolean isTranslucent() {
        return true;
    }

    // 加载出错时隐藏加载动画并显示可点击重试的布局
    private void switchRetryVisibility(boolean show) {
        int visibility = View.GONE;
        // Showing the retry layout also hides the loading overlay so the two never appear
        // together; hiding the retry layout leaves the overlay as it is.
        if (show) {
            this.loadingLayout.setVisibility(View.GONE);
            visibility = View.VISIBLE;
        }
        this.retryLayout.setVisibility(visibility);
    }

    private void initWebView() {
        this.webView.setWebViewClient(new PayWebViewClient(this, this.webView));
        this.webView.setWebChromeClient(new ProgressChromeClient(this));
        this.webContainer.addView(this.webView);
        this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A blank or missing URL leaves the web view empty, and the retry handler below makes the
        // same check.
        if (!ParseUtils.isBlank(this.showUrl)) {
            this.webView.loadUrl(this.showUrl);
        }
        this.retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackMethodHook.onClick(v);
                if (!ParseUtils.isBlank(PayH5Activity.this.showUrl)) {
                    // The retry layout is hidden before reloading so that the progress callbacks
                    // can show the overlay again.
                    PayH5Activity.this.switchRetryVisibility(false);
                    PayH5Activity.this.webView.loadUrl(PayH5Activity.this.showUrl);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }

    private void releaseWebView() {
        try {
            // Null when onCreate did not get as far as the view lookups, in which case there is
            // nothing to release.
            if (this.webContainer == null) {
                return;
            }
            // The web view is detached and both clients are cleared before destroy(), so no later
            // callback reaches this finished activity; any exception is only logged.
            this.webContainer.removeAllViews();
            this.webView.stopLoading();
            this.webView.setWebChromeClient(null);
            this.webView.setWebViewClient(null);
            this.webView.setVisibility(View.GONE);
            this.webView.removeAllViews();
            this.webView.destroy();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.webView.onActivityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.webView.onActivityResume();
        // Re-checks the order on every resume, and does nothing until setOrderInfo has stored a
        // non-blank order id and payment.
        queryPayStatus();
    }

    private void queryPayStatus() {
        if (!ParseUtils.isBlank(this.orderId)) {
            if (!ParseUtils.isBlank(this.payment)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("order_id", this.orderId);
                String lt = AccountSession.getInstance(AppContext.getContext()).getLoginToken();
                // A missing login token is sent as an empty "lt" value instead of null.
                if (lt == null) {
                    lt = "";
                }
                params.put("lt", lt);
                params.put("payment", this.payment);
                HttpClient.post(ServerUrls.checkOrderUrl, params, new RequestCallback() {
                    @Override
                    public void onSuccess(String data) {
                        if (!ParseUtils.isBlank(data)) {
                            // The response body goes through ParamUtils.encrypt, and only a
                            // non-blank result is parsed as JSON.
                            String deJson = ParamUtils.encrypt(data);
                            if (!ParseUtils.isBlank(deJson)) {
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(deJson);
                                } catch (JSONException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                                if (json != null) {
                                    // A missing code reads as -1, so only an explicit code 0 with
                                    // a "data" object reaches the dialog; a missing status is
                                    // passed on as -1.
                                    if (json.optInt("code", -1) != 0) {
                                        return;
                                    }
                                    JSONObject dataObj = json.optJSONObject("data");
                                    if (dataObj == null) {
                                        return;
                                    }
                                    PayH5Activity.this.showPayDialog(dataObj.optInt("status", -1));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String code) {
                    }
                });
            }
        }
    }

    private void showPayDialog(int status) {
        // The order is cleared first so that later resumes skip the query, even when the activity
        // is already finishing and no dialog is shown.
        this.orderId = "";
        this.payment = "";
        if (!isFinishing()) {
            if (!isActivityDestroyed()) {
                // Only status 1 clears the pending VIP refresh flag and schedules refreshVipInfo 3
                // seconds later; every status still gets the dialog.
                if (status == 1) {
                    VipStatusManager.getInstance().setRefreshPending(false);
                    MainHandlerHolder.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VipStatusManager.getInstance().refreshVipInfo();
                        }
                    }, 3000);
                }
                PayResultDialog payResultDialog = new PayResultDialog(status, this);
                // Dismissing the result dialog in any way closes this page.
                payResultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PayH5Activity.this.finish();
                    }
                });
                payResultDialog.show();
            }
        }
    }

    /**
     * The only place orderId and payment are set; queryPayStatus needs both of them to be
     * non-blank.
     */
    public void setOrderInfo(String orderId, String payment) {
        this.orderId = orderId;
        this.payment = payment;
    }
}
