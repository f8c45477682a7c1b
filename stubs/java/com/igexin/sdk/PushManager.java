// Stand-in for Getui's PushManager (com.igexin.sdk): no push service here; it records the alias and the
// receiving class, and deliver() hands that class a message as the push service would.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.message.GTTransmitMessage;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private String alias;
    private Class<? extends GTIntentService> receiver;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        Log.i("PushManager", "bindAlias " + alias);
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSeq) {
        if (alias != null && alias.equals(this.alias)) this.alias = null;
        Log.i("PushManager", "unBindAlias " + alias);
        return true;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> cls) {
        receiver = cls;
    }

    public void deliver(Context context, byte[] payload) throws Exception {
        if (receiver != null) receiver.getDeclaredConstructor().newInstance().onReceiveMessageData(context, new GTTransmitMessage(payload));
    }
}
