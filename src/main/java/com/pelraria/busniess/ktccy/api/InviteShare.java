/*
 * Builds an invitation share link for the logged-in user. shareInviteWithParams packs the channel,
 * the target id, the account's invite code and optional extra query text into one encoded
 * attribute. It posts that attribute with the login token, then joins the returned host and query
 * string into the URL it hands to the caller's UrlCallback. One request runs at a time per
 * instance: the requesting flag blocks new calls until the response or the failure arrives.
 */
package com.pelraria.busniess.ktccy.api;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.AppContext;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.business.app.device.UserSession;
import com.pelraria.business.common.toast.ToastUtils;
import com.pelraria.business.http.HttpClient;
import com.pelraria.business.http.RequestCallback;
import com.pelraria.business.util.ParamUtils;
import com.pelraria.lib.common.utils.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteShare {

    /**
     * Callback of the request in flight; a call made while requesting is set returns early and
     * never replaces it.
     */
    private UrlCallback listener;
    private boolean requesting = false;

    public interface UrlCallback{
        /**
         * Declared to throw JSONException; onSuccess catches it, so such a throw is only printed.
         */
        void onUrlReady(String url)throws  JSONException;
    }

    public void shareInvite(String sharedChannel,String sharedTargetId,UrlCallback listener){
        shareInviteWithParams(sharedChannel,sharedTargetId,"",listener);
    }

    public void shareInviteWithParams(String sharedChannel,String sharedTargetId,String shareParams,UrlCallback listener){
        if(listener == null){
            return;
        }
        // Without a login nothing is sent and the callback is never called.
        if(!UserSession.isLoggedIn()){
            return;
        }
        // A call arriving while a request is pending is dropped with no callback or toast.
        if(requesting){
            return;
        }
        requesting = true;
        this.listener = listener;
        AccountSession accountSession = AccountSession.getInstance(AppContext.getContext());
        Map<String,String> innerParams = new HashMap<>();
        innerParams.put(
                "lt",UserSession.getLoginToken()
        );
        innerParams.put("type","0");
        // Example: channel wx, target 123, invite code AB and shareParams k=v give
        // from=wx&qqid=123&invite_code=AB&k=v; values are joined exactly as given.
        String shortAttr = "from=" + sharedChannel
                + "&qqid=" + sharedTargetId
                + "&invite_code=" + accountSession.getInviteCode();

        if (ParseUtils.isNotBlank(shareParams)) {
            shortAttr += "&" + shareParams;
        }

        try {
            String longAtt = BitmapUtils.encode(shortAttr.getBytes("utf-8"));
            innerParams.put("longattr",longAtt);
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        innerParams.put("host","");
        HttpClient.post(ServerUrls.randomHostUrl, innerParams, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // An empty body or a cleared listener skips parsing, but control still reaches the
                // reset of requesting below.
                if(!TextUtils.isEmpty(result) && InviteShare.this.listener != null){
                    String data = ParamUtils.encrypt(result);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String code = jsonObject.optString("code");
                        if ("0".equals(code)) {
                            JSONObject dataJson = jsonObject.optJSONObject("data");
                            if (dataJson != null) {
                                JSONArray inviteHosts = dataJson.optJSONArray("invitation_hosts");
                                if(inviteHosts != null && inviteHosts.length() > 0 && InviteShare.this.listener != null){
                                    // Only the first host is used, and the URL is that host with
                                    // secret_query_str appended, e.g. h plus ?q gives h?q; a code
                                    // other than 0 or an empty host list ends without a callback.
                                    String urlHost = inviteHosts.getString(0);
                                    String secretQueryStr = dataJson.optString("secret_query_str");
                                    String url = urlHost + secretQueryStr;
                                    InviteShare.this.listener.onUrlReady(url);
                                }
                            }
                        }
                    }catch (JSONException e){
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                requesting = false;
            }

            @Override
            public void onFailure(String error) {
                requesting = false;
                ToastUtils.show("分享失败，请重试");
            }
        });
    }


}
