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
                    .requestLoader(new com.tinkerpatch.sdk.server.OkHttp3Loader(client, ThreadUtils.getExecutor()))
                    .build();
            // PHONE_MODEL is sent with its spaces removed; see removeSpaces for how null and blank
            // models come out.
            TinkerPatch.init(tinkerPatch)
                    .reflectPatchLibrary()
                    .setPatchCondition("APK_CHANNEL", PrivacyChecker.getChannel(context))
                    .setPatchCondition("RELEASE_TIME", "2020-07-22-1944")
                    .setPatchCondition("FLAVOR", "guardianEveryDay")
                    .setPatchCondition("PHONE_MODEL", removeSpaces(UserSession.getModel()))
                    .fetchPatchUpdate(true)
                    .setFetchPatchIntervalByHours(3)
                    .fetchDynamicConfig(new com.tinkerpatch.sdk.server.callback.ConfigRequestCallback() {
                        @Override
                        public void onFail(Exception e) {
                        }

                        @Override
                        public void onSuccess(HashMap<String, String> config) {
                        }
                    }, false)
                    .setFetchDynamicConfigIntervalByHours(-1)
                    .setAppChannel(PrivacyChecker.getChannel(context))
                    .addIgnoreAppChannel("googleplay")
                    .setPatchRestartOnSrceenOff(false)
                    .setPatchResultCallback(result -> {
                        // Logging only; nothing else reacts to the patch result or rollback.
                        Log.i("TinkerHelper","onPatchResult callback here");
                    })
                    .setPatchRollBackCallback(() -> {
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
