/*
 * Checks the main screen's three tabs, the watch list with its polling, the map, friend adding and
 * picking, and the settings screen, all under Robolectric against the test server. Tests log
 * several accounts in one after another, since login returns each new phone and the last login
 * stays current, then link them on the server and launch screens. Timed behaviour is driven by
 * advancing the main looper's clock in idle, and app events are dispatched through
 * AppActionManager as the app itself would. Helpers find fragments, rows, popups, dialogs and map
 * markers, and collect visible texts from view trees.
 */
package com.xiaoxian.guardian.everyday.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.business.app.bean.AccountUpdateRequest;
import com.pelraria.business.app.event.AppActionManager;
import com.pelraria.busniess.ktccy.activity.AddAlarmActivity;
import com.pelraria.busniess.ktccy.activity.AddWatchActivity;
import com.pelraria.busniess.ktccy.activity.AlarmListActivity;
import com.pelraria.busniess.ktccy.activity.MainActivity;
import com.pelraria.busniess.ktccy.activity.MessageCenterActivity;
import com.pelraria.busniess.ktccy.activity.PermissionGuideActivity;
import com.pelraria.busniess.ktccy.activity.TraceActivity;
import com.pelraria.busniess.ktccy.activity.UserSettingActivity;
import com.pelraria.busniess.ktccy.activity.WatcherPickActivity;
import com.pelraria.busniess.ktccy.dialog.FunctionLockDialog;
import com.pelraria.busniess.ktccy.dialog.PermissionSettingDialogFragment;
import com.pelraria.busniess.ktccy.fragment.MapFragment;
import com.pelraria.busniess.ktccy.fragment.MineFragment;
import com.pelraria.busniess.ktccy.fragment.WatchListFragment;
import com.pelraria.busniess.ktccy.mine.NickNameAmendDialogFragment;
import com.pelraria.busniess.login.helper.VipStatusManager;
import com.pelraria.busniess.login.view.activity.LoginIdiomsActivity;
import com.pelraria.busniess.nativeh5.view.activity.CommonH5Activity;
import com.pelraria.busniess.pay.PayH5Activity;
import com.pelraria.busniess.service.LocationService;
import com.pelraria.common.view.xrecyclerview.XRecyclerView;
import com.pelraria.keeplive.service.LocalService;
import com.xiaoxian.guardian.everyday.AppTest;
import com.xiaoxian.guardian.everyday.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    @Test
    public void mainScreenSwitchesTabsAndAsksForLocation() throws Exception {
        login();
        MainActivity main = launch(MainActivity.class, null);
        settle(500);
        // no location permission: the prompt; its right button asks the system, then the guide opens
        tapIn(dialogWith(R.string.h8), R.id.text_right);
        settle(700);
        ShadowActivity.PermissionsRequest r = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(r.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(PermissionGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        grantLastRequest(main);
        // Starting the keep-alive service by hand makes it start LocationService, which is then
        // found among the queued started services.
        Robolectric.buildService(LocalService.class).create().startCommand(0, 1); // the keep-alive service runs
        List<String> services = new ArrayList<>();
        // Drains the queue of started services, since getNextStartedService removes each one it
        // returns and gives null at the end.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) services.add(s.getComponent().getClassName());
        assertTrue(services.toString(), services.contains(LocationService.class.getName()));

        assertTrue(shown(main) instanceof WatchListFragment);
        // gb and gc switch to the map and Mine tabs; the tab shown is the one fragment that is not
        // hidden.
        tap(main, R.id.gb);
        settle(300);
        assertTrue(shown(main) instanceof MapFragment);
        tap(main, R.id.gc);
        settle(300);
        assertTrue(shown(main) instanceof MineFragment);
        assertTrue(main.findViewById(R.id.jg).isSelected());
        assertFalse(main.findViewById(R.id.jf).isSelected());

        // the event hub reaches the main screen, which runs the request
        AtomicBoolean ran = new AtomicBoolean();
        AccountUpdateRequest request = new AccountUpdateRequest();
        request.setPayload((Runnable) () -> ran.set(true));
        AppActionManager.getInstance().dispatch(request);
        assertTrue(ran.get());

        // Back on the main screen sends the user home instead of finishing the activity.
        main.onBackPressed();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aRecreatedMainScreenShowsOneFragmentPerTab() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        tap(c.get(), R.id.gc);
        settle(300);
        // Recreation restores the fragments the system saved; the checks make sure they are
        // reused, not added a second time.
        c.recreate();
        settle(300);
        MainActivity main = c.get();
        List<Fragment> shown = tabs(main, true);
        // After recreation only the watch list is shown, even though the Mine tab was selected
        // before.
        assertTrue(shown.toString(), shown.size() == 1 && shown.get(0) instanceof WatchListFragment);
        tap(main, R.id.gc);
        settle(300);
        shown = tabs(main, true);
        assertTrue(shown.toString(), shown.size() == 1 && shown.get(0) instanceof MineFragment);
        // With Mine shown again, exactly two tab fragments sit in the container: the watch list,
        // now hidden, and Mine.
        assertEquals(2, tabs(main, false).size());
    }

    @Test
    public void vipSeesFriendsWithAddressOnListAndMapAndOpensTheirTrace() throws Exception {
        // b logs in and sends a fix, then a logs in last, so a is the current account;
        // setRefreshPending makes the app fetch a's new VIP state on launch.
        String b = login();
        locate(30.27, 120.15);
        AccountSession.getInstance(app).logout();
        String a = login();
        locate(30.25, 120.17);
        server.befriend(a, b);
        server.setVip(a, true);
        VipStatusManager.getInstance().setRefreshPending(true);
        MainActivity main = launch(MainActivity.class, null);
        settle(2000);

        List<String> rows = texts(main.findViewById(R.id.rl_trace_list));
        String nick = server.accountByPhone(b).nickname;
        // Addresses come back as "Near" with four decimals per coordinate, and the own row is
        // labelled "我自己".
        assertTrue(rows.toString(), rows.containsAll(List.of("我自己", "Near 30.2500,120.1700", nick, "Near 30.2700,120.1500")));
        // The fix time is shown as yyyy-MM-dd HH:mm.
        assertTrue(rows.stream().anyMatch(t -> t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")));

        row(main, nick).findViewById(R.id.b6).performClick();
        Intent trace = shadowOf(app).getNextStartedActivity();
        assertEquals(TraceActivity.class.getName(), trace.getComponent().getClassName());
        // The trace screen gets the friend's position as longitude first, "120.15,30.27".
        assertTrue(trace.getExtras().toString(), trace.getExtras().toString().contains("120.15,30.27"));

        tap(main, R.id.gb);
        settle(1500);
        List<String> points = new ArrayList<>();
        // Markers are keyed latitude first, so "30.25,120.17" is a's own fix and "30.27,120.15" is
        // b's.
        for (Marker m : markers(main)) points.add(m.getPosition().latitude + "," + m.getPosition().longitude);
        assertTrue(points.toString(), points.containsAll(List.of("30.25,120.17", "30.27,120.15")));
    }

    @Test
    public void watchListReloadsEvery20sOnlyWhileShownAndSendsNonVipToPay() throws Exception {
        // Three accounts; a, logged in last, is current and not VIP.
        String c = login();
        AccountSession.getInstance(app).logout();
        String b = login();
        AccountSession.getInstance(app).logout();
        String a = login();
        MainActivity main = launch(MainActivity.class, null);
        settle(1500);
        View list = main.findViewById(R.id.rl_trace_list);
        String nickB = server.accountByPhone(b).nickname, nickC = server.accountByPhone(c).nickname;
        assertFalse(texts(list).contains(nickB));
        server.befriend(a, b);
        // The friendship is made after the list loaded, so b appears only once the 20-second poll
        // has run.
        idle(20);
        assertTrue(texts(list).contains(nickB));
        assertTrue(texts(list).contains("已追踪到" + b + "的位置，点击查看"));
        // A friend's row for a non-VIP opens the pay screen instead of the trace.
        row(main, nickB).findViewById(R.id.b6).performClick();
        assertEquals(PayH5Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the buttons, the add row
        tap(main, R.id.ep);
        assertEquals(AddAlarmActivity.class.getName(), next());
        tap(main, R.id.ex);
        assertEquals(MessageCenterActivity.class.getName(), next());
        row(main, "+ 添加守护的人").findViewById(R.id.l1).performClick();
        assertEquals(AddWatchActivity.class.getName(), next());

        // hidden while a reload (event 44) is on its way: no more reloads
        AppActionManager.getInstance().dispatch(44);
        tap(main, R.id.gb);
        settle(1500);
        server.befriend(a, c);
        idle(45);
        // After 45 seconds the list still holds 3 items (me, b, the add row), so c was not fetched
        // while hidden.
        assertEquals(3, ((RecyclerView) list).getAdapter().getItemCount()); // me, b, the add row
        // Showing the watch list again reloads it and c appears.
        tap(main, R.id.ga);
        settle(1500);
        assertTrue(texts(list).contains(nickC));
    }

    @Test
    public void watchListTakesAReplyThatIsNotJsonAndAPositionWithAltitude() throws Exception {
        login();
        // replyOnce makes the next friend-list call answer with non-JSON; the list still shows the
        // own row.
        server.replyOnce("/friend/init/friend_list", "<html>busy</html>");
        MainActivity main = launch(MainActivity.class, null);
        settle(1500);
        View list = main.findViewById(R.id.rl_trace_list);
        assertTrue(texts(list).contains("我自己"));

        // The position string carries a third value, "120.15,30.27,12"; the row must still show
        // the friend.
        server.replyOnce("/friend/init/friend_list", "{\"code\":0,\"data\":{\"list\":[{\"accId\":\"77\",\"nickName\":\"阿明\","
                + "\"mobile\":\"13900000077\",\"last_position\":\"120.15,30.27,12\",\"last_position_time\":\"1700000000\"}]}}");
        ((XRecyclerView) list).refresh(); // pulled down
        settle(1500);
        assertTrue(texts(list).toString(), texts(list).contains("阿明"));
    }

    @Test
    public void watchListPollResumesWhenEvent4ShowsItAgain() throws Exception {
        String b = login();
        AccountSession.getInstance(app).logout();
        String a = login();
        MainActivity main = launch(MainActivity.class, null);
        settle(1500);
        // Event 4 with false hides the list, so the next 20 seconds pass without a poll; with true
        // the poll runs again and finds b.
        AppActionManager.getInstance().dispatch(event4(false));
        idle(20);
        server.befriend(a, b);
        AppActionManager.getInstance().dispatch(event4(true));
        idle(20);
        assertTrue(texts(main.findViewById(R.id.rl_trace_list)).contains(server.accountByPhone(b).nickname));
    }

    @Test
    public void addFriendByPhoneOrInviteAndTheFriendSeesTheRedDot() throws Exception {
        String b = login();
        AccountSession.getInstance(app).logout();
        String a = login();
        setVip(a, true);
        AddWatchActivity add = launch(AddWatchActivity.class, null);
        // A partial number brings up no popup; a full registered number does, and its action reads
        // "添加".
        type(add, R.id.et_input_phone, "1390000");
        settle(500);
        assertNull(popup());

        // registered: a friend request
        type(add, R.id.et_input_phone, b);
        settle(1000);
        assertEquals("添加", popupAction().getText().toString());
        popupAction().performClick();
        settle(300);
        // The right button sends the request; the server records a notice from a's account id to
        // b's.
        tap(add, R.id.text_right);
        settle(1000);
        String accA = server.accountByPhone(a).accid, accB = server.accountByPhone(b).accid;
        assertTrue(server.notices().stream().anyMatch(n -> accB.equals(n.get("to")) && accA.equals(n.get("from_accId"))));
        assertEquals("添加请求已发送成功", ShadowToast.getTextOfLatestToast());

        // not registered: an invite link carrying the inviter's phone, shared to WeChat
        type(add, R.id.et_input_phone, newPhone());
        settle(1000);
        assertEquals("邀请", popupAction().getText().toString());
        popupAction().performClick();
        settle(300);
        tap(add, R.id.text_right);
        settle(1000);
        List<String> invites = server.invites();
        assertTrue(new String(Base64.decode(invites.get(invites.size() - 1), 0)).contains("phone=" + a));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // the other way: an invite as well; from contacts: asks to read them
        tap(add, R.id.tv_other_way);
        settle(300);
        tap(add, R.id.text_right);
        settle(1000);
        assertEquals(invites.size() + 1, server.invites().size());
        tap(add, R.id.tv_add_from_contacts);
        assertTrue(Arrays.asList(shadowOf(add).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_CONTACTS));

        // not VIP: the lock
        setVip(a, false);
        type(add, R.id.et_input_phone, b);
        settle(500);
        popupAction().performClick();
        settle(300);
        assertTrue(dialog() instanceof FunctionLockDialog);
        add.findViewById(R.id.iv_back).performClick();
        assertTrue(add.isFinishing());

        AccountSession.getInstance(app).logout();
        // b, logged in again, sees the red dot for the pending request on the main screen.
        loginAs(b);
        MainActivity main = launch(MainActivity.class, null);
        settle(1500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_notify_red_dot).getVisibility());
    }

    @Test
    public void addFriendAnswerThatIsNotJsonShowsTheError() throws Exception {
        String b = login();
        AccountSession.getInstance(app).logout();
        // login() returns the new phone, which becomes VIP before the screen opens.
        setVip(login(), true);
        AddWatchActivity add = launch(AddWatchActivity.class, null);
        type(add, R.id.et_input_phone, b);
        settle(1000);
        popupAction().performClick();
        settle(300);
        // Only the add call answers non-JSON, after the popup action, so the error toast comes
        // from the request itself.
        server.replyOnce("/friend/init/friend_add", "<html>busy</html>");
        tap(add, R.id.text_right);
        settle(1000);
        assertEquals(app.getString(R.string.b4), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mineTabWithoutItsViewIgnoresAccountEvents() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        settle(500);
        tap(main, R.id.gc);
        settle(300);
        Fragment mine = shown(main);
        // With Mine detached its view is gone while the type 2 update is dispatched; after
        // attaching again it shows the logged-out text.
        main.getSupportFragmentManager().beginTransaction().detach(mine).commitNow();
        AccountUpdateRequest update = new AccountUpdateRequest();
        update.setType(2);
        AppActionManager.getInstance().dispatch(update);
        main.getSupportFragmentManager().beginTransaction().attach(mine).commitNow();
        assertEquals("登录后获取更多服务", ((TextView) main.findViewById(R.id.lm)).getText().toString());
    }

    @Test
    public void mineTabShowsTheAccountAndOpensItsRows() throws Exception {
        String a = login();
        locate(30.25, 120.17);
        MainActivity main = launch(MainActivity.class, null);
        settle(1000);
        tap(main, R.id.gc);
        settle(300);
        assertEquals(server.accountByPhone(a).nickname, ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("解锁使用更多功能", ((TextView) main.findViewById(R.id.tv_mine_vip_tips)).getText().toString());
        // Each row id is paired with the activity it must start; next() reads the started intent's
        // class.
        Object[][] rows = {{R.id.b2, UserSettingActivity.class}, {R.id.av, AlarmListActivity.class},
                {R.id.ex, MessageCenterActivity.class}, {R.id.ax, TraceActivity.class}, {R.id.ay, PayH5Activity.class}};
        for (Object[] row : rows) {
            tap(main, (Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), next());
        }
        for (String url : List.of(ServerUrls.useLearnUrl, ServerUrls.setLocationUrl, ServerUrls.setPhoneUrl)) {
            // == compares the list's entries with the same constants they were taken from, so each
            // URL picks its row id.
            tap(main, url == ServerUrls.useLearnUrl ? R.id.b4 : url == ServerUrls.setLocationUrl ? R.id.b0 : R.id.b3);
            Intent h5 = shadowOf(app).getNextStartedActivity();
            assertEquals(CommonH5Activity.class.getName(), h5.getComponent().getClassName());
            assertEquals(url, h5.getStringExtra("url"));
        }
        // These two taps open the nickname dialog and the permission settings dialog as fragments.
        tap(main, R.id.lm);
        tap(main, R.id.f0);
        settle(300);
        assertTrue(hasFragment(main, NickNameAmendDialogFragment.class));
        assertTrue(hasFragment(main, PermissionSettingDialogFragment.class));

        // Logging out clears the nickname, and the row az then leads to the login screen.
        AccountSession.getInstance(app).logout();
        settle(300);
        assertEquals("", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        tap(main, R.id.az);
        assertEquals(LoginIdiomsActivity.class.getName(), next());
    }

    @Test
    public void pickingAFriendAsEmergencyContact() throws Exception {
        String b = login();
        AccountSession.getInstance(app).logout();
        String a = login();
        server.befriend(a, b);
        WatcherPickActivity pick = launch(WatcherPickActivity.class, null);
        settle(1500);
        View add = row(pick, b).findViewById(R.id.kn);
        // The server answers 110 for a non-VIP, which locks the feature; no contact is stored.
        add.performClick(); // not VIP: the server's 110 locks it
        settle(1000);
        assertTrue(dialog() instanceof FunctionLockDialog);
        assertTrue(server.emergencyContacts(server.accountByPhone(a).accid).isEmpty());

        server.setVip(a, true);
        List<Integer> events = new ArrayList<>();
        // The observer collects each dispatched request's type; adding a contact must dispatch 46,
        // and the pick screen then finishes.
        AppActionManager.getInstance().addObserver((o, arg) -> events.add(((AccountUpdateRequest) arg).getType()));
        add.performClick();
        settle(1000);
        assertTrue(server.emergencyContacts(server.accountByPhone(a).accid).contains(b));
        assertTrue(events.contains(46));
        assertTrue(pick.isFinishing());
    }

    @Test
    public void anAddedFriendFurtherDownThePickListIsNotAddedAgain() throws Exception {
        login();
        StringBuilder friends = new StringBuilder();
        // Builds 12 friends, for example i=11 gives accId 911, nickname 友11, mobile 13900000921
        // and id_add_alarm 1; the rest have 0.
        for (int i = 0; i < 12; i++) {
            friends.append(i == 0 ? "" : ",").append("{\"accId\":\"").append(900 + i).append("\",\"nickName\":\"友").append(i)
                    .append("\",\"mobile\":\"139000009").append(10 + i).append("\",\"id_add_alarm\":").append(i == 11 ? 1 : 0).append('}');
        }
        server.replyOnce("/friend/init/friend_list", "{\"code\":0,\"data\":{\"list\":[" + friends + "]}}");
        WatcherPickActivity pick = launch(WatcherPickActivity.class, null);
        settle(1500);
        int before = server.requests().size();
        // The row sits below the first screen of the list, so row() scrolls there and the view may
        // be one reused from a friend not added.
        TextView added = row(pick, "友11").findViewById(R.id.kn); // a row view that showed a friend not added
        assertEquals("已添加", added.getText().toString());
        added.performClick();
        settle(1000);
        // Only requests made after the click are checked, and none may add the contact.
        assertFalse(server.requests().stream().skip(before).anyMatch(p -> p.endsWith("/add_emergency_contact")));
    }

    @Test
    public void settingsOpenTheirPagesAndLogOut() throws Exception {
        login();
        UserSettingActivity settings = launch(UserSettingActivity.class, null);
        // The ids and URLs are paired by index: each settings row opens the H5 screen with its
        // URL.
        int[] ids = {R.id.tv_go_developer, R.id.tv_go_contact_us, R.id.tv_go_question, R.id.tv_go_delete_account};
        String[] urls = {ServerUrls.aboutUsUrl, ServerUrls.contactUsUrl, ServerUrls.questionsUrl, ServerUrls.accountDestroyUrl};
        for (int i = 0; i < ids.length; i++) {
            tap(settings, ids[i]);
            Intent h5 = shadowOf(app).getNextStartedActivity();
            assertEquals(CommonH5Activity.class.getName(), h5.getComponent().getClassName());
            assertEquals(urls[i], h5.getStringExtra("url"));
        }
        tap(settings, R.id.tv_go_check_update);
        settle(1500);
        // Checking for updates shows a dialog; null text matches any dialog shown.
        assertNotNull(dialogWith(null));
        tap(settings, R.id.tv_log_out);
        // The logout confirmation's right button logs out and finishes the screen; a new settings
        // screen then hides the logout row.
        tap(settings, R.id.text_right);
        assertFalse(AccountSession.getInstance(app).isLoggedIn());
        assertTrue(settings.isFinishing());
        assertEquals(View.GONE, launch(UserSettingActivity.class, null).findViewById(R.id.tv_log_out).getVisibility());
    }

    // ------------------------------------------------------------ helpers

    /** A GPS fix as the location service gets it (stored, and uploaded while logged in). */
    private void locate(double lat, double lng) throws Exception {
        // Feeds the fix straight to the service's location callback, then waits for storing and
        // uploading.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        Robolectric.buildService(LocationService.class).create().get().onLocationChanged(l);
        settle(1000);
    }


    /** Event 4: the watch list's visible flag. */
    private static AccountUpdateRequest event4(boolean visible) {
        AccountUpdateRequest r = new AccountUpdateRequest();
        r.setType(4);
        r.setPayload(visible);
        return r;
    }

    private static void idle(int seconds) throws Exception {
        // idleFor advances the main looper's clock by the given seconds, running every task that
        // falls due, then the wait lets background replies come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle(1500);
    }

    private String next() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // Gives null when no activity was started since the last read.
        return i == null ? null : i.getComponent().getClassName();
    }

    private PopupWindow popup() {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        // Only the latest popup counts, and only while it is showing.
        return p != null && p.isShowing() ? p : null;
    }

    private TextView popupAction() {
        return popup().getContentView().findViewById(R.id.km);
    }

    private static android.app.Dialog dialogWith(Integer text) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // text is a string resource id resolved in the dialog's context; the first showing
            // dialog whose visible texts contain it is returned.
            if (d.isShowing() && (text == null || texts(d.getWindow().getDecorView()).contains(d.getContext().getString(text)))) return d;
        }
        return null;
    }

    private static void tapIn(android.app.Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    private static Fragment shown(MainActivity main) {
        // Returns the first fragment in the manager's list that is not hidden, or null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) return f;
        }
        return null;
    }

    /** The tab fragments in the main screen's container (only the shown ones if shownOnly). */
    private static List<Fragment> tabs(MainActivity main, boolean shownOnly) {
        List<Fragment> out = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments in the tab container dn count.
            if (f.getId() == R.id.dn && !(shownOnly && f.isHidden())) out.add(f);
        }
        return out;
    }

    private static boolean hasFragment(FragmentActivity a, Class<?> cls) {
        return a.getSupportFragmentManager().getFragments().stream().anyMatch(cls::isInstance);
    }

    /** The list row (a direct child of the list) that shows this text. */
    private static View row(Activity a, String text) {
        RecyclerView list = a.findViewById(a instanceof MainActivity ? R.id.rl_trace_list : R.id.rl_watch_list);
        // Scrolls to each position in turn and idles so the list lays that item out; only attached
        // children are checked, and the error lists the texts seen when nothing matches.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(MainActivity main) throws Exception {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MapFragment) {
                // The markers are read from the AMap object's private "markers" field of the
                // MapFragment's map view; an empty list means there is no map fragment.
                Field field = AMap.class.getDeclaredField("markers");
                field.setAccessible(true);
                return (List<Marker>) field.get(((MapView) f.getView()).getMap());
            }
        }
        return List.of();
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Collects visible TextViews depth first, parent before children, including TextViews
        // nested in other TextView subclasses that are groups.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
