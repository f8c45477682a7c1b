package com.xiaoxian.guardian.everyday.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelraria.business.AppParams;
import com.pelraria.business.common.view.dialog.UpdateVersionDialog;
import com.pelraria.busniess.ktccy.activity.MainActivity;
import com.pelraria.busniess.ktccy.activity.UserSettingActivity;
import com.xiaoxian.guardian.everyday.AppTest;
import com.xiaoxian.guardian.everyday.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTest {

    @Test
    public void checkUpdateFromSettingsDownloadsAndReachesTheInstaller() throws Exception {
        UserSettingActivity a = launch(UserSettingActivity.class, null);
        tap(a, R.id.tv_go_check_update);
        settle(1500);
        assertTrue(dialog() instanceof UpdateVersionDialog);
        tap(a, R.id.text_right); // update
        settle(300);
        tap(a, R.id.text_right); // on mobile data: confirm
        settle(2000);
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("下载完成", shadowOf(done).getContentTitle().toString());
        done.contentIntent.send(); // tap the finished download
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
    }

    @Test
    public void theMainScreenOffersTheUpdateOnceADay() throws Exception {
        launch(MainActivity.class, null);
        settle(1500);
        assertTrue(dialog() instanceof UpdateVersionDialog);
        dialog().dismiss();
        launch(MainActivity.class, null);
        settle(1500);
        assertFalse(dialog() instanceof UpdateVersionDialog);
    }

    @Test
    public void theNewestVersionIsToldSo() throws Exception {
        assertEquals("1.0.0", AppParams.getVersion());
        AppParams.setVersion(LocalServer.NEW_VERSION); // as if the new version were installed
        try {
            UserSettingActivity a = launch(UserSettingActivity.class, null);
            tap(a, R.id.tv_go_check_update);
            settle(1500);
            assertNull(dialog());
            assertEquals(app.getString(R.string.up_version_is_latest), ShadowToast.getTextOfLatestToast());
        } finally {
            AppParams.setVersion("1.0.0");
        }
    }
}
