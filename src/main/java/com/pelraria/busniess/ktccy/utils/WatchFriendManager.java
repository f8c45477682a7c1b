/*
 * Sends the friend-related requests (edit nickname, edit status, load, delete, add) over
 * HttpClient with the login token in "lt". Replies become ResultCallback calls or updates to the
 * friendData LiveData. Each reply handler passes the text through ParamUtils.encrypt and drops a
 * blank result without reporting it. The edit calls run both the login-expiry and lock-code
 * handlers on that text, while load and delete run only the login-expiry one. A successful delete
 * reloads the friend through loadWatchFriend, which posts the parsed data.list object into
 * friendData, and addFriend just relays WatchFriendApi's replies.
 */
package com.pelraria.busniess.ktccy.utils;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.device.UserSession;
import com.pelraria.business.http.HttpClient;
import com.pelraria.business.http.RequestCallback;
import com.pelraria.business.util.ParamUtils;
import com.pelraria.busniess.ktccy.api.WatchFriendApi;
import com.pelraria.busniess.ktccy.bean.WatchFriendDataBean;
import com.pelraria.busniess.login.helper.LoginExpiryHandler;
import com.pelraria.busniess.login.helper.VipStatusManager;
import com.pelraria.lib.common.utils.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理关注好友的数据
 */
public class WatchFriendManager {

    /**
     * Both setFriendData and loadWatchFriend use setValue, which LiveData allows only on the main
     * thread, so the request callbacks must arrive there.
     */
    public MutableLiveData<WatchFriendDataBean> friendData = new MutableLiveData<>();

    /**
     * 编辑备注
     *
     * @param context
     * @param friendAccid 被编辑的accid
     * @param nickName    备注昵称
     */
    public void editNickname(Context context, String friendAccid, String nickName, ResultCallback callback) {
        // Sends the login token as lt, the friend's id as edit_accId and the new name as nickName.
        HashMap<String, String> map = new HashMap<>();
        map.put("lt", UserSession.getLoginToken());
        map.put("edit_accId", friendAccid);
        map.put("nickName", nickName);
        HttpClient.post(ServerUrls.editNicknameUrl, map, new RequestCallback() {
            @Override
            public void onSuccess(String resp) {

                String msg = ParamUtils.encrypt(resp);
                // A blank result returns without calling the callback, so the caller hears nothing
                // for that reply.
                if (ParseUtils.isBlank(msg)) {
                    return;
                }
                // Both handlers see every non-blank reply before its code is checked, whatever the
                // outcome.
                LoginExpiryHandler.handleLoginExpired(msg);
                VipStatusManager.handleLockCode(context, msg);
                try {
                    JSONObject json = new JSONObject(msg);
                    // Success hands back the raw reply, while codes 102 and 110 hand back the
                    // server message. Any other code or unparsable JSON ends in false with -1 and
                    // the raw reply.
                    if ("0".equals(json.optString("code"))) {
                        if (callback != null) {
                            // Success passes resp, the reply as received, rather than msg.
                            callback.onResult(true, 0, resp);
                        }
                        return;
                    }
                    if ("102".equals(json.optString("code"))) {
                        if (callback != null) {
                            callback.onResult(false, 102, json.optString("message"));
                        }
                        return;
                    }
                    if ("110".equals(json.optString("code"))) {
                        if (callback != null) {
                            callback.onResult(false, 110, json.optString("message"));
                        }
                        return;
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (callback != null) {
                    callback.onResult(false, -1, resp);
                }
            }

            @Override
            public void onFailure(String resp) {
                // A transport failure reports -1 with the failure text.
                if (callback != null) {
                    callback.onResult(false, -1, resp);
                }
            }
        });
    }

    /**
     * 编辑状态
     *
     * @param context
     * @param friendAccid 被编辑的accid
     * @param positionId  作为 pId 提交
     * @param status      状态值
     */
    public void editStatus(Context context, String friendAccid, String positionId, String status, ResultCallback callback) {
        // Follows the same flow as editNickname, but posts to_accId, pId and status to the status
        // URL.
        HashMap<String, String> map = new HashMap<>();
        map.put("lt", UserSession.getLoginToken());
        map.put("to_accId", friendAccid);
        map.put("pId", positionId);
        map.put("status", status);

        HttpClient.post(ServerUrls.editStatusUrl, map, new RequestCallback() {
            @Override
            public void onSuccess(String resp) {
                String msg = ParamUtils.encrypt(resp);

                // As in editNickname, a blank result ends with no callback at all.
                if (ParseUtils.isBlank(msg)) {
                    return;
                }
                LoginExpiryHandler.handleLoginExpired(msg);
                VipStatusManager.handleLockCode(context, msg);
                try {
                    JSONObject json = new JSONObject(msg);
                    if ("0".equals(json.optString("code"))) {
                        if (callback != null) {
                            callback.onResult(true, 0, resp);
                        }
                        return;
                    }
                    // This endpoint refuses with codes 2 and 110. The final fallback passes msg,
                    // where editNickname passes the raw reply.
                    if ("2".equals(json.optString("code"))) {
                        if (callback != null) {
                            callback.onResult(false, 2, json.optString("message"));
                        }
                        return;
                    }
                    if ("110".equals(json.optString("code"))) {
                        if (callback != null) {
                            callback.onResult(false, 110, json.optString("message"));
                        }
                        return;
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (callback != null) {
                    callback.onResult(false, -1, msg);
                }
            }

            // The callback is not called when the request itself fails.
            @Override
            public void onFailure(String resp) {

            }
        });
    }

    /**
     * A null bean is ignored, so friendData keeps its last value.
     */
    public void setFriendData(WatchFriendDataBean bean) {
        if (bean != null) {
            friendData.setValue(bean);
        }
    }


    /**
     * 加载关注好友数据
     *
     * @param friendAccid 好友的accid
     */
    public void loadWatchFriend(String friendAccid) {
        // There is no callback here: the outcome shows only as a new friendData value. A failed
        // request, a blank reply or missing data leaves that value unchanged.
        HashMap<String, String> map = new HashMap<>();
        map.put("lt", UserSession.getLoginToken());
        map.put("to_accId", friendAccid);
        HttpClient.post(ServerUrls.refreshFriendInfoUrl, map, new RequestCallback() {
            @Override
            public void onSuccess(String resp) {
                String msg = ParamUtils.encrypt(resp);
                if (ParseUtils.isBlank(msg)) {
                    return;
                }
                LoginExpiryHandler.handleLoginExpired(msg);
                try {
                    // Expects the bean under data.list. optJSONObject returns null for a missing
                    // or non-object entry, and only unparsable text reaches the catch.
                    JSONObject json = new JSONObject(msg).optJSONObject("data");
                    if (json != null) {
                        JSONObject list = json.optJSONObject("list");
                        if (list != null) {
                            // 列表部分
                            WatchFriendDataBean dataBean = JsonUtils.fromJson(list.toString(), WatchFriendDataBean.class);
                            if (dataBean != null) {
                                friendData.setValue(dataBean);
                            }
                        }
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(String resp) {

            }
        });
    }

    /**
     * Posts del_accId. Unlike the edit calls, it runs only the login-expiry handler and checks
     * only for code 0.
     */
    public void deleteWatchFriend(String friendAccid, ResultCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("lt", UserSession.getLoginToken());
        map.put("del_accId", friendAccid);
        HttpClient.post(ServerUrls.friendDelUrl, map, new RequestCallback() {
            @Override
            public void onSuccess(String resp) {
                String msg = ParamUtils.encrypt(resp);
                if (ParseUtils.isBlank(msg)) {
                    return;
                }
                LoginExpiryHandler.handleLoginExpired(msg);
                try {
                    JSONObject json = new JSONObject(msg);
                    // Any other code, or unparsable JSON, reports false with -1 and the raw reply.
                    if ("0".equals(json.optString("code"))) {
                        if (callback != null) {
                            callback.onResult(true, 0, resp);
                        }
                        // Runs after the callback, so the caller learns of success before the
                        // refreshed data arrives through friendData.
                        loadWatchFriend(friendAccid);//重新获取下好友数据
                        return;
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (callback != null) {
                    callback.onResult(false, -1, resp);
                }
            }

            // A failed request reaches no callback.
            @Override
            public void onFailure(String resp) {

            }
        });
    }

    /**
     * Passes WatchFriendApi's result straight through. Any onSuccess reply counts as success with
     * code 0, without its body being read or the login handlers being run.
     */
    public void addFriend(String phone, ResultCallback callback) {
        new WatchFriendApi().addFriend(phone, new RequestCallback() {
            @Override
            public void onSuccess(String str) {
                if (callback != null) {
                    callback.onResult(true, 0, str);
                }
            }

            @Override
            public void onFailure(String str) {
                if (callback != null) {
                    callback.onResult(false, -1, str);
                }
            }
        });
    }

    /**
     * retCode is 0 on success and -1 for a transport failure or an unknown or unparsable reply.
     * Otherwise it is a server code from the edit calls: 102 or 110 for nicknames, 2 or 110 for
     * status.
     */
    public interface ResultCallback {
        void onResult(boolean isSuccess, int retCode, String msg);
    }
}
