package com.xiaoxian.guardian.everyday;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.busniess.login.helper.VipStatusManager;
import com.pelraria.busniess.login.view.activity.LoginIdiomsActivity;
import com.pelraria.lib.common.utils.ClickUtils;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app as Robolectric boots it (the manifest's Application), against the local server.
 * The server lives as long as the test JVM, so each test uses its own phone numbers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final AtomicInteger PHONES = new AtomicInteger();
    protected LocalServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        // singletons outlive a test in Robolectric's sandbox: each test starts logged out
        AccountSession session = AccountSession.getInstance(app);
        if (session.isLoggedIn()) session.logout();
        // so is the double-tap guard's last tap time, while the clock starts again: forget it
        try {
            Field last = ClickUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A phone number no other test uses. */
    protected static String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + PHONES.incrementAndGet()) % 100000000L);
    }

    /** Lets the app's threads, the server's replies and its timers run for about that long. */
    protected static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
        return c.setup().get();
    }

    /** Starts the Activity the app asked for last, as the system would, and returns it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> expected) throws Exception {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("an activity was started", next);
        assertTrue(next.toString(), expected.getName().equals(next.getComponent().getClassName()));
        return launch(expected, next);
    }

    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The system's permission dialog: grants what the Activity asked for last, and hands it the result. */
    protected static void grantLastRequest(Activity a) throws InterruptedException {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        int[] granted = new int[r.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
        settle(300);
    }

    protected static void tap(Activity a, int id) {
        Dialog d = dialog();
        View v = d != null ? d.findViewById(id) : null;
        (v != null ? v : a.findViewById(id)).performClick();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Logs a new user in through the SMS login screen, as a person would; returns the phone number. */
    protected String login() throws Exception {
        String phone = newPhone();
        loginAs(phone);
        assertTrue("logged in", AccountSession.getInstance(app).isLoggedIn());
        shadowOf(app).clearNextStartedActivities();
        return phone;
    }

    /** Sets the user's VIP state on the server (only a test may), then lets the app refresh it its own way. */
    protected void setVip(String phone, boolean vip) throws Exception {
        server.setVip(phone, vip);
        VipStatusManager.getInstance().refreshVipInfo();
        settle(1000);
    }

    /** Types the phone, sends the code, types the code the server made and taps login; returns the screen. */
    protected LoginIdiomsActivity loginAs(String phone) throws Exception {
        LoginIdiomsActivity a = launch(LoginIdiomsActivity.class, null);
        type(a, R.id.ed_phone, phone);
        tap(a, R.id.m1);
        settle(1500);
        type(a, R.id.ed_code, server.lastSmsCode(phone));
        tap(a, R.id.lh);
        settle(1500);
        return a;
    }
}
