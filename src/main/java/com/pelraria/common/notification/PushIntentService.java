package com.pelraria.common.notification;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.pelraria.common.bean.PushMsgBean;
import com.pelraria.lib.common.utils.JsonUtils;

import java.nio.charset.StandardCharsets;

/**
 * Receives pushed messages: the payload is a PushMsgBean as JSON (title, content, type, time),
 * shown as a notification.
 */
public class PushIntentService extends GTIntentService {
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        NotificationHelper.getInstance().showNotification(JsonUtils.fromJson(new String(msg.getPayload(), StandardCharsets.UTF_8), PushMsgBean.class));
    }
}
