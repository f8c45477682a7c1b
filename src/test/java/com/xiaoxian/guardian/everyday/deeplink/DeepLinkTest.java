/*
 * Feeds a custom-scheme view intent through the package manager and the app's screens under
 * Robolectric. The activity it resolves to must finish at once and keep the link's wakeway value
 * in the recorder's singleton. The welcome screen is then passed as on a first start, and the main
 * screen that follows must carry the link's query values and its host as extras.
 */
package com.xiaoxian.guardian.everyday.deeplink;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pelraria.busniess.ktccy.activity.MainActivity;
import com.pelraria.busniess.ktccy.activity.WakeUpActivity;
import com.pelraria.busniess.welcome.WelcomeActivity;
import com.xiaoxian.guardian.everyday.AppTest;
import com.xiaoxian.guardian.everyday.R;
import com.xm.report.WakeWayRecorder;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DeepLinkTest extends AppTest {

    @Test
    public void aDeepLinkOpensTheMainScreenWithItsExtras() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("guardian://wakeup?pagetype=2&pageid=77&wakeway=push"));
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(WakeUpActivity.class.getName(), target.activityInfo.name);
        // setClassName changes the link itself and returns it, so the launched intent keeps the
        // URI but names the resolved activity explicitly.
        WakeUpActivity wake = launch(WakeUpActivity.class, link.setClassName(app, target.activityInfo.name));
        assertTrue(wake.isFinishing());
        // The recorder's field is private, so it is read by reflection; "push" is the wakeway
        // parameter of the URI.
        Field last = WakeWayRecorder.class.getDeclaredField("lastWakeWay");
        last.setAccessible(true);
        assertEquals("push", last.get(WakeWayRecorder.getInstance()));

        enterThroughWelcome(follow(WelcomeActivity.class));
        MainActivity main = follow(MainActivity.class);
        assertEquals("2", main.getIntent().getStringExtra("pagetype"));
        assertEquals("77", main.getIntent().getStringExtra("pageid"));
        assertEquals("wakeup", main.getIntent().getStringExtra("from_key"));
    }

    /** Agrees to the privacy policy and grants what the start screen asks for, as a first start does. */
    public static void enterThroughWelcome(WelcomeActivity welcome) throws Exception {
        // Each pause lets the screen's posted work run before the next tap or grant; the grant is
        // called twice because the screen asks in two rounds.
        settle(500);
        tap(welcome, R.id.kq);
        settle(500);
        grantLastRequest(welcome); // the required permissions
        grantLastRequest(welcome); // the others
    }
}
