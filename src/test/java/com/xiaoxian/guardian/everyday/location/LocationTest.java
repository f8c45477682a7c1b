/*
 * Robolectric tests for the app's location features, each run against the test server held by the
 * base class: fix reporting to the server and the t_location table, retrying failed uploads, trace
 * screens and their time window, warning areas, and the friend settings sheet. Helpers build
 * shared state in a set order: friends() leaves VIP user A logged in and watching B,
 * startReporting() starts the main screen and drives each service it starts, and
 * setLocation()/fix() feed simulated GPS fixes to those services. The view helpers walk view
 * trees, and map contents are read by reflection on private fields.
 */
package com.xiaoxian.guardian.everyday.location;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.business.app.bean.AccountUpdateRequest;
import com.pelraria.business.app.event.AppActionManager;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.business.db.LocationDbHelper;
import com.pelraria.business.db.dao.LocationDao;
import com.pelraria.business.http.HttpClient;
import com.pelraria.business.http.RequestCallback;
import com.pelraria.busniess.ktccy.activity.LocationWarningConfigActivity;
import com.pelraria.busniess.ktccy.activity.MainActivity;
import com.pelraria.busniess.ktccy.activity.TraceActivity;
import com.pelraria.busniess.ktccy.bean.WaringPositionBean;
import com.pelraria.lib.common.utils.JsonUtils;
import com.xiaoxian.guardian.everyday.AppTest;
import com.xiaoxian.guardian.everyday.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LocationTest extends AppTest {
    /**
     * Keyed by service class name, so a service started again reuses its created controller rather
     * than being built a second time.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Filled only by the observer in the warning-area test; JUnit makes a new instance per test,
     * so it starts empty each time.
     */
    private final List<Integer> events = new ArrayList<>();

    @Test
    public void aFixOnTheDeviceIsSentAndStored() throws Exception {
        login();
        String me = AccountSession.getInstance(app).getAccid();
        // Must come before fix(), since the reporting services only exist once startReporting()
        // has run them.
        startReporting();
        fix(30.25, 120.15);
        List<Map<String, Object>> sent = server.positions(me);
        assertEquals(1, sent.size());
        assertEquals("120.15", sent.get(0).get("lng"));
        assertEquals("30.25", sent.get(0).get("lat"));
        // The altitude is not a parameter; setLocation always sets 12.5, so every sent point
        // carries it.
        assertEquals("12.5", sent.get(0).get("alt"));
        // The preference value starts with longitude then latitude, joined by a comma and followed
        // by '#'; what follows the '#' is not checked.
        assertTrue(PreferenceUtil.getString("last_locate", "").startsWith("120.15,30.25#"));
        // After a successful send the account still has exactly one local row, and that row has
        // upload_flag 0.
        assertEquals(1, DatabaseUtils.longForQuery(LocationDbHelper.getInstance(app).getReadableDatabase(),
                "select count(*) from t_location where accid = ? and upload_flag = 0", new String[]{me}));
    }

    @Test
    public void aFixWhoseUploadFailedGoesInTheNextBatch() throws Exception {
        login();
        String me = AccountSession.getInstance(app).getAccid();
        startReporting();
        // An empty body for the next upload_position reply makes this first fix count as not sent.
        server.replyOnce("upload_position", "");
        fix(30.1, 120.1);
        assertTrue(server.positions(me).isEmpty());
        // The failed point stays in the local table, one row, until a later batch carries it.
        assertEquals(1, LocationDao.getInstance().queryByAccid(me).size());
        setLocation(30.2, 120.2);
        fix(30.3, 120.3); // two fixes at once: the second one's upload ends while the first one's batch is in flight
        List<Object> lngs = new ArrayList<>();
        for (Map<String, Object> p : server.positions(me)) lngs.add(p.get("lng"));
        // Three points in all: the pending 120.1 row plus the 120.2 and 120.3 fixes, with no
        // duplicates.
        assertEquals(3, lngs.size()); // the pending row sent once
        assertEquals("120.1", lngs.get(0)); // the older point first, though it came last
        // Once the batch succeeds, the account's pending rows are all removed.
        assertTrue(LocationDao.getInstance().queryByAccid(me).isEmpty());
    }

    @Test
    public void tracesShowTheServersPoints() throws Exception {
        String[] b = friends();
        long now = System.currentTimeMillis() / 1000;
        // Posted as B (lt is B's token), with timestamps in seconds two and one second before now,
        // so the older point comes first.
        post(ServerUrls.batchUploadPositionUrl, "lt", b[1], "locArrStr", "[{\"locTs\":" + (now - 2)
                + ",\"lng\":120.1,\"lat\":30.1},{\"locTs\":" + (now - 1) + ",\"lng\":120.2,\"lat\":30.2}]");
        startReporting(); // also the watch list
        MainActivity main = launch(MainActivity.class, null);
        settle(1500);
        // b[0] is B's nickname, which picks B's row in A's watch list.
        row(main, b[0], R.id.b6).performClick();
        TraceActivity trace = follow(TraceActivity.class);
        assertEquals("TA的轨迹", ((TextView) trace.findViewById(R.id.mb)).getText().toString());
        tap(trace, R.id.f7);
        settle(1500);
        // The line's points come back as "lat,lng" in time order, matching the two posted points.
        assertEquals(Arrays.asList("30.1,120.1", "30.2,120.2"), line(trace));
        List<?> markers = (List<?>) field(((MapView) trace.findViewById(R.id.gd)).getMap(), "markers");
        assertEquals(30.1, ((com.amap.api.maps.model.Marker) markers.get(markers.size() - 1)).getPosition().latitude, 0); // the car sets off

        // own trace from the Mine tab: one point only, the empty popup
        fix(30.3, 120.3);
        tap(main, R.id.gc);
        settle(300);
        tap(main, R.id.ax);
        TraceActivity mine = follow(TraceActivity.class);
        assertEquals("我的轨迹", ((TextView) mine.findViewById(R.id.mb)).getText().toString());
        tap(mine, R.id.f7);
        settle(1500);
        // With one point no polyline is drawn, so line() returns null and a popup shows instead.
        assertNull(line(mine));
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void theTraceWindowStartsAtTodaysMidnightInUtcPlus8() {
        TraceActivity trace = launch(TraceActivity.class, null);
        // Today's midnight in UTC+8 in epoch millis, independent of the test machine's zone.
        long midnight = ZonedDateTime.now(ZoneOffset.ofHours(8)).truncatedTo(ChronoUnit.DAYS).toInstant().toEpochMilli();
        assertEquals(midnight, com.pelraria.common.util.DateUtils.parseDate(((TextView) trace.findViewById(R.id.m7)).getText().toString(), true));
    }

    @Test
    public void theTraceWindowIsKeptWithinItsRules() throws Exception {
        TraceActivity trace = launch(TraceActivity.class, null);
        TextView start = trace.findViewById(R.id.m7), end = trace.findViewById(R.id.kz);
        Calendar endAt = Calendar.getInstance();
        endAt.setTimeInMillis(com.pelraria.common.util.DateUtils.parseDate(end.getText().toString(), true));

        Calendar twoDaysBefore = (Calendar) endAt.clone();
        // The start is set two days before the current end, which breaks the 24-hour limit.
        twoDaysBefore.add(Calendar.DAY_OF_MONTH, -2);
        pick(trace, R.id.m7, twoDaysBefore);
        assertEquals("查询时间跨度不能超过24小时", ShadowToast.getTextOfLatestToast());
        assertEquals(text(twoDaysBefore, 0), start.getText().toString());
        // The picked start is kept and the end is moved to start plus 24 hours.
        assertEquals(text(twoDaysBefore, 24), end.getText().toString());

        Calendar before = (Calendar) twoDaysBefore.clone();
        // One hour before the current start, so this end lands before the start.
        before.add(Calendar.HOUR_OF_DAY, -1);
        pick(trace, R.id.kz, before);
        assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals(text(before, 0), end.getText().toString());
        // The picked end is kept and the start is moved to end minus 24 hours; e.g. start 10:00 on
        // day D, end picked 09:00 on D, start becomes 09:00 on D-1.
        assertEquals(text(before, -24), start.getText().toString());
    }

    @Test
    public void aWarningAreaIsAddedEditedAndDeleted() throws Exception {
        String[] b = friends();
        // Records the type of each AccountUpdateRequest the manager broadcasts during add, edit
        // and delete.
        java.util.Observer seen = (o, arg) -> events.add(((AccountUpdateRequest) arg).getType());
        AppActionManager.getInstance().addObserver(seen);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Set before launch so the screen's first centre is 30.3,120.3, shown to four decimals.
        setLocation(30.3, 120.3);
        LocationWarningConfigActivity add = launch(LocationWarningConfigActivity.class,
                new Intent(app, LocationWarningConfigActivity.class).putExtra("toAccid", b[2]));
        settle(500);
        assertEquals("Place 30.3000,120.3000", text(add, R.id.g3));
        assertEquals("Near 30.3000,120.3000", text(add, R.id.g4));
        type(add, R.id.ib, "西湖");
        settle(300);
        View tip = find(add.findViewById(R.id.ik), R.id.eg, "西湖");
        while (!tip.hasOnClickListeners()) tip = (View) tip.getParent();
        tip.performClick();
        settle(300);
        String place = text(add, R.id.g3);
        assertNotEquals("Place 30.3000,120.3000", place);
        String remark = text(add, R.id.d8); // the field keeps 10 characters
        // The remark is filled from the chosen place, so the stored title begins with it.
        assertTrue(place.startsWith(remark));
        tap(add, R.id.b_);
        settle(1000);
        assertTrue(add.isFinishing());
        Map<String, Object> area = server.warningAreas().get(0);
        assertEquals(b[2], area.get("to_accId"));
        assertEquals(place, area.get("title"));
        assertEquals(remark, area.get("remark"));
        // substring(6) drops the six characters "Place ", and Locale.US keeps a dot as the decimal
        // mark, so the title's coordinates must equal the stored lat,lng rounded to four decimals.
        assertEquals(place.substring(6), String.format(java.util.Locale.US, "%.4f,%.4f",
                Double.parseDouble((String) area.get("lat")), Double.parseDouble((String) area.get("lng"))));

        // Reopened from the server's record, so the edit screen starts from stored values.
        LocationWarningConfigActivity edit = open(area);
        assertEquals(remark, text(edit, R.id.d8));
        type(edit, R.id.d8, "家");
        tap(edit, R.id.b_);
        settle(1000);
        assertEquals("家", server.warningAreas().get(0).get("remark"));
        // The same pId after saving means the edit updated the area rather than adding a new one.
        assertEquals(area.get("pId"), server.warningAreas().get(0).get("pId"));

        LocationWarningConfigActivity del = open(area);
        tap(del, R.id.br);
        tap(del, R.id.text_right);
        settle(1000);
        assertTrue(server.warningAreas().stream().noneMatch(a -> a.get("pId").equals(area.get("pId"))));
        // One type-44 event each for the add, the edit and the delete.
        assertEquals(Arrays.asList(44, 44, 44), events);
        // The manager is a singleton, so the observer would otherwise stay attached after this
        // test.
        AppActionManager.getInstance().deleteObserver(seen);
    }

    @Test
    public void savingBeforeTheFirstFixWaitsAndClosingStopsTheGps() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Counted first so the final check proves the screen removed every listener it added.
        int before = shadowOf(lm).getLocationUpdateListeners().size();
        // No location is simulated, so the screen never gets a centre.
        ActivityController<LocationWarningConfigActivity> c = Robolectric.buildActivity(LocationWarningConfigActivity.class,
                new Intent(app, LocationWarningConfigActivity.class).putExtra("toAccid", "1")).setup();
        type(c.get(), R.id.d8, "家");
        tap(c.get(), R.id.b_); // no fix yet, no centre
        assertEquals("正在定位，请稍候", ShadowToast.getTextOfLatestToast());
        assertFalse(c.get().isFinishing());
        c.pause().stop().destroy();
        assertEquals(before, shadowOf(lm).getLocationUpdateListeners().size());
    }

    @Test
    public void theSeekBarSetsTheRadius() throws Exception {
        // Values are strings, as in the server's records, so open() converts them just like real
        // areas.
        Map<String, Object> stored = new HashMap<>();
        stored.put("radius", "500");
        stored.put("lat", "30.1");
        stored.put("lng", "120.1");
        LocationWarningConfigActivity a = open(stored);
        assertEquals("500米", text(a, R.id.le));
        ((SeekBar) a.findViewById(R.id.io)).setProgress(8);
        assertEquals("1000米", text(a, R.id.le));
        ((SeekBar) a.findViewById(R.id.io)).setProgress(0);
        // Only the two settings tried here are checked: progress 8 shows 1000 metres and progress
        // 0 shows 200 metres.
        assertEquals("200米", text(a, R.id.le));
        Object circle = ((List<?>) field(((MapView) a.findViewById(R.id.gd)).getMap(), "circles")).get(0);
        // The circle drawn on the map follows the last seek bar change, not the stored 500.
        assertEquals(200.0, (Double) field(circle, "radius"), 0);
    }

    @Test
    public void theFriendSettingsSheetEditsNameAreasAndFriendship() throws Exception {
        String[] b = friends();
        // Posted while A is logged in, so the area belongs to A's watch of B.
        post(ServerUrls.addPositionUrl, "to_accId", b[2], "lat", "30.1", "lng", "120.1", "remark", "学校", "radius", "300");
        MainActivity main = launch(MainActivity.class, null);
        settle(1500);
        row(main, b[0], R.id.m3).performClick();
        settle(1000);
        assertEquals(b[0], text(main, R.id.tv_friend_title));
        View list = dialog().findViewById(R.id.rv_friend_positions);
        // Null text matches the first shown view with that id in the list.
        find(list, R.id.ec, null).performClick();
        settle(800);
        // After the click the area's status on the server is "0".
        assertEquals("0", server.warningAreas().get(0).get("status"));
        find(list, R.id.eg, "学校").performClick();
        // Takes the most recently started intent; the "config" extra carries the area being
        // edited.
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals("学校", ((WaringPositionBean) edit.getParcelableExtra("config")).getRemark());
        find(list, R.id.e8, null).performClick();
        assertEquals(b[2], shadowOf(app).getNextStartedActivity().getStringExtra("toAccid"));

        ((TextView) dialog().findViewById(R.id.et_friend_nickname)).setText("妈妈");
        tap(main, R.id.tv_friend_save);
        settle(1200);
        assertEquals("妈妈", text(main, R.id.tv_friend_title));

        tap(main, R.id.tv_friend_delete);
        settle(1000);
        // After the delete, A's friend list on the server no longer holds B's accid.
        assertFalse(server.friends(AccountSession.getInstance(app).getAccid()).contains(b[2]));
    }

    // ---------------------------------------------------------------- helpers

    /** A new user B who agreed to be watched by the logged-in VIP user A: {B's nickname, B's token, B's accid}. */
    private String[] friends() throws Exception {
        // The first login creates B; its phone builds the nickname from the characters at index 7
        // onward.
        String phoneB = login();
        AccountSession session = AccountSession.getInstance(app);
        String[] b = {"用户" + phoneB.substring(7), session.getLoginToken(), session.getAccid()};
        // Logout and a second login make A the current session, which later posts run as.
        session.logout();
        String a = login();
        setVip(a, true);
        post(ServerUrls.friendAddUrl, "mobile_phone", phoneB);
        // The newest notice is taken as the invite that A's friend request just created.
        Map<String, Object> invite = server.notices().get(server.notices().size() - 1);
        // Sent with B's token, while session.getAccid() now returns A's accid as the inviter.
        post(ServerUrls.agreeAddUrl, "lt", b[1], "mId", (String) invite.get("id"), "from_accId", session.getAccid());
        return b;
    }

    private void post(String url, String... kv) throws Exception {
        Map<String, String> p = new HashMap<>();
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        // The reply is ignored; checks later read the server's state instead.
        HttpClient.post(url, p, new RequestCallback() {
            public void onSuccess(String r) {
            }

            public void onFailure(String e) {
            }
        });
        settle(800);
    }

    /** Location allowed and the main screen on; the system runs the services the app starts (one of each). */
    @SuppressWarnings("unchecked")
    private void startReporting() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        launch(MainActivity.class, null);
        settle(500);
        Intent i;
        // Drains every service start the app queued while the main screen came up.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            String name = i.getComponent().getClassName();
            if (!services.containsKey(name)) {
                // The service is built and created only on the first start of its class.
                services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create());
            }
            // Each queued intent is delivered to the service with flags 0 and start id 1.
            services.get(name).withIntent(i).startCommand(0, 1);
        }
    }

    private void setLocation(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAltitude(12.5);
        // The fix is stamped with the current time.
        l.setTime(System.currentTimeMillis());
        // Delivers the fix to the location listeners registered with the LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    private void fix(double lat, double lng) throws Exception {
        setLocation(lat, lng);
        settle(1500);
    }

    private LocationWarningConfigActivity open(Map<String, Object> area) throws Exception {
        // Round-trips the map through Gson JSON so server records and hand-built maps become the
        // parcelable bean the screen reads.
        WaringPositionBean bean = JsonUtils.fromJson(new com.google.gson.Gson().toJson(area), WaringPositionBean.class);
        LocationWarningConfigActivity a = launch(LocationWarningConfigActivity.class,
                new Intent(app, LocationWarningConfigActivity.class).putExtra("config", bean));
        settle(300);
        return a;
    }

    /** The watch-list row view with that id, in the row that shows the nickname. */
    private static View row(Activity a, String nickname, int id) {
        // Search starts at the whole window, so the nickname view is found wherever the list puts
        // it.
        View name = find(a.getWindow().getDecorView(), R.id.lp, nickname);
        View row = name;
        while (row.findViewById(id) == null) row = (View) row.getParent();
        return row.findViewById(id);
    }

    /** A shown view with that id (and text, when given) under root. */
    private static View find(View root, int id, String text) {
        // Pre-order depth-first search; the first match wins, and a text match assumes the view is
        // a TextView.
        if (root.getId() == id && root.isShown() && (text == null || text.equals(((TextView) root).getText().toString()))) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), id, text);
            if (v != null) return v;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        // A showing dialog is searched first, and the activity is used when it has no such view.
        View v = dialog() != null ? dialog().findViewById(id) : null;
        return ((TextView) (v != null ? v : a.findViewById(id))).getText().toString();
    }

    private static String text(Calendar c, int plusHours) {
        // Hours become milliseconds as a long; e.g. -24 shifts by -86,400,000 ms before
        // formatting.
        return com.pelraria.common.util.DateUtils.formatDate(c.getTimeInMillis() + plusHours * 3600_000L, true);
    }

    /** Opens the picker from that view, turns its wheels to the time and confirms. */
    private static void pick(Activity a, int from, Calendar at) throws Exception {
        tap(a, from);
        List<NumberPicker> wheels = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), wheels);
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
        // Wheels are taken in tree order as year, month, day, hour, minute; Calendar.MONTH counts
        // from 0, so 1 is added for the month wheel.
        for (int i = 0; i < fields.length; i++) wheels.get(i).setValue(at.get(fields[i]) + (i == 1 ? 1 : 0));
        // button1 is the dialog's positive button, which confirms the pick.
        dialog().findViewById(android.R.id.button1).performClick();
        settle(200);
    }

    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The points ("lat,lng") of the trace's line on the map, or null without one. */
    private static List<String> line(TraceActivity t) throws Exception {
        // Only the first polyline on the map is read.
        List<?> lines = (List<?>) field(((MapView) t.findViewById(R.id.gd)).getMap(), "polylines");
        if (lines.isEmpty()) return null;
        List<String> out = new ArrayList<>();
        for (Object p : (List<?>) field(lines.get(0), "points")) out.add(((LatLng) p).latitude + "," + ((LatLng) p).longitude);
        return out;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
