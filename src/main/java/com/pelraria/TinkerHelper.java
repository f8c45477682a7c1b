package com.pelraria;

import android.content.Context;
import android.util.Log;

import com.pelraria.business.app.device.PrivacyChecker;
import com.pelraria.business.app.device.UserSession;
import com.pelraria.lib.common.utils.ThreadUtils;
import com.pelraria.lib.http.HttpManager;
import com.tencent.tinker.entry.ApplicationLike;
import com.tinkerpatch.sdk.TinkerPatch;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class TinkerHelper {

    public static void initTinker(ApplicationLike applicationLike, Context context){
        // Does nothing when either argument is null. The timeouts below are in milliseconds: 30 *
        // 1000 is 30 s and 100 * 1000 is 100 s.
        if (applicationLike != null && context != null) {
            // 自定义网络库
            OkHttpClient client = HttpManager.getInstance().newBuilder()
                    .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(100 * 1000, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false)
                    .build();

            TinkerPatch tinkerPatch = new TinkerPatch.Builder(applicationLike)
                    .a(new com.tinkerpatch.sdk.server.e.b(client, ThreadUtils.getExecutor()))
                    .a();
            // PHONE_MODEL is sent with its spaces removed; see removeSpaces for how null and blank
            // models come out.
            TinkerPatch.init(tinkerPatch)
                    .b()
                    .a("APK_CHANNEL", PrivacyChecker.getChannel(context))
                    .a("RELEASE_TIME", "2020-07-22-1944")
                    .a("FLAVOR", "guardianEveryDay")
                    .a("PHONE_MODEL", removeSpaces(UserSession.getModel()))
                    .a(true)
                    .b(3)
                    .a(new com.tinkerpatch.sdk.server.c.a_2() {
                        @Override
                        public void a(Exception e) {
                        }

                        @Override
                        public void a(HashMap<String, String> headers) {
                        }
                    }, false)
                    .a(-1)
                    .a(PrivacyChecker.getChannel(context))
                    .b("googleplay")
                    .b(false)
                    .a(result -> {
                        // Logging only; nothing else reacts to the patch result or rollback.
                        Log.i("TinkerHelper","onPatchResult callback here");
                    })
                    .a(() -> {
                        Log.i("TinkerHelper","onPatchRollback callback here");
                    });
        }
    }

    /**
     * 去除字符串中的空格
     */
    private static String removeSpaces(String str) {
        // Null stays null and whitespace-only input returns "". Otherwise every ' ' is dropped,
        // e.g. "Mi 9 SE" becomes "Mi9SE".
        String s = "";
        if (str == null) {
            s = null;
        } else {
            // trim() decides emptiness, so "   " returns "" here instead of reaching the loop.
            if ("".equals(str.trim()))
                return s;
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                // Only the plain space character is removed; tabs and other whitespace are kept.
                if (ch != ' ')
                    s += str.charAt(i);
            }
        }
        return s;
    }
}
