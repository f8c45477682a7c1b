/*
 * Keeps the signed-in user's message list and unread-notice flag in step with the server through
 * one shared instance. loadMessages fetches the list and publishes it on the messages LiveData.
 * agreeAdd and deleteMessages both end by calling loadMessages, so observers see the server's
 * state after any outcome. refreshNoticeRed stores the noticeRed flag and then dispatches an
 * account update through AppActionManager, so other code can reread the flag through isNoticeRed.
 * Every request carries the login token, and each response that is read is passed through
 * ParamUtils.encrypt before being parsed as JSON.
 */
package com.pelraria.busniess.ktccy.utils;

import android.arch.lifecycle.MutableLiveData;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.device.UserSession;
import com.pelraria.business.app.bean.AccountUpdateRequest;
import com.pelraria.business.app.event.AppActionManager;
import com.pelraria.business.util.ParamUtils;
import com.pelraria.business.http.HttpClient;
import com.pelraria.business.http.RequestCallback;
import com.pelraria.busniess.ktccy.bean.MessageBean;
import com.pelraria.busniess.login.helper.LoginExpiryHandler;
import com.pelraria.lib.common.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager {

    private static MessageManager instance;

    /**
     * Set only by refreshNoticeRed. It stays false until a response arrives whose data.notice_red
     * is "1".
     */
    private boolean noticeRed = false;

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        if (instance == null){
            synchronized (MessageManager.class){
                if (instance == null){
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Receives an empty ArrayList on failure, on a blank or unparsable response, or when there is
     * no list in data. It gets a parsed list only when that list is non-empty.
     */
    public MutableLiveData<List<MessageBean>> messages = new MutableLiveData<>();

    /**
     * A null message returns with no request. The response body is not inspected, and both success
     * and failure reload the list.
     */
    public void agreeAdd(MessageBean messageBean){
        if (messageBean == null){
            return;
        }
        HashMap<String, String> params = new HashMap<>();

        params.put("lt", UserSession.getLoginToken());
        params.put("from_accId", messageBean.getFrom_accId());
        params.put("mId", messageBean.getId());

        HttpClient.post(ServerUrls.agreeAddUrl, params, new RequestCallback() {
            @Override
            public void onSuccess(String resp) {
                loadMessages();
            }

            @Override
            public void onFailure(String resp) {
                loadMessages();
            }
        });
    }

    public void deleteMessages(List<MessageBean> messageBeans, MessageCallback callback){
        if (ParseUtils.isCollectionEmpty(messageBeans)){
            return;
        }
        HashMap<String, String> params = new HashMap<>();

        params.put("lt", UserSession.getLoginToken());
        // Every id is followed by a comma, so ids "7" and "9" are sent as "7,9,".
        StringBuilder sbMids = new StringBuilder();
        for (int i = 0; i < messageBeans.size(); i++) {
            MessageBean message = messageBeans.get(i);
            sbMids.append(message.getId());
            sbMids.append(",");
        }
        params.put("mIds", sbMids.toString());

        HttpClient.post(ServerUrls.deleteNoticeUrl, params, new RequestCallback() {
            @Override
            public void onSuccess(String resp) {
                String plain = ParamUtils.encrypt(resp);
                if (ParseUtils.isBlank(plain)) {
                    if (callback !=null){
                        callback.onResult(false, -1, resp);
                    }
                    // Each exit path reloads the messages after notifying the callback, so the
                    // list is refreshed whether the delete succeeded or not.
                    loadMessages();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(plain);
                    String code = json.optString("code");
                    if ("0".equals(code)){
                        if (callback !=null){
                            callback.onResult(true, 0, resp);
                        }
                        loadMessages();
                        return;
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (callback !=null){
                    callback.onResult(false, -1, resp);
                }
                loadMessages();
            }

            @Override
            public void onFailure(String resp) {
                if (callback !=null){
                    callback.onResult(false, -1, resp);
                }
                loadMessages();
            }
        });
    }

    public void loadMessages(){
        HashMap<String, String> params = new HashMap<>();

        params.put("lt", UserSession.getLoginToken());

        HttpClient.post(ServerUrls.noticeListUrl, params, new RequestCallback() {
            @Override
            public void onSuccess(String resp) {
                String plain = ParamUtils.encrypt(resp);
                if (ParseUtils.isBlank(plain)) {
                    messages.setValue(new ArrayList<>());
                    return;
                }

                // Runs before the list is read, so every non-blank response passes through the
                // login-expiry check.
                LoginExpiryHandler.handleLoginExpired(plain);

                try {
                    JSONObject json = new JSONObject(plain);
                    JSONObject data = json.optJSONObject("data");
                    if (data !=null){
                        JSONArray msgArray = data.optJSONArray("list");
                        // A missing data object, a missing or empty list, or a parse that yields
                        // an empty collection all fall through to publishing an empty list.
                        if (msgArray !=null && msgArray.length() > 0){
                            List<MessageBean> msgs = JsonUtils.parseList(msgArray.toString(), MessageBean.class);
                            if (!ParseUtils.isCollectionEmpty(msgs)){
                                messages.setValue(msgs);
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                messages.setValue(new ArrayList<>());
            }

            @Override
            public void onFailure(String resp) {
                messages.setValue(new ArrayList<>());
            }
        });
    }

    public void refreshNoticeRed(){
        HashMap<String, String> params = new HashMap<>();

        params.put("lt", UserSession.getLoginToken());

        HttpClient.post(ServerUrls.noticeRedUrl, params, new RequestCallback() {
            @Override
            public void onSuccess(String resp) {
                String plain = ParamUtils.encrypt(resp);
                if (ParseUtils.isBlank(plain)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(plain);
                    JSONObject data = json.optJSONObject("data");
                    if (data !=null){
                        String notice_red = data.optString("notice_red");
                        // Any value other than "1", including a missing field, clears the flag.
                        MessageManager.this.noticeRed = "1".equals(notice_red);

                        AccountUpdateRequest request = new AccountUpdateRequest();
                        // Dispatched only when data is present, and after the flag is stored, so
                        // handlers that read isNoticeRed see the new value.
                        request.setType(43);
                        AppActionManager.getInstance().dispatch(request);
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            // A network failure leaves noticeRed unchanged and dispatches nothing.
            @Override
            public void onFailure(String resp) {

            }
        });
    }

    public boolean isNoticeRed() {
        return noticeRed;
    }

    /**
     * code is 0 on success and -1 on any failure, with the raw response or failure text as
     * message.
     */
    public interface MessageCallback {
        void onResult(boolean isSuccess, int code, String message);
    }

}
