/*
 * Works out the default browser user agent and stores it in preferences under user_agent.
 */
package com.pelraria.business.app.device;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.AppContext;
import com.pelraria.business.common.storage.preference.PreferenceUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class UserAgent {

    /**
     * From API 17 the public WebSettings call is used. Older releases build a WebSettingsClassic
     * by reflection and ask it for its string. An empty result on either path falls back to the
     * http.agent system property, which may itself be null.
     */
    private static String getUserAgent(Context context) {
        if (context == null) {
            return "";
        }
        String userAgent = "";
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            try {
                Class<?> webSettingsClassicClass = Class.forName("android.webkit.WebSettingsClassic");
                Class<?> webViewClassicClass = Class.forName("android.webkit.WebViewClassic");

                Constructor<?> constructor = webSettingsClassicClass.getDeclaredConstructor(new Class<?>[]{Context.class, webViewClassicClass});
                constructor.setAccessible(true);

                Method method = webSettingsClassicClass.getMethod("getUserAgentString");

                // The web view argument is passed as null, so only the Context reaches the
                // constructor.
                userAgent = (String) method.invoke(constructor.newInstance(context, null));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (TextUtils.isEmpty(userAgent)) {
            userAgent = System.getProperty("http.agent");
        }
        return userAgent;
    }

    public static void saveUserAgent() {
        String userAgent = getUserAgent(AppContext.getContext());
        // Nothing is written when the result is null or empty, so any earlier stored value
        // remains.
        if (!TextUtils.isEmpty(userAgent)) {
            PreferenceUtil.putString("user_agent", userAgent);
        }
    }

}
