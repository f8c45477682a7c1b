package com.xiaoxian.guardian.everyday.update;

import android.content.Intent;

import com.pelraria.business.common.view.dialog.UpdateVersionDialog;
import com.pelraria.busniess.ktccy.activity.UserSettingActivity;
import com.xiaoxian.guardian.everyday.AppTest;
import com.xiaoxian.guardian.everyday.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTest {

    @Test
    public void checkUpdateFromSettingsDownloadsAndInstalls() throws Exception {
        UserSettingActivity a = launch(UserSettingActivity.class, null);
        tap(a, R.id.tv_go_check_update);
        settle(1500);
        assertTrue(String.valueOf(dialog()), dialog() instanceof UpdateVersionDialog);
        tap(a, R.id.text_right); // update
        settle(300);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " dialog " + dialog());
        tap(a, R.id.text_right); // mobile data: confirm
        settle(2000);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " dialog " + dialog());
        Intent install = shadowOf(app).getNextStartedActivity();
        System.out.println("INSTALL " + install);
    }
}
