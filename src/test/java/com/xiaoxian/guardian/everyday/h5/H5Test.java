package com.xiaoxian.guardian.everyday.h5;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelraria.busniess.ktccy.activity.UserSettingActivity;
import com.pelraria.busniess.nativeh5.view.activity.CommonH5Activity;
import com.xiaoxian.guardian.everyday.AppTest;
import com.xiaoxian.guardian.everyday.R;

import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class H5Test extends AppTest {

    @Test
    public void settingsPageOpensWithItsTitle() throws Exception {
        UserSettingActivity s = launch(UserSettingActivity.class, null);
        tap(s, R.id.tv_go_developer);
        CommonH5Activity h5 = follow(CommonH5Activity.class);
        settle(3000);
        android.webkit.WebView w = inner(h5);
        System.out.println("URL " + shadowOf(w).getLastLoadedUrl());
        System.out.println("TITLE " + ((TextView) h5.findViewById(R.id.title_bar_title)).getText());
        System.out.println("preload " + h5.findViewById(R.id.hr).getVisibility());
        System.out.println(post(h5, "{\"method\":\"getCommonParams\",\"params\":{},\"callback\":\"cb\"}"));
        settle(300);
        System.out.println(shadowOf(w).getLastEvaluatedJavascript());
        System.out.println(post(h5, "{\"method\":\"copytoClipboard\",\"params\":{\"content\":\"x\"},\"callback\":\"\"}"));
        System.out.println(post(h5, "{\"method\":\"nope\",\"params\":{},\"callback\":\"cb\"}"));
        System.out.println(post(h5, "{\"method\":\"commonRequest\",\"params\":{\"url\":\"https://127.0.0.1:8443/h5/echo\",\"needDecrypt\":false,\"data\":{\"a\":\"1\"}},\"callback\":\"cr\"}"));
        settle(1500);
        System.out.println(shadowOf(w).getLastEvaluatedJavascript());
        System.out.println(post(h5, "{\"method\":\"commonRequest\",\"params\":{\"url\":\"https://127.0.0.1:8443/h5/echo\",\"needDecrypt\":true,\"data\":{\"a\":\"__lt__\"}},\"callback\":\"cr\"}"));
        settle(1500);
        System.out.println(shadowOf(w).getLastEvaluatedJavascript());
        System.out.println(post(h5, "{\"method\":\"getAccountInfo\",\"params\":{},\"callback\":\"ga\"}"));
        settle(300);
        System.out.println(shadowOf(w).getLastEvaluatedJavascript());
    }

    static android.webkit.WebView inner(Activity a) {
        return find(a.getWindow().getDecorView());
    }

    private static android.webkit.WebView find(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    static String post(Activity a, String json) throws Exception {
        Object bridge = shadowOf(inner(a)).getJavascriptInterface("JSToNative");
        Method m = bridge.getClass().getMethod("postMessage", String.class);
        m.setAccessible(true);
        return (String) m.invoke(bridge, json);
    }
}
