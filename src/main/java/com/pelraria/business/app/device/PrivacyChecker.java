/*
 * Resolves the install channel from the channel info Walle reads for this app, falling back to the
 * default_qid string resource when there is none or it is blank. Also holds a process-wide enabled
 * flag.
 */
package com.pelraria.business.app.device;

import android.content.Context;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;
import com.pelraria.business.R;
import com.pelraria.business.ParseUtils;

public class PrivacyChecker {

    /**
     * Starts false and changes only through setEnabled.
     */
    private static boolean enabled;

    public static String getChannel(Context context) {
        if (context == null) {
            return null;
        }
        ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(context);
        String appChannel;
        if (channelInfo != null) {
            appChannel = channelInfo.getChannel();
        } else {
            appChannel = "";
        }
        // A null channel info was already turned into "", so both that case and a blank channel
        // reach this fallback.
        if (ParseUtils.isBlank(appChannel)) {
            appChannel = context.getString(R.string.default_qid);
        }
        return appChannel;
    }

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        PrivacyChecker.enabled = enabled;
    }

}
