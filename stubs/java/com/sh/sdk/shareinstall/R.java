// Stand-in for the ShareInstall SDK's resource class: its white colour is the framework's.
package com.sh.sdk.shareinstall;

public final class R {
    public static final class color {
        public static final int white = android.R.color.white;
    }
}
