/*
 * Exercises the message centre against the local server: friend invites accepted or rejected,
 * warnings that open a friend's trace, the unread red dot, deleting messages and a delivered push.
 * Helpers log in a fresh VIP user to send an invite, switch the session back to the receiver, open
 * the list from the main screen and count its rows. invite() leaves the asker logged in, so each
 * call is followed by switchTo before the receiver's screens are checked.
 */
package com.xiaoxian.guardian.everyday.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.busniess.ktccy.activity.MainActivity;
import com.pelraria.busniess.ktccy.activity.MessageCenterActivity;
import com.pelraria.busniess.ktccy.activity.TraceActivity;
import com.pelraria.busniess.pay.PayH5Activity;
import com.pelraria.business.ServerUrls;
import com.pelraria.business.http.HttpClient;
import com.pelraria.busniess.ktccy.api.WatchFriendApi;
import com.pelraria.busniess.ktccy.dialog.AcceptInviteDialog;
import com.pelraria.busniess.ktccy.fragment.MineFragment;
import com.pelraria.busniess.ktccy.fragment.WatchListFragment;
import com.pelraria.common.view.xrecyclerview.XRecyclerView;
import com.xiaoxian.guardian.everyday.AppTest;
import com.xiaoxian.guardian.everyday.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends AppTest {

    private String accid(String phone) {
        return server.accountByPhone(phone).accid;
    }

    /**
     * Logs the current user out and logs in as phone, then clears the started-activity queue, so
     * intents from that login are not taken for ones started later.
     */
    private void switchTo(String phone) throws Exception {
        AccountSession.getInstance(app).logout();
        loginAs(phone);
        shadowOf(app).clearNextStartedActivities();
    }

    /** A new VIP user asks the logged-in user's phone 'to' to be friends; returns the asker's phone. */
    private String invite(String to) throws Exception {
        // login() creates the asker and makes it the session, so addFriend runs under the asker's
        // token; the second of settling lets the request finish.
        String from = login();
        server.setVip(from, true);
        new WatchFriendApi().addFriend(to, null);
        settle(1000);
        return from;
    }

    /**
     * Clearing the queue before the tap lets follow() find the message centre that the tap starts;
     * the last wait gives the list time to load.
     */
    private MessageCenterActivity openMessages() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        settle(1000);
        shadowOf(app).clearNextStartedActivities();
        tap(main, R.id.ex);
        MessageCenterActivity m = follow(MessageCenterActivity.class);
        settle(1000);
        return m;
    }

    private static int rows(MessageCenterActivity m) {
        RecyclerView.Adapter<?> a = ((XRecyclerView) m.findViewById(R.id.hj)).getAdapter();
        // A list whose first item is the placeholder counts as 0, although its adapter then holds
        // one item.
        return a.getItemViewType(0) == 9 ? 0 : a.getItemCount(); // 9: the empty list's placeholder
    }

    /**
     * Reports whether the red-dot view of the first attached fragment of that class is visible;
     * throws AssertionError naming the class when no such fragment is attached.
     */
    private static boolean dot(MainActivity main, Class<?> fragment) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) return f.getView().findViewById(R.id.iv_notify_red_dot).getVisibility() == View.VISIBLE;
        }
        throw new AssertionError(fragment.getSimpleName());
    }

    @Test
    public void anAcceptedInviteMakesFriendsARejectedOneDoesNot() throws Exception {
        String b = login();
        String a = invite(b);
        switchTo(b);
        MessageCenterActivity m = openMessages();
        assertEquals(1, rows(m));
        String c = invite(b);
        // The second invite changed the session, so b logs in again before the open list is
        // refreshed.
        switchTo(b);
        ((XRecyclerView) m.findViewById(R.id.hj)).refresh(); // pull to refresh
        settle(1000);
        assertEquals(2, rows(m));

        tap(m, R.id.e_); // newest first: c's invite
        assertTrue(dialog() instanceof AcceptInviteDialog);
        tap(m, R.id.bx); // reject
        settle(1000);
        assertNull(dialog());
        // Rejecting must add no friendship on the server.
        assertFalse(server.friends(accid(b)).contains(accid(c)));

        // The list is measured before its second row's view is taken from the layout manager; by
        // the comment above, that row holds a's older invite.
        m.findViewById(R.id.hj).measure(0, 0);
        View second = ((XRecyclerView) m.findViewById(R.id.hj)).getLayoutManager().findViewByPosition(1);
        second.findViewById(R.id.e_).performClick();
        tap(m, R.id.c2); // accept a's invite
        settle(1500);
        assertNull(dialog());
        // Accepting must make the friendship on both accounts.
        assertTrue(server.friends(accid(b)).contains(accid(a)));
        assertTrue(server.friends(accid(a)).contains(accid(b)));
    }

    /**
     * Posts straight to a server URL with the session's token under "lt" plus the following
     * arguments taken two at a time, so post(url, "lng", "120.1", "lat", "30.2") sends lt, lng and
     * lat. An odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    private void post(String url, String... kv) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("lt", AccountSession.getInstance(app).getLoginToken());
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        HttpClient.post(url, p, null);
        settle(1000);
    }

    @Test
    public void warningMessagesOpenTheFriendsTraceForAVipOnly() throws Exception {
        String b = login();
        String a = invite(b);
        switchTo(b);
        MessageCenterActivity m = openMessages();
        // b first accepts a's invite, so the warning below passes between friends.
        tap(m, R.id.e_);
        tap(m, R.id.c2);
        settle(1500);
        switchTo(a); // a VIP: a warning area around b's next position
        // a sets a 500 m area titled "家" at 120.1, 30.2 for b, and b then uploads that same point.
        post(ServerUrls.addPositionUrl, "to_accId", accid(b), "lng", "120.1", "lat", "30.2", "radius", "500", "title", "家");
        switchTo(b);
        post(ServerUrls.uploadPositionUrl, "lng", "120.1", "lat", "30.2");
        switchTo(a);
        m = openMessages();
        tap(m, R.id.e_);
        // For a VIP the warning opens TraceActivity, with b's accid in the "accid" extra.
        Intent trace = shadowOf(app).getNextStartedActivity();
        assertEquals(TraceActivity.class.getName(), trace.getComponent().getClassName());
        assertEquals(accid(b), trace.getStringExtra("accid"));

        // Once a is no longer a VIP, the same tap opens the pay page instead.
        setVip(a, false);
        tap(m, R.id.e_);
        assertEquals(PayH5Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadNoticesShowTheRedDot() throws Exception {
        String b = login();
        invite(b);
        switchTo(b);
        MainActivity main = launch(MainActivity.class, null);
        settle(1000);
        // An unread invite must show the dot on the watch list and, after switching tabs, on the
        // Mine fragment.
        assertTrue(dot(main, WatchListFragment.class));
        tap(main, R.id.gc);
        settle(300);
        assertTrue(dot(main, MineFragment.class));

        openMessages(); // seen now
        // A MainActivity launched anew must no longer show the dot on the watch list.
        main = launch(MainActivity.class, null);
        settle(1000);
        assertFalse(dot(main, WatchListFragment.class));
    }

    @Test
    public void messagesAreDeletedByLongPressAndBySelection() throws Exception {
        String b = login();
        invite(b);
        invite(b);
        invite(b);
        switchTo(b);
        MessageCenterActivity m = openMessages();
        assertEquals(3, rows(m));
        ((XRecyclerView) m.findViewById(R.id.hj)).getChildAt(0).performLongClick();
        // After the long press on the list's first child, R.id.c1 is tapped; the toast and the row
        // count then show one message deleted.
        tap(m, R.id.c1);
        settle(1500);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(m));

        tap(m, R.id.cy); // edit
        tap(m, R.id.br); // nothing selected: nothing sent
        assertEquals("请选择要删除的消息", ShadowToast.getTextOfLatestToast());
        settle(500);
        // The server must still hold both remaining notices addressed to b.
        assertEquals(2, server.notices().stream().filter(n -> accid(b).equals(n.get("to"))).count());

        tap(m, R.id.ip); // select all
        tap(m, R.id.br);
        settle(1500);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.notices().stream().filter(n -> accid(b).equals(n.get("to"))).count());
        assertEquals(0, rows(m));
    }

    @Test
    public void aPushIsShownAndOpensTheMessageCentre() throws Exception {
        // Hands a JSON payload straight to PushManager.deliver, with a title, content, type 1 and
        // time.
        PushManager.getInstance().deliver(app,
                "{\"title\":\"好友请求\",\"content\":\"有人请求添加你为好友\",\"type\":1,\"time\":1}".getBytes(StandardCharsets.UTF_8));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification must carry the push title, and sending its content intent
        // must start the message centre.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("好友请求", shadowOf(n).getContentTitle().toString());
        n.contentIntent.send();
        assertEquals(MessageCenterActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
