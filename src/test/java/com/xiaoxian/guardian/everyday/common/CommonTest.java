/*
 * Exercises app-wide behaviour against the local server: the logout dialog and generic dialogs,
 * region fetching when the app comes to the foreground, saved account state, and the HTTP client's
 * callbacks and reply decoding. Tests reset cached region state through preferences and
 * reflection. They build fresh AccountSession objects through its private constructor to imitate a
 * process restart. Requests go through HttpClient with a callback that records both the outcome
 * and the calling thread.
 */
package com.xiaoxian.guardian.everyday.common;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.pelraria.business.app.config.UrlConfig;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.business.app.bean.AccountUpdateRequest;
import com.pelraria.business.app.event.AppActionManager;
import com.pelraria.business.common.cache.AdCache;
import com.pelraria.business.common.cache.RegionCache;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.business.common.view.dialog.CommonDialogFactory;
import com.pelraria.business.common.view.dialog.NoBgCommonDialog;
import com.pelraria.business.http.HttpClient;
import com.pelraria.business.http.RequestCallback;
import com.pelraria.business.util.ParamUtils;
import com.pelraria.busniess.ktccy.activity.UserSettingActivity;
import com.pelraria.busniess.welcome.WelcomeActivity;
import com.xiaoxian.guardian.everyday.AppTest;
import com.xiaoxian.guardian.everyday.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.xiaoxian.guardian.everyday.deeplink.DeepLinkTest.enterThroughWelcome;

public class CommonTest extends AppTest {

    /**
     * Preference keys holding the fetched region and the time of the last fetch; removing them
     * lets the next foreground entry fetch again.
     */
    private static final String[] REGION_KEYS = {"history_list_last_get_time", "srcqid_last_get_time",
            "history_list_province", "history_list_city_id", "adv_city"};

    /** Forgets the region (a reply to an earlier test, dropped with its looper, may have left a cache "loading"). */
    private static void forgetRegion() throws Exception {
        for (String k : REGION_KEYS) PreferenceUtil.remove(k);
        for (Object cache : new Object[]{RegionCache.getInstance(), AdCache.getInstance()}) {
            // getDeclaredField sees only fields declared on the runtime class itself, so a class
            // without a loading field fails the test with NoSuchFieldException.
            Field f = cache.getClass().getDeclaredField("loading");
            f.setAccessible(true);
            f.setBoolean(cache, false);
        }
    }

    /** A new AccountSession over what AccountStorage saved, as after a restart of the process. */
    private AccountSession restarted() throws Exception {
        Constructor<AccountSession> c = AccountSession.class.getDeclaredConstructor(Context.class);
        c.setAccessible(true);
        // Builds a second session through the private constructor, separate from the getInstance
        // singleton, so it holds only what storage returns.
        return c.newInstance(app);
    }

    /** Sends a request through HttpClient; returns "ok:" or "fail:" + the result, and whether it came on the main thread. */
    private static List<String> call(boolean decoded, String url, Map<String, String> params) throws Exception {
        // Synchronized because a callback may run on a thread other than the test's. Each callback
        // adds two entries, so a size of two after the settle means exactly one callback ran,
        // once.
        List<String> out = Collections.synchronizedList(new ArrayList<>());
        RequestCallback cb = new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                out.add("ok:" + result);
                out.add(String.valueOf(Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onFailure(String msg) {
                out.add("fail:" + msg);
                out.add(String.valueOf(Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        // When decoded is true this calls requestWithParams, whose results the tests parse
        // directly as JSON. Otherwise it calls post, whose raw reply
        // repliesAreDecodedWithTheServersEncoding decodes itself.
        if (decoded) HttpClient.requestWithParams(url, params, cb);
        else HttpClient.post(url, params, cb);
        settle(1000);
        assertEquals(2, out.size());
        return out;
    }

    @Test
    public void logoutDialogCancelsOnTheLeftAndConfirmsOnTheRight() throws Exception {
        login();
        UserSettingActivity a = launch(UserSettingActivity.class, null);
        tap(a, R.id.tv_log_out);
        assertEquals("确定要退出登录？", ((TextView) dialog().findViewById(R.id.text_body)).getText().toString());
        // The left button cancels: the dialog closes and the session stays logged in.
        tap(a, R.id.text_left);
        assertNull(dialog());
        assertTrue(AccountSession.getInstance(app).isLoggedIn());

        tap(a, R.id.tv_log_out);
        // The right button confirms: the session logs out and the settings screen finishes.
        tap(a, R.id.text_right);
        assertNull(dialog());
        assertFalse(AccountSession.getInstance(app).isLoggedIn());
        assertTrue(a.isFinishing());
    }

    @Test
    public void dialogButtonsReportTheirSide() {
        UserSettingActivity a = launch(UserSettingActivity.class, null);
        List<String> calls = new ArrayList<>();
        CommonDialogFactory.DialogTextCallback cb = new CommonDialogFactory.DialogTextCallback() {
            @Override
            public void onConfirm(String data) {
                calls.add("confirm " + data);
            }

            @Override
            public void onCancel(String data) {
                calls.add("cancel " + data);
            }
        };
        int[] sides = {R.id.text_left, R.id.text_right, R.id.iv_close};
        // Each pass shows a fresh dialog and taps one side, and every side must close it. Left and
        // the close icon report cancel, right reports confirm, and each passes the data "d".
        for (int side : sides) {
            CommonDialogFactory.showConfirmWithBody(a, "t", "b", "d", cb).show();
            tap(a, side);
            assertNull(dialog());
        }
        assertEquals(List.of("cancel d", "confirm d", "cancel d"), calls);

        NoBgCommonDialog noBg = new NoBgCommonDialog(a);
        noBg.setClickListener(new NoBgCommonDialog.NoBgDialogListener() {
            @Override
            public void onLeft() {
                calls.add("left");
            }

            @Override
            public void onRight() {
                calls.add("right");
            }
        });
        noBg.show();
        tap(a, R.id.text_left);
        tap(a, R.id.text_right);
        // Entries 3 and 4 come after the three added by the loop, so the no-background dialog must
        // report left and then right.
        assertEquals(List.of("left", "right"), calls.subList(3, 5));
    }

    @Test
    public void regionAndAdAreaAreFetchedWhenTheAppComesToTheForeground() throws Exception {
        forgetRegion();
        enterThroughWelcome(launch(WelcomeActivity.class, null)); // nothing is asked before consent
        settle(1500);
        // The three preferences and RegionCache must hold the values the local server serves.
        assertEquals("浙江省", PreferenceUtil.getString("history_list_province", ""));
        assertEquals("330100", PreferenceUtil.getString("history_list_city_id", ""));
        assertEquals("杭州市", PreferenceUtil.getString("adv_city", ""));
        assertEquals("浙江省", RegionCache.getInstance().getProvince());
    }

    @Test
    public void regionIsFetchedAtMostHourlyAndSentWithEveryRequest() throws Exception {
        forgetRegion();
        // The controller is kept so the same Activity can be sent to the background and brought
        // back.
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        enterThroughWelcome(c.get());
        settle(1500);
        // the stored region goes out with the common parameters
        JSONObject echo = new JSONObject(call(true, UrlConfig.hostUrl + "/h5/echo", null).get(0).substring(3));
        assertEquals("330100", echo.getJSONObject("data").getString("hiscid"));

        // A marker value: a fetch would overwrite it, so finding it after the resume proves that
        // no fetch happened.
        PreferenceUtil.putString("history_list_province", "x");
        c.pause().stop();
        c.restart().resume(); // back to the foreground within the hour: no new fetch
        settle(1000);
        assertEquals("x", PreferenceUtil.getString("history_list_province", ""));

        // One hour (3,600,000 ms) plus a 1,000 ms margin before now, so the last fetch counts as
        // older than an hour. The resume then fetches, and the server's province replaces the
        // marker.
        PreferenceUtil.putLong("history_list_last_get_time", System.currentTimeMillis() - 3600_000L - 1000);
        c.pause().stop();
        c.restart().resume(); // an hour later: fetched again
        settle(1000);
        assertEquals("浙江省", PreferenceUtil.getString("history_list_province", ""));
    }

    @Test
    public void savedAccountSurvivesARestartAndLogoutClearsItWithItsEvent() throws Exception {
        String phone = login();
        AccountSession after = restarted();
        assertTrue(after.isLoggedIn());
        assertEquals(server.accountByPhone(phone).accid, after.getAccid());
        // The rebuilt session must read the same account id and token as the live one.
        assertEquals(AccountSession.getInstance(app).getLoginToken(), after.getLoginToken());

        List<Integer> events = new ArrayList<>();
        // Records the type of each AccountUpdateRequest published while registered. It is removed
        // in finally so it does not stay on the shared singleton after the test.
        Observer o = (obs, arg) -> events.add(((AccountUpdateRequest) arg).getType());
        AppActionManager.getInstance().addObserver(o);
        try {
            AccountSession.getInstance(app).logout();
        } finally {
            AppActionManager.getInstance().deleteObserver(o);
        }
        // Logout must publish exactly one event, of type 6.
        assertEquals(List.of(6), events);
        after = restarted();
        assertFalse(after.isLoggedIn());
        // A cleared session reads back empty strings, not null.
        assertEquals("", after.getLoginToken());
        assertEquals("", after.getAccid());
    }

    @Test
    public void serverErrorsReachOnFailureOnTheMainThread() throws Exception {
        // An unknown path must fail with the HTTP status text, and the callback must come on the
        // main thread.
        assertEquals(List.of("fail:HTTP 404", "true"), call(false, UrlConfig.hostUrl + "/no/such/endpoint", null));
        // Port 1 on the loopback address refuses the connection. Only the "fail:" prefix is
        // checked, and the callback must still come on the main thread.
        List<String> refused = call(true, "https://127.0.0.1:1/x", null);
        assertTrue(refused.get(0), refused.get(0).startsWith("fail:"));
        assertEquals("true", refused.get(1));
    }

    @Test
    public void repliesAreDecodedWithTheServersEncoding() throws Exception {
        login();
        // post hands back the raw reply; the value "值" checks that a non-ASCII parameter survives
        // the round trip.
        String raw = call(false, UrlConfig.hostUrl + "/h5/echo", Map.of("k", "值")).get(0).substring(3);
        assertFalse(raw.startsWith("{"));
        // The raw reply becomes JSON only after passing through ParamUtils.encrypt. The result
        // must carry code "0", the echoed parameter, and the session's login token under lt.
        JSONObject reply = new JSONObject(ParamUtils.encrypt(raw));
        assertEquals("0", reply.getString("code"));
        JSONObject data = reply.getJSONObject("data");
        assertEquals("值", data.getString("k"));
        assertEquals(AccountSession.getInstance(app).getLoginToken(), data.getString("lt"));
    }
}
