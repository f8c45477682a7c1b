// Stand-in for the xm common SDK's manager: no xm service, so init and the invite mark are only recorded.
package com.xm.xmcommon;

import android.app.Application;

public class XmCommonManager {
    private static final XmCommonManager INSTANCE = new XmCommonManager();
    private boolean initialized;
    private boolean invited;

    public static XmCommonManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        initialized = true;
    }

    public void init(Application application) {
        initialized = true;
    }

    public void markInvited() {
        invited = true;
    }
}
