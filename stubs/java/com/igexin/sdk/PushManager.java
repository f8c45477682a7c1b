// Stand-in for Getui's PushManager (com.igexin.sdk): no push service here; it only records the alias.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private String alias;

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
}
