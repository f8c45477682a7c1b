/*
 * Robolectric tests of the app's update flow against the local server, whose update type the tests
 * switch between "1", "2" and "3". One test follows a manual check from settings through the
 * finished-download notification to the package installer intent. Others cover the main screen's
 * once-a-day offer, forced and silent updates downloaded on Wi-Fi without a notification, and a
 * forced update whose download ends with no activity open. A last test covers the
 * already-up-to-date toast. Tests that change the server's update type or the app version restore
 * them, and dismiss any leftover dialog, in finally blocks, so later tests start from the
 * defaults.
 */
package com.xiaoxian.guardian.everyday.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.pelraria.business.AppParams;
import com.pelraria.business.app.activity.ActivityStack;
import com.pelraria.business.common.view.dialog.UpdateVersionDialog;
import com.pelraria.business.common.view.dialog.UpdateVersionForceDialog;
import com.pelraria.business.update.manager.UpdateManager;
import com.pelraria.busniess.ktccy.activity.MainActivity;
import com.pelraria.busniess.ktccy.activity.UserSettingActivity;
import com.xiaoxian.guardian.everyday.AppTest;
import com.xiaoxian.guardian.everyday.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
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
        // get(0) takes the first notification posted, which must be the download's; its title is
        // the app's download-complete text.
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("下载完成", shadowOf(done).getContentTitle().toString());
        // Sending the content intent stands for the user's tap, and the app must answer with an
        // ACTION_VIEW intent for the APK MIME type whose content URI comes from the package's own
        // ".fileprovider" authority.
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
        // The dialog is dismissed so that after the second launch dialog() can show only what that
        // launch opened; no update dialog then means the offer is not repeated on the same day.
        dialog().dismiss();
        launch(MainActivity.class, null);
        settle(1500);
        assertFalse(dialog() instanceof UpdateVersionDialog);
    }

    @Test
    public void aForcedUpdateDownloadsOnWifiThenShowsTheForcedDialog() throws Exception {
        Dialog forced = checkOnWifi("2");
        assertTrue(forced instanceof UpdateVersionForceDialog);
        assertEquals(View.GONE, forced.findViewById(R.id.dialog_close).getVisibility()); // no way past it
    }

    @Test
    public void aSilentUpdateDownloadsOnWifiUnaskedThenOffersTheInstall() throws Exception {
        Dialog offer = checkOnWifi("3"); // no dialog to answer before the download
        assertTrue(offer instanceof UpdateVersionForceDialog);
        assertEquals(View.VISIBLE, offer.findViewById(R.id.dialog_close).getVisibility()); // this one may be closed
    }

    @Test
    public void aForcedUpdateDownloadedWithNoScreenLeftIsShownAtTheNextStart() throws Exception {
        // The type is set before the try, so the finally always puts it back to "1", even if
        // onWifi or a check fails.
        server.setUpdateType("2");
        try {
            onWifi();
            // getTop is read again on each pass and the loop ends once it returns null; it empties
            // only the app's ActivityStack bookkeeping.
            for (Activity a; (a = ActivityStack.getTop()) != null; ) ActivityStack.remove(a); // no screen left (earlier tests' are never destroyed)
            // The check is started with the application context while no screen is listed, so the
            // finished download has no activity to show its dialog on; assertNull confirms that
            // nothing appears until MainActivity is launched.
            UpdateManager.getInstance().checkUpdate(app); // the main screen's check, its download done after the screen has gone
            settle(3000);
            assertNull(dialog());
            launch(MainActivity.class, null);
            settle(1500);
            assertTrue(dialog() instanceof UpdateVersionForceDialog);
        } finally {
            server.setUpdateType("1");
            if (dialog() != null) dialog().dismiss();
        }
    }

    @Test
    public void theNewestVersionIsToldSo() throws Exception {
        // The version must start at "1.0.0", the same value the finally block restores.
        assertEquals("1.0.0", AppParams.getVersion());
        AppParams.setVersion(LocalServer.NEW_VERSION); // as if the new version were installed
        try {
            UserSettingActivity a = launch(UserSettingActivity.class, null);
            tap(a, R.id.tv_go_check_update);
            settle(1500);
            // With the app's version equal to the server's new one there is no update to offer, so
            // the result is the latest-version toast and no dialog.
            assertNull(dialog());
            assertEquals(app.getString(R.string.up_version_is_latest), ShadowToast.getTextOfLatestToast());
        } finally {
            AppParams.setVersion("1.0.0");
        }
    }

    /** The main screen's background check on Wi-Fi with that update type; the dialog on top once the download is over. */
    private Dialog checkOnWifi(String updateType) throws Exception {
        // The type is set before the try so that the finally resets it to "1" whatever fails
        // inside.
        server.setUpdateType(updateType);
        try {
            onWifi();
            launch(MainActivity.class, null);
            settle(3000);
            // An empty notification list shows that on Wi-Fi these updates download with no
            // progress or completion notification, unlike the manual check from settings.
            assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty()); // downloaded unseen
            // The dialog is read before the finally dismisses it, and callers then only query its
            // views.
            return dialog();
        } finally {
            server.setUpdateType("1");
            if (dialog() != null) dialog().dismiss(); // the dialog's controller outlives the test
        }
    }

    private void onWifi() {
        // The active network becomes a connected, available TYPE_WIFI network with subtype 0, so
        // the app's network check sees Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
