/*
 * Drives phone-number login for a LoginView. sendSmsCode requests a verification code and reports
 * onCodeSent or onError. verifyAndLogin then submits the code and, on result code "0", saves the
 * account through BaseLoginModel before calling onSuccess. Both pass the raw body through
 * ParamUtils.encrypt before reading JSON. Both reach the view only through the callback field,
 * which clearCallback nulls so later responses are dropped.
 */
package com.pelraria.busniess.login.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.AppContext;
import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.device.UserSession;
import com.pelraria.business.common.toast.ToastUtils;
import com.pelraria.business.http.HttpClient;
import com.pelraria.business.http.RequestCallback;
import com.pelraria.business.util.ParamUtils;
import com.pelraria.busniess.login.bean.LoginResponseInfo;
import com.pelraria.busniess.login.contract.LoginView;
import com.pelraria.lib.common.utils.JsonUtils;
import com.xiaoxian.guardian.everyday.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 短信登录模型类
 */
public class SmsLoginModel extends BaseLoginModel {

    private Context context;
    private LoginView callback;

    public SmsLoginModel(Context context, LoginView listener) {
        this.context = context;
        callback = listener;
    }

    /**
     * Saves with the given loginType and statistic false, so the account update request gets type
     * 2.
     */
    private void onLoginResult(LoginResponseInfo response, int loginType) {
        LoginResponseInfo.DataBean data = response.getData();
        if (data == null) {
            return;
        }
        saveLogin(context, response, loginType, false);
    }

    /**
     * 获取验证码
     *
     * @param mobile 手机号码
     */
    public void sendSmsCode(final String mobile, final String type) {
        // Carries only the number and type, without the common header and device params that
        // verifyAndLogin adds.
        Map<String, String> param = new HashMap<>();
        param.put("mobile_num", mobile);
        param.put("type", type);
        HttpClient.post(ServerUrls.sendSmsUrl, param, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                if (TextUtils.isEmpty(response)) {
                    notifyError("", "获取验证码失败了！请稍后重试");
                    return;
                }
                try {
                    String decryptResult = ParamUtils.encrypt(response);
                    JSONObject jsonObject = new JSONObject(decryptResult);
                    String msg = jsonObject.optString("message");
                    String code = jsonObject.optString("code");
                    // Code "0" means sent: the view learns which type was requested and the server
                    // message is shown as a toast. Any other code goes to onError with the server
                    // message.
                    if ("0".equals(code)) {
                        if (callback != null) {
                            callback.onCodeSent(type);
                        }
                        ToastUtils.show(msg);
                    } else {
                        if (callback != null) {
                            notifyError(code, msg);
                        }
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    notifyError("", "获取验证码失败了！请稍后重试");
                }
            }

            @Override
            public void onFailure(String cause) {
                notifyError("", "网络异常，请检查后重试");
            }
        });
    }

    /**
     * Single null check, so responses arriving after clearCallback are ignored.
     */
    private void notifyError(String code, String msg) {
        if (callback != null) {
            callback.onError(code, msg);
        }
    }

    public void verifyAndLogin(final String mobile, final String smsCode, String rid, String reRegisterConfirm) {
        Map<String, String> param = new HashMap<>();
        param.put("mobile_num", mobile);
        param.put("sms_code", smsCode);
        param.put("rid", rid);
        param.put("from_visitor", UserSession.isFromVisitor());
        param.put("re_register_confirm", (reRegisterConfirm));
        param.put("invitecode", UserSession.getInviteCode());
        param.put("from", UserSession.getFromSource());
        // Common params go in last, so any of their keys that clash with the fields above
        // overwrite them.
        param.putAll(getCommonParams());
        HttpClient.post(ServerUrls.loginWithMessageUrl, param, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                // An empty body, or one that does not parse into LoginResponseInfo, returns
                // silently: the view gets neither success nor error.
                if (TextUtils.isEmpty(response)) return;
                String decryptResult = ParamUtils.encrypt(response);
                LoginResponseInfo responseInfo = JsonUtils.fromJson(decryptResult, LoginResponseInfo.class);
                if (responseInfo == null) return;
                String code = responseInfo.getCode();
                if ("0".equals(code)) {
                    // Saving sits inside the callback check, so if clearCallback ran before the
                    // response, a successful login is not stored. When it is saved, login type 1
                    // is used and the view is then told with a null argument.
                    if (callback != null) {
                        onLoginResult(responseInfo, 1);
                        callback.onSuccess(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(responseInfo.getCode(), responseInfo.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(String cause) {
                if (callback != null) {
                    callback.onError("", AppContext.getContext().getString(R.string.b4));
                }
            }
        });
    }

    public void clearCallback() {
        callback = null;
    }
}
