/*
 * Checks the app's H5 screens under Robolectric, with PageEngineShadow fetching each http page on
 * a thread and reporting its load or error back on the main looper. Most tests open a screen, wait
 * a few seconds for that report, then act the page's side: post builds the JSON message a page
 * script would send and invokes the "JSToNative" bridge by reflection, and callback waits for the
 * javascript: call the app evaluates in answer. Signed requests are checked against the test
 * server's echo endpoint, and the pay flows drive activity lifecycles through ActivityController
 * to imitate leaving for a payment app and coming back.
 */
package com.xiaoxian.guardian.everyday.h5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.business.app.event.AppActionManager;
import com.pelraria.business.app.config.UrlConfig;
import com.pelraria.busniess.ktccy.activity.MainActivity;
import com.pelraria.busniess.ktccy.activity.UserSettingActivity;
import com.pelraria.busniess.nativeh5.view.activity.CommonH5Activity;
import com.pelraria.busniess.nativeh5.view.activity.NoTitleH5Activity;
import com.pelraria.busniess.pay.PayH5Activity;
import com.pelraria.busniess.pay.PayResultDialog;
import com.xiaoxian.guardian.everyday.AppTest;
import com.xiaoxian.guardian.everyday.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H5 screens, the JS bridge as a page's script uses it, signed page requests and the VIP pay page. */
public class H5Test extends AppTest {

    @Test
    public void settingsPageOpensWithTheTitleOfTheLocalPageAndCloses() throws Exception {
        UserSettingActivity settings = launch(UserSettingActivity.class, null);
        tap(settings, R.id.tv_go_developer);
        CommonH5Activity h5 = follow(CommonH5Activity.class);
        // Three seconds covers the page fetch, which runs on its own thread with five-second
        // timeouts and posts its result back to the main looper.
        settle(3000);
        assertEquals(ServerUrls.aboutUsUrl, shadowOf(page(h5)).getLastLoadedUrl());
        // The title bar is expected to show the loaded page's title, not a fixed text.
        assertEquals("关于我们", title(h5));
        assertEquals(View.GONE, h5.findViewById(R.id.hr).getVisibility()); // preload overlay gone
        assertEquals(View.GONE, h5.findViewById(R.id.d5).getVisibility()); // no retry layout
        h5.onBackPressed();
        assertTrue(h5.isFinishing());
    }

    @Test
    public void urlFlagsShapeTheTitleBar() throws Exception {
        // Each query flag is read by the screen: isfullscreen=1 hides the whole bar container, and
        // touming=1 keeps the title's space but makes it invisible.
        CommonH5Activity full = open(ServerUrls.questionsUrl + "?isfullscreen=1", true);
        assertEquals(View.GONE, full.findViewById(R.id.k8).getVisibility());
        CommonH5Activity clear = open(ServerUrls.questionsUrl + "?touming=1", true);
        assertEquals(View.INVISIBLE, clear.findViewById(R.id.title_bar_title).getVisibility());
        // With isHideLeft=1 the bar and its title stay but the back button is gone.
        CommonH5Activity noLeft = open(ServerUrls.questionsUrl + "?isHideLeft=1&KeyBoardAdjust=1", true);
        assertEquals(View.VISIBLE, noLeft.findViewById(R.id.k8).getVisibility());
        assertEquals(View.GONE, noLeft.findViewById(R.id.title_bar_back).getVisibility());
        assertEquals("常见问题", title(noLeft));
        // titled=false opens NoTitleH5Activity, which has no bar container shown at all.
        NoTitleH5Activity bare = (NoTitleH5Activity) open(ServerUrls.contactUsUrl, false);
        assertEquals(View.GONE, bare.findViewById(R.id.k8).getVisibility());
        tap(noLeft, R.id.title_bar_close);
        assertTrue(noLeft.isFinishing());
    }

    @Test
    public void eventsReloadNotifyAndLogoutCloseTheScreen() throws Exception {
        login();
        CommonH5Activity h5 = open(ServerUrls.useLearnUrl, true);
        WebView web = page(h5);
        // Event 12 from the hub makes the open screen reload its page once.
        AppActionManager.getInstance().dispatch(12);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Event 30 makes the screen call the page's viewDidAppear function.
        AppActionManager.getInstance().dispatch(30);
        settle(200);
        assertEquals("javascript:viewDidAppear()", shadowOf(web).getLastEvaluatedJavascript());
        // the page's goToViewLogin logs out (event 6), which closes every H5 screen
        assertEquals(1, new JSONObject(post(h5, "goToViewLogin", "{}", "")).getInt("code"));
        settle(200);
        assertFalse(AccountSession.getInstance(app).isLoggedIn());
        assertTrue(h5.isFinishing());
    }

    @Test
    public void bridgeAnswersSyncAndThroughCallbacks() throws Exception {
        String phone = login();
        CommonH5Activity h5 = open(ServerUrls.aboutUsUrl, true);
        // Sync methods answer straight from postMessage with code 1.
        assertEquals("{\"code\":1,\"message\":\"success\"}", post(h5, "copytoClipboard", "{\"content\":\"abc\"}", ""));
        // Unknown methods answer code 2 even when a callback is given.
        assertEquals("{\"code\":2,\"message\":\"method undefined\"}", post(h5, "noSuchMethod", "{}", "cb"));
        // Passing null leaves the callback key out of the message, and an async method without it
        // is refused with code 2.
        assertEquals(2, new JSONObject(post(h5, "alert", "{\"msg\":\"x\"}", null)).getInt("code")); // async needs "callback"

        // getCommonParams answers through the named callback; with no system bar inset under
        // Robolectric, topinset is "0".
        JSONObject common = new JSONObject(callback(h5, "getCommonParams", "{}", "onParams"));
        assertEquals("android", common.getString("os"));
        assertEquals("0", common.getString("topinset"));

        // Action 1 saves, 2 reads back through the callback and 3 removes; a read after removal
        // gives the key with an empty value.
        post(h5, "nativeCache", "{\"key\":\"k\",\"action\":\"1\",\"value\":\"v1\"}", "onCache"); // save: no answer
        assertEquals("{\"key\":\"k\",\"value\":\"v1\"}", callback(h5, "nativeCache", "{\"key\":\"k\",\"action\":\"2\"}", "onCache"));
        post(h5, "nativeCache", "{\"key\":\"k\",\"action\":\"3\"}", "onCache"); // remove
        settle(200);
        assertEquals("{\"key\":\"k\",\"value\":\"\"}", callback(h5, "nativeCache", "{\"key\":\"k\",\"action\":\"2\"}", "onCache"));

        JSONObject account = new JSONObject(callback(h5, "getAccountInfo", "{}", "onAccount"));
        assertEquals(phone, account.getJSONObject("userinfo").getString("mobile"));
        assertEquals("0", account.getJSONObject("vip_info").getString("is_member"));

        // Opening a page with showNavBar false starts the untitled screen with the URL as its
        // extra.
        post(h5, "openPage", "{\"pageName\":\"h5\",\"url\":\"" + ServerUrls.privacyUrl + "\",\"showNavBar\":false}", "");
        settle(200);
        NoTitleH5Activity next = follow(NoTitleH5Activity.class);
        assertEquals(ServerUrls.privacyUrl, next.getIntent().getStringExtra("url"));
    }

    @Test
    public void pageRequestsAreSignedAndCheckedByTheServer() throws Exception {
        CommonH5Activity h5 = open(ServerUrls.aboutUsUrl, true);
        String echo = UrlConfig.hostUrl + "/h5/echo";
        // The app adds ts, os, deviceid and a 32-character sign to the page's data before sending;
        // the echo endpoint returns the fields it received.
        JSONObject plain = new JSONObject(callback(h5, "commonRequest",
                "{\"url\":\"" + echo + "\",\"needDecrypt\":false,\"data\":{\"q\":\"1\"}}", "onReply"));
        assertEquals("0", plain.getString("code"));
        assertEquals("1", plain.getJSONObject("data").getString("q"));
        assertEquals(32, plain.getJSONObject("data").getString("sign").length());
        // With needDecrypt true the server's reply comes back encoded and the app decodes it
        // before answering the page.
        JSONObject hidden = new JSONObject(callback(h5, "commonRequest",
                "{\"url\":\"" + echo + "\",\"needDecrypt\":true,\"data\":{\"q\":\"2\"}}", "onReply"));
        assertEquals("2", hidden.getJSONObject("data").getString("q")); // decoded by the app
        // Without a URL the callback still runs, with an empty argument.
        assertEquals("", callback(h5, "commonRequest", "{\"url\":\"\"}", "onReply")); // no url: empty answer

        // the same fields with a wrong signature are refused
        JSONObject d = plain.getJSONObject("data");
        // A 32-character signature of the right length but wrong value, sent with the genuine
        // fields straight to the server, bypasses the app's signing.
        StringBuilder form = new StringBuilder("sign=0123456789abcdef0123456789abcdef");
        for (String k : new String[]{"q", "ts", "os", "deviceid"}) form.append('&').append(k).append('=').append(d.getString(k));
        // The server answers code "-1" for a signature that does not match.
        JSONObject refused = new JSONObject(postForm(echo, form.toString()));
        assertEquals("-1", refused.getString("code"));
    }

    @Test
    public void vipPageOfANonVipUserReportsTheOrderUnpaid() throws Exception {
        String phone = login();
        // payPage opens the pay screen from the Mine tab and returns its controller, so the test
        // can later drive its lifecycle.
        ActivityController<PayH5Activity> c = payPage(launch(MainActivity.class, null));
        PayH5Activity pay = c.get();
        WebView web = page(pay);
        assertEquals(ServerUrls.htmlRootUrl, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, pay.findViewById(R.id.g0).getVisibility()); // loading overlay gone

        // the page's order, then the payment app (outside) and back to the page
        callback(pay, "getOrderInfo", "{\"orderId\":\"T1\",\"payType\":\"alipay\"}", "onOrder");
        // The page's WebViewClient takes the alipays scheme itself (true) and starts an outside
        // ACTION_VIEW activity for it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?x=1"));
        Intent out = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("alipays", out.getData().getScheme());
        // Pausing, stopping and resuming the screen imitates returning from the payment app, which
        // triggers the order check.
        c.pause().stop().restart().start().resume();
        settle(1500);
        // Order T1 was never marked paid on the server, so the result dialog reports failure and
        // neither side turns VIP.
        assertTrue(dialog() instanceof PayResultDialog);
        assertEquals("支付失败", ((TextView) dialog().findViewById(R.id.tv_pay_result_text_1)).getText().toString());
        assertFalse(server.accountByPhone(phone).vip);
        assertFalse(AccountSession.getInstance(app).isVip());
        tap(pay, R.id.iv_confirm);
        settle(200);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void vipPageReportsAPaidOrderAndTheMineTabShowsTheVip() throws Exception {
        String phone = login();
        MainActivity main = launch(MainActivity.class, null);
        ActivityController<PayH5Activity> c = payPage(main);
        // The server marks order T3 paid before the page hands over its id, so the check after
        // resuming finds it paid.
        server.setPaid("T3", phone); // the purchase, made in the payment app
        callback(c.get(), "getOrderInfo", "{\"orderId\":\"T3\",\"payType\":\"alipay\"}", "onOrder");
        c.pause().stop().restart().start().resume();
        settle(4500); // the VIP state is refreshed 3 s after the success
        assertEquals("支付成功", ((TextView) dialog().findViewById(R.id.tv_pay_result_text_1)).getText().toString());
        tap(c.get(), R.id.iv_confirm);
        // The Mine tab's VIP tips then show the expiry the server holds for this account.
        tap(main, R.id.gc);
        settle(300);
        assertEquals(server.accountByPhone(phone).vipExpiry, ((TextView) main.findViewById(R.id.tv_mine_vip_tips)).getText().toString());
    }

    @Test
    public void paySheetFromThePageChecksItsOrderAndDestroysItsWebView() throws Exception {
        login();
        // Built directly with setup(), which creates, starts and resumes the activity, so the
        // controller is at hand for the lifecycle steps below.
        ActivityController<CommonH5Activity> c = Robolectric.buildActivity(CommonH5Activity.class,
                new Intent(app, CommonH5Activity.class).putExtra("url", ServerUrls.aboutUsUrl)).setup();
        settle(3000);
        // openPage with pageName "pay" shows a dialog fragment tagged "payFragment" holding its
        // own WebView, not a new activity.
        post(c.get(), "openPage", "{\"pageName\":\"pay\",\"url\":\"" + ServerUrls.htmlRootUrl + "\"}", "");
        settle(1500);
        DialogFragment sheet = (DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("payFragment");
        WebView web = find(sheet.getDialog().getWindow().getDecorView());
        assertEquals(ServerUrls.htmlRootUrl, shadowOf(web).getLastLoadedUrl());
        // The sheet lets this URL load (false); the failure dialog after resuming shows that order
        // T2 from kt_order_id is the one checked.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ServerUrls.htmlRootUrl + "?p=1&kt_order_id=T2"));
        c.pause().stop().restart().start().resume(); // back from the payment
        settle(1500);
        assertEquals("支付失败", ((TextView) dialog().findViewById(R.id.tv_pay_result_text_1)).getText().toString());
        tap(c.get(), R.id.iv_confirm);
        settle(500);
        // Confirming the result removes the sheet and destroys its WebView.
        assertFalse(sheet.isAdded());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void aPickedFileThatIsNoImageAnswersThePageEmptyAndHidesTheLoading() throws Exception {
        CommonH5Activity h5 = open(ServerUrls.aboutUsUrl, true);
        post(h5, "selectImageFromSystem", "{}", "onImg");
        settle(200);
        // The screen starts a picker for a result; the test answers it with a file URI.
        Intent pick = shadowOf(h5).getNextStartedActivityForResult().intent;
        // The file is named .jpg but holds text, so it cannot be read as an image.
        File notAnImage = new File(app.getCacheDir(), "notes.jpg");
        Files.write(notAnImage.toPath(), "a text file".getBytes(UTF_8));
        shadowOf(h5).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAnImage)));
        settle(2000);
        // The page's callback gets empty img and format instead of an error.
        assertEquals("javascript:onImg({\"img\":\"\",\"format\":\"\"})", shadowOf(page(h5)).getLastEvaluatedJavascript());
        assertNull(dialog()); // the loading dialog is gone
    }

    @Test
    public void payPageRetryAfterAFailedLoadShowsThePageAgain() throws Exception {
        PayH5Activity pay = launch(PayH5Activity.class, new Intent(app, PayH5Activity.class).putExtra("show_url", ServerUrls.htmlRootUrl));
        settle(3000);
        WebView web = page(pay);
        // Error code -2 from the client makes the screen show its retry layout.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_FAILED", ServerUrls.htmlRootUrl);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.d5).getVisibility());
        // Tapping the retry layout loads again; this time PageEngineShadow reports success and the
        // layout hides.
        tap(pay, R.id.d5); // retry: this load succeeds
        settle(3000);
        assertEquals(View.GONE, pay.findViewById(R.id.d5).getVisibility());
    }

    // ---------------------------------------------------------------- the page's side

    /** The VIP pay page, opened from the Mine tab of the main screen, its page loaded. */
    private ActivityController<PayH5Activity> payPage(MainActivity main) throws Exception {
        // Opens the Mine tab, taps its VIP row and starts the recorded intent with Robolectric,
        // since the started intent is only recorded, not run; setup runs the lifecycle up to
        // resumed and the wait covers the page load.
        settle(500);
        tap(main, R.id.gc);
        settle(300);
        tap(main, R.id.ay);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(PayH5Activity.class.getName(), start.getComponent().getClassName());
        ActivityController<PayH5Activity> c = Robolectric.buildActivity(PayH5Activity.class, start).setup();
        settle(3000);
        return c;
    }

    private CommonH5Activity open(String url, boolean titled) throws Exception {
        // The titled flag picks the screen class; both receive the URL as the "url" extra.
        Class<? extends CommonH5Activity> cls = titled ? CommonH5Activity.class : NoTitleH5Activity.class;
        CommonH5Activity a = launch(cls, new Intent(app, cls).putExtra("url", url));
        settle(3000);
        return a;
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_bar_title)).getText().toString();
    }

    /** The engine's view inside the app's CommonWebView (the X5 stand-in wraps android.webkit.WebView). */
    private static WebView page(Activity a) {
        return find(a.getWindow().getDecorView());
    }

    /**
     * Depth first: children are searched before the view itself, and the first WebView found wins.
     * A view that is no ViewGroup skips the loop, and null means none is in the tree.
     */
    private static WebView find(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return v instanceof WebView ? (WebView) v : null;
    }

    /** What the page's script does: JSToNative.postMessage(JSON.stringify({method, params, callback})). */
    private static String post(Activity a, String method, String params, String callback) throws Exception {
        // Builds the same message a page sends, for example
        // {"method":"alert","params":{"msg":"x"}} when the callback is null, since the key is then
        // left out.
        JSONObject msg = new JSONObject().put("method", method).put("params", new JSONObject(params));
        if (callback != null) msg.put("callback", callback);
        // The bridge object is registered on the WebView under "JSToNative"; its class is not
        // known here, so postMessage is found and invoked by reflection.
        Object bridge = shadowOf(page(a)).getJavascriptInterface("JSToNative");
        Method m = bridge.getClass().getMethod("postMessage", String.class);
        m.setAccessible(true);
        return (String) m.invoke(bridge, msg.toString());
    }

    /** Posts an async message and returns the argument the app passed to the page's callback. */
    private static String callback(Activity a, String method, String params, String callback) throws Exception {
        // The last evaluated script is kept to tell a new evaluation from the old one.
        String before = shadowOf(page(a)).getLastEvaluatedJavascript();
        // Async methods accept the message with code 1 and answer later through evaluated script.
        assertEquals(1, new JSONObject(post(a, method, params, callback)).getInt("code"));
        settle(1500);
        String js = shadowOf(page(a)).getLastEvaluatedJavascript();
        // Compared by identity: a new evaluation counts even with equal text, while no evaluation
        // leaves the same reference.
        assertTrue("a callback ran", js != null && js != before);
        String prefix = "javascript:" + callback + "(";
        assertTrue(js, js.startsWith(prefix) && js.endsWith(")"));
        // Strips the call around the argument, for example "javascript:onCache({"key":"k"})" with
        // callback "onCache" gives {"key":"k"}.
        return js.substring(prefix.length(), js.length() - 1);
    }

    private static String postForm(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes HttpURLConnection send a POST with the form as its body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(UTF_8));
        }
        // getInputStream throws on an HTTP error status, which fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }
}
