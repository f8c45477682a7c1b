// Stand-in for ShareInstall's AppGetInstallListener.
package com.sh.sdk.shareinstall.listener;

public interface AppGetInstallListener {
    void onGetInstallFinish(String installParams);
}
