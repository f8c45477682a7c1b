/*
 * Shows a web page in a CommonWebView below a title bar, set up from Intent extras and URL query
 * flags. onCreate reads the extras first, then builds the title bar and views, starts loading and
 * shows the preload cover. loadPage loads inline HTML or the URL, or shows the retry layer when
 * offline. Client callbacks drive either a progress bar or a preload cover image, and the cover
 * goes away only after a 2500 ms timer has fired and the page has finished or failed. Subclasses
 * adjust behaviour through the protected create*Listener hooks and isPreloadEnabled, and account
 * events observed here reload, close or notify the page.
 */
package com.pelraria.busniess.nativeh5.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.prefaceio.tracker.TrackMethodHook;
import com.pelraria.business.app.base.BaseActivity;
import com.pelraria.business.app.bean.AccountUpdateRequest;
import com.pelraria.business.app.event.AppActionManager;
import com.pelraria.busniess.nativeh5.listener.JsDialogListener;
import com.pelraria.busniess.nativeh5.listener.PageLoadListener;
import com.pelraria.busniess.nativeh5.listener.WebClientListener;
import com.pelraria.busniess.nativeh5.view.widget.BaseWebChromeClient;
import com.pelraria.busniess.nativeh5.view.widget.BaseWebViewClient;
import com.pelraria.busniess.nativeh5.view.widget.CommonWebView;
import com.pelraria.common.view.widget.TitleBar;
import com.pelraria.lib.common.image.ImageLoader;
import com.pelraria.lib.common.utils.KeyboardUtil;
import com.pelraria.lib.common.utils.MainHandlerHolder;
import com.pelraria.lib.common.utils.NetworkUtil;
import com.pelraria.lib.common.utils.SoftInputUtil;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebView;
import com.xiaoxian.guardian.everyday.R;

import java.util.Observable;
import java.util.Observer;

public class CommonH5Activity extends BaseActivity implements Observer {
    /**
     * Intent extra keys read in readIntentExtras.
     */
    public static final String URL = "url";
    public static final String FROM = "from";
    public static final String HTML = "html";
    public static final String HIDE_TITLE = "hideTitle";
    public static final String HIDE_TITLE_LEFT = "hide_title_left";
    public static final String TITLE = "title";
    public static final String SHOW_SHARE_BTN = "showShareBtn";
    public static final String SHOW_PRELOADING = "show_preloading";
    public static final String PRELOADING_IMAGE_ID = "preloading_image_id";
    public static final String ALLOW_PASTE = "allow_paste";
    public static final String NO_TITLE = "no_title";

    protected TitleBar titleBar;
    protected ImageView iconImage;
    private LinearLayout webContainer;
    private ProgressBar progressBar;
    protected RelativeLayout retryLayout;
    protected LinearLayout bottomBar;
    private RelativeLayout preloadLayer;
    private ImageView preloadImage;
    private FrameLayout rootLayout;

    private BaseWebViewClient webClient;
    private BaseWebChromeClient chromeClient;
    protected CommonWebView webView;
    protected String url;
    protected String from;
    private String html;
    private String title;
    private boolean hideTitle;
    protected boolean hideTitleLeft;//titleBar 左侧按钮
    private boolean showShareBtn;
    private boolean showPreloading;
    private int preloadingImageId;
    /**
     * Passed to the CommonWebView constructor, so it must be read before initViews.
     */
    private boolean allowPaste = false;
    private boolean noTitle;//无标题栏

    /**
     * Set by the preload timer after 2500 ms; together with pageFinished it gates
     * hidePreloadingLayer.
     */
    private boolean preloadTimeout = false;
    /**
     * True once loading reaches 100, fails, or is skipped for lack of network; reset to false at
     * each load attempt.
     */
    private boolean pageFinished = false;
    private PageLoadListener pageListener;
    private JsDialogListener jsDialogListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_);
        AppActionManager.getInstance().addObserver(this);
        // Extras must be read before initTitleBar and initViews, which depend on the title, the
        // flags and allowPaste.
        readIntentExtras();
        initTitleBar();
        initViews();
        // The first load happens only when isPreloadEnabled() returns true, which it does unless a
        // subclass overrides it.
        if (isPreloadEnabled()) retryLoad();
        showPreloading();
        initStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onActivityPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActionManager.getInstance().deleteObserver(this);
        // Unregistered here so the shared manager stops calling back into this activity after it
        // is gone.
        destroyWebView();
    }

    @Override
    public void onBackPressed() {
        // The system back key always closes the activity, unlike the title-bar left button, which
        // walks WebView history first.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File-chooser results go to the chrome client; all other results go to the WebView.
        if (requestCode == BaseWebChromeClient.REQUEST_FILE_CHOOSER) {
            chromeClient.handleActivityResult(requestCode, resultCode, data);
        } else if (webView != null) {
            webView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean isTranslucent() {
        return true;
    }

    @Override
    protected boolean useDarkStatusBarText() {
        return true;
    }

    protected void initTitleBar() {
        titleBar = findViewById(R.id.k8);
        rootLayout = findViewById(R.id.de);
        // This visibility is recomputed by updateBackButton on every page start and finish.
        if (hideTitleLeft) {
            titleBar.setLeftBtnVisibility(false);
        } else {
            titleBar.setLeftBtnVisibility(true);
        }
        // When the title_bar_back extra is true, back is disabled on the title bar.
        if (getIntent().getBooleanExtra("title_bar_back", false)) {
            titleBar.setBackEnabled(false);
        }
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitelText(title);
        }
        // Hides the soft keyboard, then steps back through WebView history, closing the activity
        // only when there is none.
        titleBar.setLeftBtnOnClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onClick() {
                if (KeyboardUtil.isShowing(CommonH5Activity.this)) {
                    KeyboardUtil.hide(CommonH5Activity.this);
                }
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        titleBar.setLeftSecondBtnOnClickListener(new TitleBar.OnLeftSecondClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        if (showShareBtn) {
            showShareButton();
            initShareButton();
        }

        // Each flag is a substring test anywhere in the URL. KeyBoardAdjust=1 applies on its own.
        // The other three are exclusive and checked in order: isfullscreen=1 hides the bar,
        // touming=1 makes it transparent and hides the title and right button, and isHideLeft=1
        // hides the left button.
        if (url != null) {
            if (url.contains("KeyBoardAdjust=1")) {
                SoftInputUtil.adjust(this, false);
            }
            if (url.contains("isfullscreen=1")) {
                titleBar.setVisibility(View.GONE);
            } else if (url.contains("touming=1")) {
                titleBar.setCustomStatusBarColor(com.sh.sdk.shareinstall.R.color.transparent);
                titleBar.setBackgroundColor(ContextCompat.getColor(this, com.sh.sdk.shareinstall.R.color.transparent));
                titleBar.setRightImgBtnVisibility(View.INVISIBLE);
                titleBar.setTitleVisibility(View.INVISIBLE);
            } else if (url.contains("isHideLeft=1")) {
                // Setting the field keeps updateBackButton from showing the button again later.
                hideTitleLeft = true;
                titleBar.setLeftBtnVisibility(false);
            }
        }
    }

    private void initViews() {
        webContainer = findViewById(R.id.n3);
        progressBar = findViewById(R.id.he);
        retryLayout = findViewById(R.id.d5);
        bottomBar = findViewById(R.id.fg);
        preloadLayer = findViewById(R.id.hr);
        iconImage = findViewById(R.id.ev);
        preloadImage = findViewById(R.id.fz);
        // Created in code and added to the container, so allowPaste from the extras reaches its
        // constructor.
        webView = new CommonWebView(this, allowPaste);
        // Listeners are built before the clients, which read these fields on every callback. All
        // three default to null, and the clients then fall back to base behaviour.
        pageListener = createPageListener();
        jsDialogListener = createJsDialogListener();
        chromeClient = new H5ChromeClient(this);
        webClient = new H5WebClient(this, webView, createWebListener());
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);
        webContainer.addView(webView);
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackMethodHook.onClick(v);
                onRetryClick();
            }
        });
    }

    private class H5WebClient extends BaseWebViewClient {

        H5WebClient(Activity activity, WebView webView, WebClientListener listener) {
            super(activity, webView, listener);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Refreshed on both start and finish because the history changes as the page
            // navigates.
            updateBackButton();
            if (pageListener != null) {
                pageListener.onPageStarted(view, url, favicon);
            }
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            updateBackButton();
            if (pageListener != null) {
                pageListener.onPageFinished(view, url);
            }
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Marked finished so a later resetProgress can drop the cover without waiting on this
            // failed load.
            pageFinished = true;
            showErrorPage();
            if (pageListener != null) {
                pageListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A listener returning true consumes the URL; otherwise the base client decides.
            if (pageListener != null) {
                if (pageListener.shouldOverrideUrlLoading(view, url)) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class H5ChromeClient extends BaseWebChromeClient {

        public H5ChromeClient(Activity activity) {
            super(activity);
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            // Same pattern for alert and confirm: the listener may consume the dialog, or the base
            // client handles it.
            if (jsDialogListener != null) {
                if (jsDialogListener.onJsAlert(webView, url, message, jsResult)) {
                    return true;
                } else {
                    return super.onJsAlert(webView, url, message, jsResult);
                }
            }
            return super.onJsAlert(webView, url, message, jsResult);
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
            if (jsDialogListener != null) {
                if (jsDialogListener.onJsConfirm(webView, url, message, jsResult)) {
                    return true;
                } else {
                    return super.onJsConfirm(webView, url, message, jsResult);
                }
            }
            return super.onJsConfirm(webView, url, message, jsResult);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            // Values below 100 feed the bar or the cover. Reaching 100 counts as finished, resets
            // progress and may set the title from the page. The listener sees every value.
            if (newProgress < 100) {
                updateProgress(newProgress);
            } else {
                pageFinished = true;
                resetProgress();
                updateTitle(webView.getTitle());
            }
            if (jsDialogListener != null) {
                jsDialogListener.onProgress(webView, newProgress);
            }
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        url = intent.getStringExtra(URL);
        from = intent.getStringExtra(FROM);
        html = intent.getStringExtra(HTML);
        title = intent.getStringExtra(TITLE);
        hideTitle = intent.getBooleanExtra(HIDE_TITLE, false);
        showShareBtn = intent.getBooleanExtra(SHOW_SHARE_BTN, false);
        hideTitleLeft = intent.getBooleanExtra(HIDE_TITLE_LEFT, false);
        // Preloading is on when the extra is absent.
        showPreloading = intent.getBooleanExtra(SHOW_PRELOADING, true);
        // 0 means no custom cover, so showPreloading falls back to the default drawable.
        preloadingImageId = intent.getIntExtra(PRELOADING_IMAGE_ID, 0);
        allowPaste = intent.getBooleanExtra(ALLOW_PASTE, false);
        noTitle = intent.getBooleanExtra(NO_TITLE, false);
    }

    private void loadPage() {
        if(NetworkUtil.isNetworkAvailable(this)){
            retryLayout.setVisibility(View.GONE);
            // Cleared before each load so the cover waits for this load's result.
            pageFinished = false;
            // Inline HTML takes priority over the URL when both are given.
            if(!TextUtils.isEmpty(html)){
                webView.loadDataWithBaseURL("af", html, "text/html", "utf-8", "");
            } else {
                webView.loadUrl(url);
            }
        }else {
            pageFinished = true;//没网不等结果，直接显示error页
            retryLayout.setVisibility(View.VISIBLE);
        }
    }

    private void retryLoad() {
        startLoad();
    }

    private void startLoad() {
        loadPage();
    }

    /**
     * Does its work only when the cover is not already visible, so repeated calls from
     * updateProgress do not reload the image or add timers. Example: a page finishing at 800 ms
     * stays covered until the timer fires at 2500 ms, while one finishing at 4000 ms is uncovered
     * as soon as progress hits 100.
     */
    private void showPreloading() {
        if (showPreloading) {
            progressBar.setVisibility(View.GONE);
            if (preloadLayer.getVisibility() != View.VISIBLE) {
                preloadLayer.setVisibility(View.VISIBLE);
                ImageLoader.load(this, preloadImage, preloadingImageId != 0 ? preloadingImageId : R.drawable.hb);
                MainHandlerHolder.getHandler().postDelayed(() -> {
                    preloadTimeout = true;
                    resetProgress();
                }, 2500);
            }
        }
    }

    protected void hidePreloadingLayer() {
        // All three must hold, so whichever comes last, the timer or page completion, does the
        // hiding.
        if (showPreloading && preloadTimeout && pageFinished) {
            preloadLayer.setVisibility(View.GONE);
        }
    }


    private void destroyWebView() {
        // Detached and stopped before destroy. Any exception is logged so teardown continues.
        try {
            webContainer.removeAllViews();
            webView.stopLoading();
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * With preloading on, progress only keeps the cover showing. Otherwise the bar is shown, the
     * cover hidden and the value set.
     */
    private void updateProgress(int progress) {
        if (showPreloading) {
            showPreloading();
        } else {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if(preloadLayer.getVisibility() != View.GONE){
                preloadLayer.setVisibility(View.GONE);
            }
            progressBar.setProgress(progress);
        }
    }

    /**
     * Counterpart of updateProgress: in preload mode it tries to drop the cover, otherwise it
     * hides the bar and sets it to 0.
     */
    private void resetProgress() {
        if (showPreloading) {
            hidePreloadingLayer();
        } else {
            if (progressBar.getVisibility() != View.GONE) {
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setProgress(0);
        }
    }

    private void updateTitle(String title) {
        // A title from the extras always wins, and page titles are then ignored.
        if (!TextUtils.isEmpty(this.title)) {
            return;
        }
        // Empty titles, the listed error-page and blank titles, and hideTitle all leave the bar
        // blank.
        if (TextUtils.isEmpty(title) || "找不到网页".equals(title) || "网页无法打开".equals(title) || "about:blank".equals(title)) {
            titleBar.setTitelText("");
        } else if (hideTitle) {
            titleBar.setTitelText("");
        } else {
            titleBar.setTitelText(title);
        }
    }

    protected void onRetryClick() {
        retryLoad();
    }

    /**
     * Shows the retry layer, blanks the title and the WebView content, and removes the cover at
     * once without waiting for the timer.
     */
    private void showErrorPage() {
        retryLayout.setVisibility(View.VISIBLE);
        titleBar.setTitelText("");
        webView.loadUrl("");
        preloadLayer.setVisibility(View.GONE);
    }

    /**
     * Hook run from initTitleBar only when showShareBtn is set.
     */
    protected void initShareButton() {
    }

    private void showShareButton() {
    }

    private void updateBackButton() {
        // Shown only when there is history to go back to and the button was not hidden by the
        // extra or the URL flag.
        titleBar.setLeftBtnVisibility(webView.canGoBack() && !hideTitleLeft);
    }

    protected boolean isPreloadEnabled() {
        return true;
    }

    /**
     * Called once from initViews; a null result makes the matching client fall back to its default
     * behaviour.
     */
    protected PageLoadListener createPageListener() {
        return null;
    }

    protected JsDialogListener createJsDialogListener() {
        return null;
    }

    protected WebClientListener createWebListener() {
        return null;
    }

    @Override
    public void update(Observable observable, Object data) {
        if(data != null && data instanceof AccountUpdateRequest){
            // Only AccountUpdateRequest events are handled. Type 12 reloads the page, 6 closes the
            // activity, 30 tells the page it appeared again, and other types are ignored.
            switch (((AccountUpdateRequest)data).getType()){
                case 12:
                    if (webView != null) {
                        webView.reload();
                    }
                    break;
                case 6:
                    finish();
                    break;
                case 30:
                    if (webView != null) {
                        webView.notifyViewAppear();
                    }
                    break;
            }
        }
    }

}
