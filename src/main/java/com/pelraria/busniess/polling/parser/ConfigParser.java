/*
 * Parses the polling config JSON, stores the raw text, and writes each recognized switch to
 * preferences, returning only the interval in a PollingConfigInfo. Sections missing from the JSON
 * leave their stored values unchanged. AppActionManager is notified with 24 after all sections
 * have been applied.
 */
package com.pelraria.busniess.polling.parser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.AppContext;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.app.event.AppActionManager;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.busniess.polling.bean.PollingConfigInfo;
import com.pelraria.common.manager.AuditModeManager;

import org.json.JSONObject;

public class ConfigParser {

    public PollingConfigInfo parseConfig(String configRes) {
        // The raw text is stored before any check, so a blank response also overwrites
        // "polling_all".
        PreferenceUtil.putString("polling_all", configRes);
        PollingConfigInfo configInfo = new PollingConfigInfo();
        try {
            if (ParseUtils.isBlank(configRes)) {
                return configInfo;
            }
            // A body that is not a JSON object throws here; the catch below logs it, skips every
            // switch and the 24 dispatch, and returns the empty info.
            JSONObject configJson = new JSONObject(configRes);
            // 轮询间隔（秒）
            configInfo.setPolling_interval(configJson.optLong("queue_request_interval"));

            /*
             * 审核开关
             */
            if (configJson.has("app_audit")) {
                // The value is read as a string and parsed again in applyAppAudit, whose own catch
                // stops a bad value from blocking the later sections.
                applyAppAudit(configJson.optString("app_audit"));
            }

            /*
             * 防沉迷
             */
            if (configJson.has("anti_indulgence")) {
                JSONObject antiIndulgenceObj = configJson.optJSONObject("anti_indulgence");
                if (antiIndulgenceObj != null) {
                    // An object that is present but has no "onoff" stores false.
                    boolean antiIndulgenceStatus = antiIndulgenceObj.optBoolean("onoff", false);
                    PreferenceUtil.putBoolean("anti_indulgence_on_off", antiIndulgenceStatus);
                }
            }

            /*
             * 运营商一键登录开关
             */
            if (configJson.has("one_key_login")) {
                JSONObject oneKeyObj = configJson.optJSONObject("one_key_login");
                if (oneKeyObj != null) {
                    boolean isOneKeyLogin = oneKeyObj.optBoolean("onoff", false);
                    PreferenceUtil.putBoolean("one_key_login_onoff", isOneKeyLogin);
                }
            }

            /*
             * 运营商一键绑定开关
             */
            if (configJson.has("one_key_bind")) {
                JSONObject oneKeyObj = configJson.optJSONObject("one_key_bind");
                if (oneKeyObj != null) {
                    boolean isOneKeyBind = oneKeyObj.optBoolean("onoff", false);
                    PreferenceUtil.putBoolean("one_key_bind_onoff", isOneKeyBind);
                }
            }

            /*
             * VIVO吐司开关
             */
            if (configJson.has("VivoToustOnoff")) {
                JSONObject toastObj = configJson.optJSONObject("VivoToustOnoff");
                if (toastObj != null && toastObj.has("onoff")) {
                    // Only the string "1" stores true; any other value, including "0" or "true",
                    // stores false.
                    PreferenceUtil.putBoolean("vivo_config", "1".equals(toastObj.optString("onoff")));
                }
            }

            //配置更新通知
            AppActionManager.getInstance().dispatch(24);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return configInfo;
    }

    private static void applyAppAudit(String appAuditRes) {
        try {
            JSONObject appAuditJsonObj = new JSONObject(appAuditRes);
            boolean onoff = appAuditJsonObj.optBoolean("onoff");
            // The previous value is read before it is overwritten so that the change check below
            // can compare the two.
            boolean currentOnOff = PreferenceUtil.getBoolean("polling_verify_code_onff", false);
            PreferenceUtil.putBoolean("polling_verify_code_onff", onoff);
            // 解析到 上次和这次不一样的时候发送通知
            if (onoff != currentOnOff) {
                // 19 is dispatched only when the switch changes value, but the audit mode is set
                // on every call.
                AppActionManager.getInstance().dispatch(19);
            }
            AuditModeManager.Companion.getInstance().setAuditMode(AppContext.getContext(), onoff);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

}
