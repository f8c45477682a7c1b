// Stand-in for the ShareInstall SDK's resource class: its white and transparent colours are the framework's.
package com.sh.sdk.shareinstall;

public final class R {
    public static final class color {
        public static final int white = android.R.color.white;
        public static final int transparent = android.R.color.transparent;
    }
}
