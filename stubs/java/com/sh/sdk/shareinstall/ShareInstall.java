// Stand-in for the ShareInstall attribution SDK: no attribution service, so an install has no parameters.
package com.sh.sdk.shareinstall;

import com.sh.sdk.shareinstall.listener.AppGetInstallListener;

public class ShareInstall {
    private static final ShareInstall INSTANCE = new ShareInstall();

    public static ShareInstall getInstance() {
        return INSTANCE;
    }

    public void getInstallParams(AppGetInstallListener listener) {
        listener.onGetInstallFinish("");
    }
}
