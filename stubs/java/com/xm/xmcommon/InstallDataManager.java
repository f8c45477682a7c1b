// Stand-in for the xm common SDK's install-attribution holder: the singleton getInstance() that takes
// install-attribution data with setInstallData(Context, String); no xm service, so it only keeps it.
package com.xm.xmcommon;

import android.content.Context;

public class InstallDataManager {
    private static final InstallDataManager INSTANCE = new InstallDataManager();
    private String installData;

    public static InstallDataManager getInstance() {
        return INSTANCE;
    }

    public void setInstallData(Context context, String installData) {
        this.installData = installData;
    }
}
