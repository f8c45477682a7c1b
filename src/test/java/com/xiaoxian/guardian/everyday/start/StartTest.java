/*
 * Robolectric tests of the app's start-up. They check that the application object is installed and
 * its URL configuration points at the local test server. They check that the welcome screen sends
 * nothing to the server before privacy consent, and that after consent and two granted permission
 * requests it opens the main screen, which then calls the server. A last test checks that the
 * keep-alive service's notification leads to the main screen. Every test relies on the app, server
 * and helper members inherited from AppTest.
 */
package com.xiaoxian.guardian.everyday.start;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;

import com.pelraria.BaseApplication;
import com.pelraria.business.AppContext;
import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.config.UrlConfig;
import com.pelraria.busniess.ktccy.activity.MainActivity;
import com.pelraria.busniess.privacy.PrivacyPolicyDialog;
import com.pelraria.busniess.welcome.WelcomeActivity;
import com.pelraria.keeplive.service.LocalService;
import com.xiaoxian.guardian.everyday.AppTest;
import com.xiaoxian.guardian.everyday.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void applicationRunsItsInitializers() {
        assertTrue(app instanceof BaseApplication);
        assertEquals(app, AppContext.getApplication());
        // The host is the local server's HTTPS address, and the SMS URL checked next must start
        // with that host followed by a slash.
        assertEquals("https://127.0.0.1:8443", UrlConfig.hostUrl);
        assertTrue(ServerUrls.sendSmsUrl.startsWith("https://127.0.0.1:8443/"));
    }

    @Test
    public void consentIsAskedOnceThenTheMainScreenOpens() throws Exception {
        settle(300);
        // The request count taken here is a baseline, so later checks see only requests made by
        // this flow and not those from start-up or earlier tests.
        int before = server.requests().size();
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        settle(500);
        assertTrue(dialog() instanceof PrivacyPolicyDialog);
        assertEquals(before, server.requests().size()); // nothing reaches the server before consent

        tap(welcome, R.id.ky); // refuse: the dialog stays
        settle(1000);
        assertTrue(dialog() instanceof PrivacyPolicyDialog);

        tap(welcome, R.id.kq); // agree
        settle(500);
        assertNull(dialog());
        grantLastRequest(welcome); // the required permissions (1000)
        grantLastRequest(welcome); // the others (1002)
        settle(500);
        MainActivity main = follow(MainActivity.class);
        assertFalse(main.isFinishing());
        // skip(before) drops the requests logged before the baseline, so the match must come from
        // this consent flow.
        assertTrue(server.requests().stream().skip(before).anyMatch(p -> p.endsWith("/getUserSphereOfActivity")));

        // launched again: no consent dialog, straight on
        WelcomeActivity again = launch(WelcomeActivity.class, null);
        settle(500);
        // The check fails only when a privacy dialog is shown and owned by the second welcome
        // screen; a privacy dialog still owned by the first screen does not fail it.
        assertFalse(dialog() instanceof PrivacyPolicyDialog && dialog().getOwnerActivity() == again);
    }

    @Test
    public void aTapOnTheKeepAliveNotificationOpensTheMainScreen() {
        // startCommand(0, 1) is a first start with start id 1, and the service must have gone
        // foreground by then, because the next line reads its last foreground notification.
        ServiceController<LocalService> service = Robolectric.buildService(LocalService.class).create().startCommand(0, 1);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        // The saved intent is the one wrapped in the notification's PendingIntent, and it is
        // handed back to the same service with start id 2.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        service.withIntent(tap).startCommand(0, 2); // the tap, as the system delivers it
        // The application's shadow records the activity start the service makes in response to
        // that intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
