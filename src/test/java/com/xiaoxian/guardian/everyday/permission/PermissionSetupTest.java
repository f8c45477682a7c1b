/*
 * Walks the permission set-up list reached from the Mine tab. It checks that each row starts its
 * system or guide screen, and that the row's status icon changes when the Activity resumes.
 * MainActivity is built through an ActivityController so pause and resume can stand for a return
 * from settings. icon() reads which drawable resource a row shows, and started() drains the
 * started-activity queue into actions or class names.
 */
package com.xiaoxian.guardian.everyday.permission;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.pelraria.busniess.ktccy.activity.MainActivity;
import com.pelraria.busniess.ktccy.activity.PermissionGuideActivity;
import com.xiaoxian.guardian.everyday.AppTest;
import com.xiaoxian.guardian.everyday.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionSetupTest extends AppTest {

    @Test
    public void rowsOpenTheirScreensAndRefreshOnReturn() throws Exception {
        // Built with a controller rather than launch(), so the test can drive pause and resume
        // below.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        settle(1500);
        if (dialog() != null) dialog().dismiss(); // the update offer
        tap(main, R.id.gc);  // Mine tab
        settle(300);
        tap(main, R.id.f0);  // keep-alive permission set-up
        settle(300);
        tap(main, R.id.cj);  // list mode
        settle(300);
        RecyclerView rows = dialog().findViewById(R.id.ce);
        // Row 2 starts with R.drawable.gs and must show R.drawable.gr after the grants and
        // location mode below.
        assertEquals(R.drawable.gs, icon(rows, 2)); // location: not granted

        // Clearing the queue lets started() list only what this click starts.
        shadowOf(app).clearNextStartedActivities();
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(List.of(Settings.ACTION_LOCATION_SOURCE_SETTINGS), started());
        // Grants all three location permissions, background included, and sets location mode to
        // high accuracy before the resume.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        c.pause().resume(); // back from settings
        settle(300);
        assertEquals(R.drawable.gr, icon(rows, 2));

        rows.findViewHolderForAdapterPosition(3).itemView.performClick(); // auto-start
        // The auto-start row starts both the guide Activity and the app-details settings screen.
        assertEquals(List.of(PermissionGuideActivity.class.getName(), Settings.ACTION_APPLICATION_DETAILS_SETTINGS), started());
        c.pause().resume(); // back: the user confirms it is done
        settle(300);
        tap(main, R.id.text_right);
        settle(300);
        assertEquals(R.drawable.gt, icon(rows, 3));
        // Scrolling first gives position 4 a bound view holder; an unbound position would return
        // null and the click would throw.
        rows.scrollToPosition(4);
        settle(200);
        rows.findViewHolderForAdapterPosition(4).itemView.performClick(); // battery optimisation
        assertEquals(List.of(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS), started());
    }

    /**
     * Returns the resource id that the row's icon drawable was created from, through Robolectric's
     * drawable shadow; a position with no bound holder gives a NullPointerException.
     */
    private static int icon(RecyclerView rows, int position) {
        ImageView v = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ec);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The activities the app started since the last call, last first: their action or class. */
    private List<String> started() {
        List<String> all = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // An intent with an action is listed by that action; otherwise it is listed by its
            // component's class name.
            all.add(i.getAction() != null ? i.getAction() : i.getComponent().getClassName());
        }
        return all;
    }
}
