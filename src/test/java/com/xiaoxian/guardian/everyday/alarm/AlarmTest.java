/*
 * Drives the SOS and emergency-contact screens against the local server, checking both what the
 * screens show and what the server recorded. Each test logs in a fresh user, who can be made VIP
 * through the server and the app's own refresh. It then reaches a screen by tapping from
 * MainActivity and compares the server's contact and alarm records before and after the taps.
 */
package com.xiaoxian.guardian.everyday.alarm;

import android.view.View;
import android.widget.EditText;

import com.pelraria.business.app.event.AppActionManager;
import com.pelraria.busniess.ktccy.activity.AddAlarmActivity;
import com.pelraria.busniess.ktccy.activity.AlarmListActivity;
import com.pelraria.busniess.ktccy.activity.MainActivity;
import com.pelraria.busniess.ktccy.dialog.NoAlarmDialog;
import com.pelraria.busniess.pay.PayH5Activity;
import com.xiaoxian.guardian.everyday.AppTest;
import com.xiaoxian.guardian.everyday.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends AppTest {

    /** A logged-in user the server counts as VIP, the app told so through its own refresh. */
    private String vip() throws Exception {
        String phone = login();
        setVip(phone, true);
        return phone;
    }

    /**
     * Fills the phone field of the dialog that is showing and taps its commit button, which tap
     * looks for in the dialog before the Activity. It throws NullPointerException if no dialog is
     * showing.
     */
    private void addInDialog(android.app.Activity a, String phone) throws Exception {
        ((EditText) dialog().findViewById(R.id.et_input_emergency_phone)).setText(phone);
        tap(a, R.id.tv_commit_phone);
        settle(1500);
    }

    private AddAlarmActivity openSos() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        settle(500);
        // Clears whatever launching MainActivity started, so follow checks only the Activity that
        // the next tap starts.
        shadowOf(app).clearNextStartedActivities();
        tap(main, R.id.ep);
        return follow(AddAlarmActivity.class);
    }

    @Test
    public void emergencyContactsAreListedAddedAndRemoved() throws Exception {
        String me = vip();
        MainActivity main = launch(MainActivity.class, null);
        settle(500);
        tap(main, R.id.gc);
        settle(300);
        shadowOf(app).clearNextStartedActivities();
        // av is the id Bm.kt reads as cl_emergent_contact; this tap must start AlarmListActivity.
        tap(main, R.id.av);
        AlarmListActivity a = follow(AlarmListActivity.class);
        settle(1000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.cl_empty_page).getVisibility());

        String contact = newPhone();
        tap(a, R.id.tv_go_add_emergency);
        settle(300);
        server.replyOnce("/alarm/add_emergency_contact", "<html>busy</html>"); // an answer that is not JSON: the error
        // This first add meets the non-JSON reply and must show the string b4 as a toast without
        // storing anything. The second add gets the normal reply and must store exactly that one
        // contact.
        addInDialog(a, contact);
        assertEquals(a.getString(R.string.b4), ShadowToast.getTextOfLatestToast());
        addInDialog(a, contact);
        assertEquals(Set.of(contact), server.emergencyContacts(server.accountByPhone(me).accid));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_emergency_list).getVisibility());

        tap(a, R.id.eo);
        settle(300);
        // tap looks for text_right in a showing dialog before the Activity. Afterwards the server
        // must hold no contacts and the empty page must show again.
        tap(a, R.id.text_right);
        settle(1500);
        assertTrue(server.emergencyContacts(server.accountByPhone(me).accid).isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cl_empty_page).getVisibility());
    }

    @Test
    public void aClosedContactsListNoLongerListensForEvents() throws Exception {
        login();
        int before = AppActionManager.getInstance().countObservers();
        // Runs the list screen through its whole lifecycle. The observer count must come back to
        // its starting value, so whatever the screen registers has to be removed by the time it is
        // destroyed.
        Robolectric.buildActivity(AlarmListActivity.class).setup().pause().stop().destroy();
        assertEquals(before, AppActionManager.getInstance().countObservers());
    }

    @Test
    public void sosWithoutContactsAsksForOneThenGoesToThem() throws Exception {
        String me = vip();
        AddAlarmActivity a = openSos();
        int before = server.alarms().size();
        tap(a, R.id.tv_send_immediately);
        settle(1500);
        // With no contacts, the send must not reach the server.
        assertEquals(before, server.alarms().size());
        tap(a, R.id.tv_add);
        settle(300);
        String contact = newPhone();
        addInDialog(a, contact);
        tap(a, R.id.tv_send_immediately);
        settle(1500);
        List<java.util.Map<String, Object>> alarms = server.alarms();
        assertEquals(before + 1, alarms.size());
        assertEquals(me, alarms.get(alarms.size() - 1).get("phone"));
        // The newest alarm must carry the sender's phone and exactly the one contact that was
        // added.
        assertEquals(List.of(contact), alarms.get(alarms.size() - 1).get("contacts"));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNonVipAlarmOpensThePayPageAndSendsNothing() throws Exception {
        login();
        AddAlarmActivity a = openSos();
        int before = server.alarms().size();
        tap(a, R.id.tv_send_immediately);
        settle(1500);
        // Without setVip, the send must open PayH5Activity (checked by follow) and record no
        // alarm.
        follow(PayH5Activity.class);
        assertEquals(before, server.alarms().size());
    }

    @Test
    public void aSecondSendWhilePendingIsRefused() throws Exception {
        vip();
        AddAlarmActivity a = openSos();
        tap(a, R.id.tv_add_emergency_contact);
        settle(300);
        addInDialog(a, newPhone());
        int before = server.alarms().size();
        tap(a, R.id.tv_send_immediately);
        tap(a, R.id.tv_send_immediately);
        // The second tap comes before any settle, while the first send is still pending. It must
        // be refused with this toast, and the server must end up with a single new alarm.
        assertEquals("正在发送报警，请耐心等待", ShadowToast.getTextOfLatestToast());
        settle(1500);
        assertEquals(before + 1, server.alarms().size());
    }
}
