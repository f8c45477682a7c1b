package com.pelraria.busniess.polling.helper;

import com.pelraria.business.common.storage.preference.PreferenceUtil;

/**
 * 读取轮询下发的审核开关（ConfigParser 存于 polling_verify_code_onff）
 */
public class PollingHelper {

    private static boolean isAudit() {
        return PreferenceUtil.getBoolean("polling_verify_code_onff", false);
    }

    public static boolean isPolling() {
        return isAudit();
    }

    public static boolean isRunning() {
        return isAudit();
    }

    public static boolean shouldHideVipEntries() {
        return isAudit();
    }

    public static boolean isVerifyCodeDisabled() {
        return isAudit();
    }
}
