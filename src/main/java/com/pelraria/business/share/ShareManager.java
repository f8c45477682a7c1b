/*
 * Builds a WeChat media message from ShareParams and sends it through the shared WeChat API. share
 * picks an image payload for type 2 with a file, and a web page payload otherwise. send checks
 * that WeChat is installed and picks the chat or Moments scene from the platform string.
 */
package com.pelraria.business.share;

import android.app.Activity;

import com.pelraria.business.common.toast.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Shares through WeChat: to a chat, or to Moments when the platform names the timeline/circle.
 */
public class ShareManager {

    public void share(Activity activity, ShareParams params, String platform) {
        WXMediaMessage message = new WXMediaMessage();
        // Type 2 without an image file falls through to the web page branch.
        if (params.getType() == 2 && params.getImage() != null) {
            WXImageObject image = new WXImageObject();
            image.setImagePath(params.getImage().getAbsolutePath());
            message.mediaObject = image;
        } else {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = params.getWebpageUrl();
            message.mediaObject = page;
            message.title = params.getTitle();
            message.description = params.getDescription();
        }
        // The thumbnail is attached for both payload kinds.
        message.thumbData = params.getThumb();
        send(activity, message, platform);
    }

    public void shareLink(Activity activity, ShareParams params, String platform) {
        // This sets the type on the caller's own ShareParams object, so that object stays type 3
        // afterwards.
        params.setType(3);
        share(activity, params, platform);
    }

    private void send(Activity activity, WXMediaMessage message, String platform) {
        IWXAPI api = WeChatManager.getInstance(activity.getApplicationContext()).getApi();
        if (!api.isWXAppInstalled()) {
            ToastUtils.show("请先安装微信");
            return;
        }
        // Lowercasing lets "Timeline" or "WECHAT_MOMENTS" match; a null platform becomes empty and
        // goes to a chat.
        String name = platform == null ? "" : platform.toLowerCase();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = name.contains("circle") || name.contains("timeline") || name.contains("moment")
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
