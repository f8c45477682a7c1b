/*
 * Drives the account flows end to end against the local test server: SMS login with a captcha or a
 * re-register prompt, the token login at launch, an expired token, logout, VIP state and nickname
 * changes. Private helpers fetch the shared session, start the app as from its icon, and drain
 * Robolectric's started-activity queue. Each test reads as user steps followed by checks on the
 * session, the server's records and the screens started. started() consumes intents as it scans,
 * so a later call does not see an intent an earlier call already took.
 */
package com.xiaoxian.guardian.everyday.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.business.app.bean.AccountUpdateRequest;
import com.pelraria.business.app.event.AppActionManager;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.busniess.ktccy.activity.AlarmListActivity;
import com.pelraria.busniess.ktccy.activity.MainActivity;
import com.pelraria.busniess.ktccy.activity.MessageCenterActivity;
import com.pelraria.busniess.ktccy.activity.UserSettingActivity;
import com.pelraria.busniess.ktccy.dialog.FunctionLockDialog;
import com.pelraria.busniess.login.view.activity.LoginIdiomsActivity;
import com.pelraria.busniess.nativeh5.helper.H5UrlInterceptor;
import com.pelraria.busniess.nativeh5.view.activity.NoTitleH5Activity;
import com.pelraria.busniess.welcome.WelcomeActivity;
import com.xiaoxian.guardian.everyday.AppTest;
import com.xiaoxian.guardian.everyday.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * The session is looked up again on every call rather than kept in a field, so each check
     * reads whatever getInstance returns at that moment.
     */
    private AccountSession session() {
        return AccountSession.getInstance(app);
    }


    /** The app started again from its icon, consent given on an earlier start. */
    private void relaunch() throws Exception {
        // Storing false records the consent given on an earlier start, so the welcome screen can
        // go on to MainActivity, which the assertion at the end checks.
        PreferenceUtil.putBoolean("key_show_bdd_privacy_policy", false);
        // Grants every permission the manifest requests, read back through PackageInfo with
        // GET_PERMISSIONS, so the start runs as it would for a user who allowed them all.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        launch(WelcomeActivity.class, null);
        // The wait gives the token login made at launch time to reach the server;
        // savedLoginIsRefreshed sees its effect through the VIP flag.
        settle(1500);
        assertTrue(started(MainActivity.class));
    }

    /**
     * Takes intents off Robolectric's started-activity queue until one names cls. Intents taken
     * before the match are lost; any still queued after a match stay for the next call. Returns
     * false once the queue is empty, and intents without a component never match.
     */
    private boolean started(Class<? extends Activity> cls) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }

    /**
     * Sets the text of a view in the dialog AppTest reports as shown; a missing view gives a
     * NullPointerException, and a view that is not an EditText gives a ClassCastException.
     */
    private static void typeInDialog(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /** The login token is one the server does not know (as after it expired there). */
    private void staleToken() {
        // Changes only the token held in the session's account info; the server's record of the
        // account is left as it was.
        session().getAccountInfo().setLoginToken("expired");
    }

    /**
     * Records the type of each AccountUpdateRequest the action manager passes on from now on, and
     * -1 for any other argument. The observer is never removed here, so it keeps recording after
     * the test that added it.
     */
    private List<Integer> events() {
        List<Integer> types = new ArrayList<>();
        Observer o = (obs, arg) -> types.add(arg instanceof AccountUpdateRequest ? ((AccountUpdateRequest) arg).getType() : -1);
        AppActionManager.getInstance().addObserver(o);
        return types;
    }

    @Test
    public void captchaAndReRegisterConfirmLeadToLogin() throws Exception {
        String phone = newPhone();
        server.challenge(phone, "20");
        LoginIdiomsActivity a = loginAs(phone);
        assertFalse(session().isLoggedIn());
        tap(a, android.R.id.button1); // no captcha answer: fails, the dialog stays
        // After the empty answer, the captcha dialog must still be up with its input field.
        assertTrue(dialog() != null && dialog().findViewById(android.R.id.input) != null);
        typeInDialog(android.R.id.input, "ok");
        tap(a, android.R.id.button1);
        // A non-empty answer closes the dialog, and the login must then be tapped again with the
        // latest SMS code, as noted below.
        assertNull(dialog());
        type(a, R.id.ed_code, server.lastSmsCode(phone)); // the "20" reply emptied it: tap login again
        tap(a, R.id.lh);
        settle(1500);
        assertTrue(session().isLoggedIn());
        assertTrue(a.isFinishing());
        assertTrue(started(MainActivity.class));

        // Logging out first makes the second half start with no session, so isLoggedIn below
        // reflects only the re-register confirmation.
        session().logout();
        phone = newPhone();
        server.challenge(phone, "96");
        a = loginAs(phone);
        assertFalse(session().isLoggedIn());
        // The prompt is read from R.id.text_title, and R.id.text_right below confirms it.
        assertEquals("该手机号已注销，确定重新注册？", ((TextView) dialog().findViewById(R.id.text_title)).getText().toString());
        tap(a, R.id.text_right);
        settle(1500);
        assertTrue(session().isLoggedIn());
        // The session's accid must match the account the server now holds for the new phone, so an
        // id left from the first login would fail.
        assertEquals(server.accountByPhone(phone).accid, session().getAccid());

        // the agreement link opens the page without a title bar
        a = launch(LoginIdiomsActivity.class, null);
        // Takes the first ClickableSpan overlapping characters 0 to 15 of the agreement text and
        // calls its onClick, as a tap on the link would; an empty span array would throw
        // ArrayIndexOutOfBoundsException.
        TextView links = a.findViewById(R.id.tv_login_agreement);
        ((Spanned) links.getText()).getSpans(0, 15, ClickableSpan.class)[0].onClick(links);
        assertTrue(started(NoTitleH5Activity.class));
    }

    @Test
    public void savedLoginIsRefreshedAtLaunchAndARejectedTokenLogsOut() throws Exception {
        String phone = login();
        server.setVip(phone, true); // seen only if the token login reaches the server
        relaunch();
        assertTrue(session().isLoggedIn());
        assertTrue(session().isVip());

        // With the token the server does not know, the token login at the next launch must end the
        // saved session.
        staleToken();
        relaunch();
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void aBlankOrUndecodableReplyKeepsTheLogin() throws Exception {
        login();
        String token = session().getLoginToken();
        // Each relaunch meets one queued reply on the token-login path: first an empty body, then
        // one that cannot be decoded. Neither may log out or replace the token.
        server.replyOnce("/loginwithtoken", "");
        relaunch();
        server.replyOnce("/loginwithtoken", "%%not encoded%%");
        relaunch();
        assertTrue(session().isLoggedIn());
        assertEquals(token, session().getLoginToken());
    }

    @Test
    public void anExpiredLoginLogsOutAndOpensTheLoginScreen() throws Exception {
        login();
        // Recording starts before the stale token is used, so the events of the forced logout are
        // caught.
        List<Integer> events = events();
        staleToken();
        launch(MessageCenterActivity.class, null);
        settle(1500);
        assertFalse(session().isLoggedIn());
        // The cleared token is compared with an empty string, so a null token would fail here.
        assertEquals("", session().getLoginToken());
        // The same event type 6 is expected here as after a logout from settings.
        assertTrue(events.contains(6));
        assertTrue(started(LoginIdiomsActivity.class));
    }

    @Test
    public void vipStatusFollowsTheServer() throws Exception {
        String phone = login();
        assertFalse(session().isVip());
        AlarmListActivity alarms = launch(AlarmListActivity.class, null);
        // A user without VIP who adds an emergency contact is stopped by a FunctionLockDialog.
        addContact(alarms);
        assertTrue(dialog() instanceof FunctionLockDialog);

        server.setVip(phone, true);
        MainActivity main = launch(MainActivity.class, null);
        // the pay page hands its payment URL on; back on the main screen the VIP state is refreshed
        H5UrlInterceptor.handleUrl(null, "weixin://wap/pay?prepayid=1", null, main);
        // Launching MainActivity again stands for the return to the main screen after paying,
        // where the VIP state is refreshed.
        main = launch(MainActivity.class, null);
        settle(1500);
        assertTrue(session().isVip());
        tap(main, R.id.gc);
        settle(300);
        // The VIP tip on the tab opened by R.id.gc must show exactly the expiry the server holds
        // for the account.
        assertEquals(server.accountByPhone(phone).vipExpiry,
                ((TextView) main.findViewById(R.id.tv_mine_vip_tips)).getText().toString());

        // the server no longer counts a VIP: its "110" refreshes the app's state
        server.setVip(phone, false);
        // The alarm list from the first step is reused; its next add is refused and shows the same
        // lock dialog, and one more second later the session no longer counts as VIP.
        addContact(alarms);
        assertTrue(dialog() instanceof FunctionLockDialog);
        settle(1000);
        assertFalse(session().isVip());
    }

    /**
     * Opens the add-contact dialog, types a fresh phone from newPhone(), submits it and waits 1.5
     * s for the server. What follows, success or a lock dialog, is left to the caller to check.
     */
    private void addContact(AlarmListActivity alarms) throws Exception {
        tap(alarms, R.id.tv_go_add_emergency);
        settle(300);
        typeInDialog(R.id.et_input_emergency_phone, newPhone());
        tap(alarms, R.id.tv_commit_phone);
        settle(1500);
    }

    @Test
    public void nicknameIsSavedAndShownAndEmptyRefused() throws Exception {
        String phone = login();
        MainActivity main = launch(MainActivity.class, null);
        tap(main, R.id.gc);
        settle(300);
        tap(main, R.id.lm);
        settle(300);
        tap(main, R.id.tv_modify_nickname);
        settle(500);
        // Saving before anything is typed must toast the empty-name refusal and leave the server's
        // default nickname.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // The default nickname is "用户" followed by the phone from its eighth character on; for an
        // 11-digit number that is its last four digits.
        assertEquals("用户" + phone.substring(7), server.accountByPhone(phone).nickname);

        typeInDialog(R.id.et_nick_name, "老王");
        tap(main, R.id.tv_modify_nickname);
        settle(1500);
        assertEquals("老王", server.accountByPhone(phone).nickname);
        assertEquals("老王", session().getNickname());
        assertEquals("老王", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        assertTrue(session().isLoggedIn());
    }

    @Test
    public void logoutFromSettingsClearsTheAccount() throws Exception {
        login();
        List<Integer> events = events();
        UserSettingActivity settings = launch(UserSettingActivity.class, null);
        tap(settings, R.id.tv_log_out);
        // R.id.text_right confirms the prompt opened by the log-out button.
        tap(settings, R.id.text_right);
        settle(300);
        assertFalse(session().isLoggedIn());
        // The accid is cleared to an empty string, not left as it was.
        assertEquals("", session().getAccid());
        assertTrue(events.contains(6));
        assertTrue(settings.isFinishing());
    }
}
